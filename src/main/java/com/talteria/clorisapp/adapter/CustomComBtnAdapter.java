/*
 * Binds the IR combo button list on top of BaseCustomBtnAdapter, handling view type 101 for combo
 * buttons and 102 for the add tile. Edit mode 11, read from getEditMode, swaps the selector
 * background for a plain one and shows the sign icon. convert delegates to convertCustomComBtn so
 * subclasses can override the binding.
 */
package com.talteria.clorisapp.adapter;

import com.chad.library.adapter.base.BaseViewHolder;
import com.talteria.clorisapp.data.bean.aux.MultiEntity;
import com.talteria.clorisapp.data.bean.response.CustomKey;
import com.zhhjia.android.R;

import java.util.List;

public class CustomComBtnAdapter extends BaseCustomBtnAdapter {

    public CustomComBtnAdapter(List<MultiEntity<CustomKey>> data) {
        super(data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiEntity<CustomKey> item) {
        convertCustomComBtn(helper, item);
    }

    protected void convertCustomComBtn(BaseViewHolder helper, MultiEntity<CustomKey> item) {
        switch (helper.getItemViewType()) {

            case 101:
                // The background is set on the text view itself, not on the group.
                helper.setText(R.id.tv_custom_combtn, item.getData().getName())
                        .setBackgroundRes(R.id.tv_custom_combtn, getEditMode() == 11 ?
                                R.drawable.bg_customir_combtn : R.drawable.selector_customir_combtn)
                        .setVisible(R.id.iv_custom_combtn_sign, getEditMode() == 11)
                        .addOnLongClickListener(R.id.group_custom_combtn)
                        .addOnClickListener(R.id.group_custom_combtn);
                break;

            case 102:
                // The add tile removes its name label entirely with setGone(false), unlike the add
                // tile in CustomBtnAdapter, which shows one.
                helper.setImageResource(R.id.iv_custombtn_add, R.drawable.img_add_combo_ir)
                        .setGone(R.id.tv_custombtn_add_name, false)
                        .addOnClickListener(R.id.group_custom_add);
                break;
            default:
                break;
        }
    }

    @Override
    void onEditModeChanged() {

    }
}
