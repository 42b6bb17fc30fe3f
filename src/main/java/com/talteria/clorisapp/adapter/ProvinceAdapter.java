/*
 * Lists provinces by name in location rows, registering the whole row group for child clicks so
 * that a tap anywhere on a row is reported.
 */
package com.talteria.clorisapp.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talteria.clorisapp.data.weather.Province;
import com.zhhjia.android.R;

/**
 * 省份列表的适配器
 */

public class ProvinceAdapter extends BaseQuickAdapter<Province, BaseViewHolder> {

    public ProvinceAdapter() {
        super(R.layout.recycler_item_location);
    }

    @Override
    protected void convert(BaseViewHolder helper, Province item) {
        bindProvince(helper, item);
    }

    protected void bindProvince(BaseViewHolder helper, Province item) {
        helper.setText(R.id.tv_location, item.getName()).addOnClickListener(R.id.group_location);
    }
}
