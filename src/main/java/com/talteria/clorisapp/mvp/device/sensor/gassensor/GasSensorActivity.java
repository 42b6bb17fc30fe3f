/*
 * Gas sensor screen: initView binds only the state icon, the state text and the log button, and
 * the button opens PropertyTimelineActivity for mItem. A state of "0" shows the normal image and
 * text, and any other value shows the alarm image in the alarm colour. The battery and tamper
 * hooks are empty, so those messages change nothing on this screen.
 */
package com.talteria.clorisapp.mvp.device.sensor.gassensor;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talteria.clorisapp.mvp.device.sensor.BaseSensorActivity;
import com.talteria.clorisapp.mvp.messagelist.device.PropertyTimelineActivity;
import com.zhhjia.android.R;

public class GasSensorActivity extends BaseSensorActivity {


    private ImageView stateIcon;
    private TextView stateText;
    private Button logButton;

    @Override
    protected void initView() {
        super.initView();
        stateIcon = (ImageView) findViewById(R.id.iv_gas_sensor_state);
        stateText = (TextView) findViewById(R.id.tv_gas_sensor_state);
        logButton = (Button) findViewById(R.id.btn_sensor_log);
    }

    @Override
    protected int getBgResource() {
        return R.drawable.bg_sensor;
    }

    @Override
    protected int provideContainerView() {
        return R.layout.activity_gas_sensor;
    }

    @Override
    protected void initListener() {
        // The button opens the device's timeline with the current item.
        logButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(PropertyTimelineActivity.class, mItem);
            }
        });
    }

    @Override
    protected void showNormalState() {
        // Normal image and white text; the alarm case below swaps the image and uses the alarm
        // colour.
        stateIcon.setImageResource(R.drawable.img_gas_sensor_normal);
        stateText.setText("气体状态正常");
        stateText.setTextColor(getNormalColor());
    }

    @Override
    protected void showAlarmState() {
        stateIcon.setImageResource(R.drawable.img_gas_sensor_alarm);
        stateText.setText("气体状态异常");
        stateText.setTextColor(getAlarmColor());
    }

    /**
     * No battery views are bound here, so battery updates are ignored.
     */
    @Override
    protected void showBatteryNormal() {

    }

    @Override
    protected void showBatteryAlarm() {

    }

    /**
     * No tamper views are bound here either.
     */
    @Override
    protected void showTamperNormal() {

    }

    @Override
    protected void showTamperAlarm() {

    }
}
