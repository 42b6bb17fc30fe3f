/*
 * Carbon-monoxide sensor screen: initView binds the state icon and text, the battery icon and text
 * and the log button, and initListener makes the button open PropertyTimelineActivity for mItem.
 * State and battery updates restyle those views; this screen binds no tamper views, so tamper
 * updates leave it unchanged. The layout from provideContainerView must hold every id looked up in
 * initView.
 */
package com.talteria.clorisapp.mvp.device.sensor.cosensor;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talteria.clorisapp.mvp.device.sensor.BaseSensorActivity;
import com.talteria.clorisapp.mvp.messagelist.device.PropertyTimelineActivity;
import com.zhhjia.android.R;

public class CoSensorActivity extends BaseSensorActivity {
    private ImageView stateIcon;
    private TextView stateText;
    private ImageView batteryIcon;
    private TextView batteryText;
    private Button logButton;

    @Override
    protected void initView() {
        // Runs the base setup before binding this screen's own views.
        super.initView();
        stateIcon = (ImageView) findViewById(R.id.iv_co_sensor_state);
        stateText = (TextView) findViewById(R.id.tv_co_sensor_state);
        batteryIcon = (ImageView) findViewById(R.id.iv_co_sensor_battery_state);
        batteryText = (TextView) findViewById(R.id.tv_co_sensor_battery_state);
        logButton = (Button) findViewById(R.id.btn_sensor_log);
    }

    @Override
    protected void initListener() {
        super.initListener();
        logButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the current device item to the timeline screen.
                openActivity(PropertyTimelineActivity.class, mItem);
            }
        });
    }


    @Override
    protected void showNormalState() {
        stateIcon.setImageResource(R.drawable.img_co_sensor_normal);
        stateText.setText("一氧化碳状态正常");
        stateText.setTextColor(getNormalColor());
    }

    @Override
    protected void showAlarmState() {
        stateIcon.setImageResource(R.drawable.img_co_sensor_alarm);
        stateText.setText("一氧化碳状态异常");
        stateText.setTextColor(getAlarmColor());
    }

    @Override
    protected void showBatteryNormal() {
        // Normal battery: dimmed text and the warning icon hidden; the alarm case below shows it.
        batteryText.setTextColor(getDimmedColor());
        batteryText.setText(getBatteryNormalText());
        batteryIcon.setVisibility(View.GONE);
    }

    @Override
    protected void showBatteryAlarm() {
        batteryText.setTextColor(getAlarmColor());
        batteryText.setText(getBatteryAlarmText());
        batteryIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Left empty on purpose: no tamper views are bound here, so tamper messages change nothing.
     */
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
        // Layout that must contain every id looked up in initView.
        return R.layout.activity_co_sensor;
    }
}
