/*
 * Lists the cities of one province passed in through the bundle. A tap posts the chosen city's
 * name as an UpdateWeatherEvent and opens HomeActivity. initData reads the province and loadData
 * pushes its city list into the adapter, so loadData needs initData to have run first.
 */
package com.talteria.clorisapp.ui;

import android.os.Bundle;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talteria.clorisapp.adapter.CityAdapter;
import com.talteria.clorisapp.base.BaseListActivity;
import com.talteria.clorisapp.data.event.UpdateWeatherEvent;
import com.talteria.clorisapp.data.weather.City;
import com.talteria.clorisapp.data.weather.Province;
import com.talteria.clorisapp.mvp.home.view.HomeActivity;
import com.zhhjia.android.R;

import org.greenrobot.eventbus.EventBus;

/**
 * @brief 城市
 */
public class CityActivity extends BaseListActivity {

    private Province province;

    @Override
    protected BaseQuickAdapter getAdapter() {
        // Goes through the protected createAdapter so a subclass can supply its own CityAdapter.
        return createAdapter();
    }

    @Override
    public void initData() {
        super.initData();
        Bundle bundle = getBundleData();
        // province stays null when the bundle has no "data" entry, and loadData dereferences it
        // without a check.
        province = bundle.getParcelable("data");
    }

    @Override
    protected String provideTitle() {
        return getString(R.string.label_weather_config);
    }

    @Override
    protected void loadData() {
        super.loadData();
        ((CityAdapter) adapter).setNewData(province.getCity());
        hide();
    }

    @Override
    public void initListener() {
        super.initListener();
        ((CityAdapter) adapter).setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View v, int position) {
                // The adapter field has the base type, so it is cast to reach the typed getItem. A
                // null item posts no event and opens nothing.
                City city = (City) ((CityAdapter) CityActivity.this.adapter).getItem(position);
                if (city == null) {
                    return;
                }
                EventBus.getDefault().post(new UpdateWeatherEvent(city.getName()));
                openActivity(HomeActivity.class);
            }
        });
    }

    protected CityAdapter createAdapter() {
        return new CityAdapter();
    }

    @Override
    protected int getStatusColor() {
        return R.color.white;
    }
}
