/*
 * Door and window sensor screen: a normal state ("0") shows the closed image and text, and any
 * other value shows the open image in the alarm colour. Battery and tamper lines each pair a text
 * with a warning icon that is only visible in alarm. The log button uses the activity itself as
 * its listener, and onWidgetClick matches its id before opening PropertyTimelineActivity for
 * mItem.
 */
package com.talteria.clorisapp.mvp.device.sensor.doorsensor;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talteria.clorisapp.mvp.device.sensor.BaseSensorActivity;
import com.talteria.clorisapp.mvp.messagelist.device.PropertyTimelineActivity;
import com.zhhjia.android.R;

public class DoorSensorActivity extends BaseSensorActivity {

    private ImageView stateIcon;
    private TextView stateText;
    private TextView batteryText;
    private TextView tamperText;
    private Button logButton;
    private ImageView batteryIcon;
    private ImageView tamperIcon;

    @Override
    protected void initView() {
        super.initView();
        stateIcon = (ImageView) findViewById(R.id.iv_door_sensor_state);
        stateText = (TextView) findViewById(R.id.tv_door_sensor_state);
        batteryText = (TextView) findViewById(R.id.tv_door_sensor_battery_state);
        batteryIcon = (ImageView) findViewById(R.id.iv_door_sensor_battery_state);
        tamperText = (TextView) findViewById(R.id.tv_door_sensor_tamper_state);
        tamperIcon = (ImageView) findViewById(R.id.iv_door_sensor_tamper_state);
        logButton = (Button) findViewById(R.id.btn_sensor_log);
    }

    @Override
    protected void initListener() {
        super.initListener();
        // Registers the activity itself, so the click reaches onWidgetClick rather than an inline
        // listener.
        logButton.setOnClickListener(this);
    }

    @Override
    protected void onWidgetClick(View v) {
        // Matches by id, so other views that share this listener do not open the timeline.
        if (v.getId() == R.id.btn_sensor_log) {
            openActivity(PropertyTimelineActivity.class, mItem);
        }
    }

    @Override
    protected void showNormalState() {
        // Normal value means closed; the alarm case below shows the open image.
        stateIcon.setImageResource(R.drawable.img_door_sensor_close);
        stateText.setText("门窗被关闭");
        stateText.setTextColor(getNormalColor());
    }

    @Override
    protected void showAlarmState() {
        stateIcon.setImageResource(R.drawable.img_door_sensor_open);
        stateText.setText("门窗被开启");
        stateText.setTextColor(getAlarmColor());
    }

    @Override
    protected void showBatteryNormal() {
        // Normal battery: dimmed text and the warning icon hidden.
        batteryText.setText(getBatteryNormalText());
        batteryText.setTextColor(getDimmedColor());
        batteryIcon.setVisibility(View.GONE);
    }

    @Override
    protected void showBatteryAlarm() {
        batteryText.setText(getBatteryAlarmText());
        batteryText.setTextColor(getAlarmColor());
        batteryIcon.setVisibility(View.VISIBLE);
    }


    @Override
    protected void showTamperNormal() {
        // Same pattern as the battery line: dimmed text with the icon hidden, or alarm colour with
        // the icon shown.
        tamperText.setText(getTamperNormalText());
        tamperText.setTextColor(getDimmedColor());
        tamperIcon.setVisibility(View.GONE);
    }

    @Override
    protected void showTamperAlarm() {
        tamperText.setText(getTamperAlarmText());
        tamperText.setTextColor(getAlarmColor());
        tamperIcon.setVisibility(View.VISIBLE);
    }


    @Override
    protected int getBgResource() {
        return R.drawable.bg_sensor;
    }

    @Override
    protected int provideContainerView() {
        // Layout that must contain every id looked up in initView.
        return R.layout.activity_door_sensor;
    }
}
