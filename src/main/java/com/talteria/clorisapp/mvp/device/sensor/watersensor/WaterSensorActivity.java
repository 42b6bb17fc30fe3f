/*
 * Shows a water-leak sensor's state and battery by filling in the display hooks that
 * BaseSensorActivity declares, with views bound from the activity_water_sensor layout. initView
 * must run before any show method, since every one of them writes to views assigned there. The log
 * button opens PropertyTimelineActivity for the same item. The tamper hooks have empty bodies, so
 * tamper changes leave this screen untouched.
 */
package com.talteria.clorisapp.mvp.device.sensor.watersensor;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talteria.clorisapp.mvp.device.sensor.BaseSensorActivity;
import com.talteria.clorisapp.mvp.messagelist.device.PropertyTimelineActivity;
import com.zhhjia.android.R;

public class WaterSensorActivity extends BaseSensorActivity {

    private ImageView stateIcon;
    private TextView stateText;
    private ImageView batteryIcon;
    private TextView batteryText;
    private Button logButton;

    @Override
    protected void initView() {
        super.initView();
        stateIcon = findViewById(R.id.iv_water_sensor_state);
        stateText = findViewById(R.id.tv_water_sensor_state);
        batteryIcon = findViewById(R.id.iv_water_sensor_battery_state);
        batteryText = findViewById(R.id.tv_water_sensor_battery_state);
        logButton = findViewById(R.id.btn_sensor_log);
    }

    @Override
    protected void initListener() {
        super.initListener();
        logButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes mItem so the timeline lists events for this same sensor.
                openActivity(PropertyTimelineActivity.class, mItem);
            }
        });
    }

    @Override
    protected void showNormalState() {
        stateIcon.setImageResource(R.drawable.img_water_sensor_normal);
        stateText.setTextColor(getNormalColor());
        stateText.setText("水浸状态正常");
    }

    @Override
    protected void showAlarmState() {
        stateIcon.setImageResource(R.drawable.img_water_sensor_alarm);
        stateText.setTextColor(getAlarmColor());
        stateText.setText("水浸状态异常");
    }

    @Override
    protected void showBatteryNormal() {
        // The battery warning icon is hidden, and takes no space, while the battery is normal.
        batteryIcon.setVisibility(View.GONE);
        batteryText.setText(getBatteryNormalText());
        batteryText.setTextColor(getDimmedColor());
    }

    @Override
    protected void showBatteryAlarm() {
        // The icon and the alarm color turn on together, which keeps the alarm state clearly
        // distinct from the dimmed normal text.
        batteryIcon.setVisibility(View.VISIBLE);
        batteryText.setText(getBatteryAlarmText());
        batteryText.setTextColor(getAlarmColor());
    }

    @Override
    protected void showTamperNormal() {
    }

    @Override
    protected void showTamperAlarm() {
    }

    @Override
    protected int getBgResource() {
        return R.drawable.bg_sensor;
    }

    @Override
    protected int provideContainerView() {
        // Must contain every id looked up in initView; a missing id leaves a null field that the
        // show methods then dereference.
        return R.layout.activity_water_sensor;
    }
}
