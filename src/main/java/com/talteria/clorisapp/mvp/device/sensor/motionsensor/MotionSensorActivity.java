/*
 * Motion sensor screen: a normal state ("0") shows that nobody is present, and any other value
 * shows that someone passed, in the alarm colour. The battery and tamper lines each pair a text
 * with a warning icon that is only visible in alarm, with dimmed text when normal. initView binds
 * all of these views and the log button, which opens PropertyTimelineActivity for mItem. The
 * layout from provideContainerView must hold every id that initView looks up.
 */
package com.talteria.clorisapp.mvp.device.sensor.motionsensor;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talteria.clorisapp.mvp.device.sensor.BaseSensorActivity;
import com.talteria.clorisapp.mvp.messagelist.device.PropertyTimelineActivity;
import com.zhhjia.android.R;

public class MotionSensorActivity extends BaseSensorActivity {

    private ImageView stateIcon;
    private TextView stateText;
    private ImageView batteryIcon;
    private TextView batteryText;
    private Button logButton;
    private ImageView tamperIcon;
    private TextView tamperText;

    @Override
    protected void initView() {
        // Runs the base setup before binding this screen's own views.
        super.initView();
        stateIcon = (ImageView) findViewById(R.id.iv_motion_sensor_state);
        stateText = (TextView) findViewById(R.id.tv_motion_sensor_state);
        batteryIcon = (ImageView) findViewById(R.id.iv_motion_sensor_battery_state);
        batteryText = (TextView) findViewById(R.id.tv_motion_sensor_battery_state);
        tamperIcon = (ImageView) findViewById(R.id.iv_motion_sensor_tamper_state);
        tamperText = (TextView) findViewById(R.id.tv_motion_sensor_tamper_state);
        logButton = (Button) findViewById(R.id.btn_sensor_log);
    }

    @Override
    protected void initListener() {
        // Keeps the base listeners before adding the log button's click.
        super.initListener();
        logButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(PropertyTimelineActivity.class, mItem);
            }
        });
    }

    @Override
    protected void showNormalState() {
        // Normal means no one detected; the alarm case below shows someone passing.
        stateIcon.setImageResource(R.drawable.img_motion_sensor_nobody);
        stateText.setText("当前无人");
        stateText.setTextColor(getNormalColor());

    }

    @Override
    protected void showAlarmState() {
        stateIcon.setImageResource(R.drawable.img_motion_sensor_alarm);
        stateText.setText("有人经过");
        stateText.setTextColor(getAlarmColor());
    }

    @Override
    protected void showBatteryNormal() {
        // Normal battery: hides the warning icon and dims the text; showBatteryAlarm reverses
        // both.
        batteryIcon.setVisibility(View.GONE);
        batteryText.setText(getBatteryNormalText());
        batteryText.setTextColor(getDimmedColor());
    }

    @Override
    protected void showBatteryAlarm() {
        batteryIcon.setVisibility(View.VISIBLE);
        batteryText.setText(getBatteryAlarmText());
        batteryText.setTextColor(getAlarmColor());
    }

    @Override
    protected void showTamperNormal() {
        // Tamper line follows the battery pattern, with its own text and icon.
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
        return R.layout.activity_motion_sensor;
    }
}
