/*
 * Shows devices by localized name in a single-layout list.
 */
package com.talteria.clorisapp.adapter;

import android.support.v4.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.util.LanguageHelper;
import com.zhhjia.android.R;

public class ListDeviceAdapter extends BaseQuickAdapter<Item, BaseViewHolder> {
    public ListDeviceAdapter() {
        super(R.layout.recycler_item_device_list);
    }

    @Override
    protected void convert(BaseViewHolder helper, Item item) {
        convertItem(helper, item);
    }

    protected void convertItem(BaseViewHolder helper, Item item) {
        // The major text colour is resolved through mContext on every bind, so it follows the
        // current theme and resources.
        helper.setText(R.id.tv_add_device_name, LanguageHelper.localize(item.getName()))
                .setTextColor(R.id.tv_add_device_name, ContextCompat.getColor(mContext, R.color.color_major_text));
    }
}
