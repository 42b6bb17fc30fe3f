/*
 * Shows the areas of one city, passed in the bundle, in a list. No request is made: loadData gives
 * the city's area list to the adapter and hides the loading state right away. The item-child click
 * listener is registered but does nothing.
 */
package com.talteria.clorisapp.ui;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talteria.clorisapp.adapter.AreaAdapter;
import com.talteria.clorisapp.base.BaseListActivity;
import com.talteria.clorisapp.data.weather.City;
import com.zhhjia.android.R;

public class AreaActivity extends BaseListActivity {

    private City city;

    @Override
    protected BaseQuickAdapter getAdapter() {
        return createAdapter();
    }

    @Override
    public void initData() {
        super.initData();
        city = getBundleData().getParcelable("data");
    }

    @Override
    protected String provideTitle() {
        return getString(R.string.label_weather_config);
    }

    @Override
    protected void loadData() {
        // The city's areas go to the adapter after the base loadData has run, and hide runs after
        // that. The adapter is cast to AreaAdapter, which holds only while createAdapter returns
        // one.
        super.loadData();
        ((AreaAdapter) adapter).setNewData(city.getArea());
        hide();
    }

    @Override
    public void initListener() {
        super.initListener();

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

            }
        });
    }

    protected AreaAdapter createAdapter() {
        // getAdapter calls this, so a subclass can swap the adapter by overriding this method
        // alone.
        return new AreaAdapter();
    }

    @Override
    protected int getStatusColor() {
        return R.color.white;
    }
}
