/*
 * Shows a temperature and humidity sensor: it seeds the two gauges from the item's stored value,
 * then asks TempHumiditySensorPresenter for live data, which arrives through the SensorAlarmView
 * callbacks. Those callbacks are used by position rather than by name: onStateChanged carries
 * temperature, onBatteryChanged carries humidity, and onTamperChanged carries the battery-alarm
 * flag. The order in onCreate matters, since the seeding writes to views that initView assigns and
 * loadData starts the subscription whose messages update them again.
 */
package com.talteria.clorisapp.mvp.device.sensor.temphumiditysensor;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talteria.clorisapp.mvp.device.BaseDeviceActivity;
import com.talteria.clorisapp.mvp.device.BaseDevicePresenter;
import com.talteria.clorisapp.mvp.device.sensor.SensorContract;
import com.talteria.clorisapp.mvp.messagelist.device.PropertyTimelineActivity;
import com.talteria.clorisapp.widget.HumidityView;
import com.talteria.clorisapp.widget.TemperatureView;
import com.zhhjia.android.R;

public class TempHumiditySensorActivity extends BaseDeviceActivity implements SensorContract.SensorAlarmView {

    private HumidityView humidityView;
    private TemperatureView temperatureView;

    private TextView batteryText;
    private Button logButton;

    @Override
    protected BaseDevicePresenter initPresenter() {
        return createPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cached value is drawn first so the screen is not blank while waiting; later live
        // updates overwrite it.
        applyInitialValues();
        ((TempHumiditySensorPresenter) mPresenter).loadData();
    }

    @Override
    protected void initView() {
        super.initView();
        humidityView = findViewById(R.id.humidity_view);
        temperatureView = findViewById(R.id.temperature_view);
        batteryText = findViewById(R.id.tv_temp_humidity_battery_state);
        logButton = findViewById(R.id.btn_sensor_log);
    }

    @Override
    protected void initListener() {
        super.initListener();
        logButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(PropertyTimelineActivity.class, mItem);
            }
        });
    }

    protected TempHumiditySensorPresenter createPresenter() {
        // Built from mItem, so mItem must already be set when initPresenter runs.
        return new TempHumiditySensorPresenter(this, mItem);
    }

    @Override
    public <T> com.trello.rxlifecycle.LifecycleTransformer<T> bindToLife() {
        // Lets the presenter tie its Rx streams to this activity's lifecycle, so they are cut off
        // when the activity ends.
        return bindToLifecycle();
    }

    @Override
    public void onStateChanged(String state) {
        // Receives the temperature, either already rounded to whole degrees by the presenter or
        // stripped of its unit by applyInitialValues.
        temperatureView.setTemperature(state);
    }

    @Override
    public void onBatteryChanged(String battery) {
        // Receives the humidity percentage and writes it into the humidity gauge.
        humidityView.setText(battery);
    }

    @Override
    public void onTamperChanged(String tamper) {
        // Only the exact string "0" counts as normal; null or any other value shows the alarm
        // color and text.
        batteryText.setTextColor(ContextCompat.getColor(this, TextUtils.equals(tamper, "0") ? R.color.white_alpha_70 : R.color.sensor_state_Alarm));
        batteryText.setText(TextUtils.equals(tamper, "0") ? "电池: 正常" : "电池: 异常");
    }

    // The item value holds temperature and humidity separated by a space
    private void applyInitialValues() {
        // "23℃ 45%" gives "23" and "45". A value with no space sets only the temperature. An empty
        // value gives one empty string, so the temperature is set to "".
        // A sensor that has not reported yet has no value: nothing to show until it does.
        if (mItem.getValue() == null) {
            return;
        }
        String[] valueArray = mItem.getValue().split(" ");
        if (valueArray.length > 0) {
            onStateChanged(valueArray[0].replace("℃", ""));
        }
        if (valueArray.length > 1) {
            onBatteryChanged(valueArray[1].replace("%", ""));
        }
    }

    @Override
    protected int getHostNameTextColor() {
        return ContextCompat.getColor(this, R.color.color_host_name_white_alpha_30);
    }

    @Override
    protected int getBgResource() {
        return R.drawable.bg_sensor;
    }

    @Override
    protected boolean isDarkenStatus() {
        return false;
    }

    @Override
    protected int provideContainerView() {
        return R.layout.activity_temp_humidity_sensor2;
    }
}
