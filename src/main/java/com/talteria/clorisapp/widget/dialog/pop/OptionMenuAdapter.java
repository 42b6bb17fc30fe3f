/*
 * Binds each option string to a row and hides the divider under the last row. It registers the
 * text as a child-click target, so the adapter's item-child-click listener receives the taps.
 */
package com.talteria.clorisapp.widget.dialog.pop;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zhhjia.android.R;

import java.util.List;

public class OptionMenuAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    public OptionMenuAdapter(@Nullable List<String> data) {
        super(R.layout.recycler_item_option_menu, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        bindOption(helper, item);
    }

    protected void bindOption(BaseViewHolder helper, String item) {
        // With 2 items, only the row at position 1 loses its divider.
        if (helper.getAdapterPosition() == getData().size() - 1) {
            // 最后一个
            helper.setGone(R.id.view_option_menu, false);
        }

        helper.setText(R.id.tv_option_menu, item)
                .addOnClickListener(R.id.tv_option_menu);
    }
}
