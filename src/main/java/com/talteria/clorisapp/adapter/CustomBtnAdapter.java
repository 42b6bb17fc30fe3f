/*
 * Binds the custom IR button grid on top of BaseCustomBtnAdapter, handling view type 100 for
 * learned buttons and 102 for the add tile. The edit mode comes from the base class through
 * getEditMode, and the value 11 switches learned buttons to their editing look. convert delegates
 * to convertCustomBtn so subclasses can override the binding.
 */
package com.talteria.clorisapp.adapter;

import com.chad.library.adapter.base.BaseViewHolder;
import com.talteria.clorisapp.data.bean.aux.MultiEntity;
import com.talteria.clorisapp.data.bean.response.CustomKey;
import com.talteria.clorisapp.util.ImageResolver;
import com.zhhjia.android.R;

import java.util.List;

/**
 * 用于显示红外转发器自定义按钮列表的适配器
 */
public class CustomBtnAdapter extends BaseCustomBtnAdapter {

    public CustomBtnAdapter(List<MultiEntity<CustomKey>> data) {
        super(data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiEntity<CustomKey> item) {
        convertCustomBtn(helper, item);
    }

    protected void convertCustomBtn(BaseViewHolder helper, MultiEntity<CustomKey> item) {
        switch (helper.getItemViewType()) {

            case 100:
                // In edit mode 11 the plain background replaces the selector drawable and the sign
                // icon appears; otherwise the sign is hidden. Both long clicks and clicks are
                // registered on the group.
                helper.setText(R.id.tv_custombtn_name, item.getData().getName())
                        .setBackgroundRes(R.id.iv_custombtn_bg, getEditMode() == 11 ?
                                R.drawable.bg_customir_btn : R.drawable.selector_customir_btn)
                        .setImageResource(R.id.iv_custombtn,
                                ImageResolver.getInstance().getImageResLogged(item.getData().getIcon(), R.mipmap.customir_default))
                        .setVisible(R.id.iv_custombtn_sign, getEditMode() == 11)
                        .addOnLongClickListener(R.id.group_custom_btn)
                        .addOnClickListener(R.id.group_custom_btn);
                break;

            case 102:
                // The add tile uses a fixed label and drawable and is not affected by edit mode.
                helper.setText(R.id.tv_custombtn_add_name, R.string.label_study_new_button)
                        .setImageResource(R.id.iv_custombtn_add, R.drawable.img_add_custom_ir)
                        .addOnClickListener(R.id.group_custom_add);
                break;
            // Any other view type, such as 101 for combo buttons, is left unbound here.
            default:
                break;
        }
    }

    @Override
    void onEditModeChanged() {

    }
}
