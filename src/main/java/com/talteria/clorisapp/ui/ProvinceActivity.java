/*
 * Lists provinces from ProvinceRepository, with a header row above them showing the current city
 * from LocationHelper. Tapping a province opens CityActivity with that Province. Tapping the
 * header posts an UpdateWeatherEvent for the current city on the default EventBus and opens
 * HomeActivity. The data is set directly in loadData, so the loading state is hidden right after
 * setNewData.
 */
package com.talteria.clorisapp.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talteria.clorisapp.adapter.ProvinceAdapter;
import com.talteria.clorisapp.base.BaseListActivity;
import com.talteria.clorisapp.data.event.UpdateWeatherEvent;
import com.talteria.clorisapp.data.weather.Province;
import com.talteria.clorisapp.mvp.home.view.HomeActivity;
import com.talteria.clorisapp.util.LocationHelper;
import com.talteria.clorisapp.util.ProvinceRepository;
import com.zhhjia.android.R;

import org.greenrobot.eventbus.EventBus;

/**
 * 省份列表页面
 */
public class ProvinceActivity extends BaseListActivity {

  @Override
  protected BaseQuickAdapter getAdapter() {
    return createProvinceAdapter();
  }

  @Override
  protected String provideTitle() {
    return getString(R.string.label_weather_config);
  }

  /**
   * Overridable factory; initHeaderView casts `adapter` to ProvinceAdapter, so an override must
   * return that type.
   */
  protected ProvinceAdapter createProvinceAdapter() {
    return new ProvinceAdapter();
  }

  @Override
  protected void loadData() {
    super.loadData();
    adapter.setNewData(ProvinceRepository.getInstance().getProvinces());
    hide();
  }

  @Override
  public void initListener() {
    super.initListener();
    adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
      @Override
      public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
        Province item = (Province)ProvinceActivity.this.adapter.getItem(position);
        // Ignores taps for which the adapter returns no item.
        if (item == null) return;
        openActivity(CityActivity.class, item);
      }
    });
  }

  @Override
  protected int getStatusColor() {
    return R.color.white;
  }

  @Override
  protected void initHeaderView() {
    super.initHeaderView();
    View header = LayoutInflater.from(this).inflate(R.layout.recycler_item_location, null);
    TextView location = (TextView) header.findViewById(R.id.tv_location);
    TextView gpsLabel = (TextView) header.findViewById(R.id.tv_gps_label);
    ImageView iconImage = (ImageView) header.findViewById(R.id.iv_location);
    // The city name is read once when the header is built; a header tap posts this captured value
    // even if the location changes later.
    final String locationName = LocationHelper.getCurrentCity();
    location.setText(locationName);
    // The header uses the GPS label rather than the location icon.
    iconImage.setVisibility(View.GONE);
    gpsLabel.setVisibility(View.VISIBLE);
    header.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // 天气更新
        EventBus.getDefault().post(new UpdateWeatherEvent(locationName));
        openActivity(HomeActivity.class);
      }
    });
    ((ProvinceAdapter)adapter).addHeaderView(header);
  }
}
