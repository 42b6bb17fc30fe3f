/*
 * Shows each City by name in a single-layout list, always hiding the location marker and routing
 * taps through a child click on the row group.
 */
package com.talteria.clorisapp.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talteria.clorisapp.data.weather.City;
import com.zhhjia.android.R;

public class CityAdapter extends BaseQuickAdapter<City, BaseViewHolder> {
    public CityAdapter() {
        super(R.layout.recycler_item_location);
    }

    @Override
    protected void convert(BaseViewHolder helper, City item) {
        helper.setText(R.id.tv_location, item.getName())
                .setVisible(R.id.iv_location, false)
                .addOnClickListener(R.id.group_location);
    }
}
