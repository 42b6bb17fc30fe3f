/*
 * Base screen for sensor devices: it builds a SensorPresenterImpl for the device item, paints the
 * item's stored value once the activity is created, then has the presenter subscribe and request
 * fresh data. Each of the three view callbacks turns a raw device string into a normal or alarm
 * branch and calls one of six abstract hooks, which each concrete sensor screen fills with its own
 * views. Shared colour and label helpers keep the subclasses' styling alike.
 */
package com.talteria.clorisapp.mvp.device.sensor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.trello.rxlifecycle.LifecycleTransformer;
import com.talteria.clorisapp.mvp.device.BaseDeviceActivity;
import com.talteria.clorisapp.mvp.device.BaseDevicePresenter;
import com.zhhjia.android.R;

public abstract class BaseSensorActivity extends BaseDeviceActivity implements SensorContract.SensorView {
    @Override
    protected BaseDevicePresenter initPresenter() {
        return createPresenter();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paints the cached item value first so the screen has a state before any message arrives;
        // the cast below expects the SensorPresenterImpl that initPresenter builds.
        onStateChanged(mItem.getValue());
        ((SensorPresenterImpl) mPresenter).loadState();
    }

    @Override
    public void onStateChanged(String state) {
        // Only the exact string "0" counts as normal: "1", "" and null all take the alarm branch.
        if (isNormal(state)) {
            showNormalState();
        } else {
            showAlarmState();
        }
    }

    @Override
    public void onBatteryChanged(String batteryAlarm) {
        if (isNormal(batteryAlarm)) {
            showBatteryNormal();
        } else {
            showBatteryAlarm();
        }
    }

    @Override
    public void onTamperChanged(String tamperAlarm) {
        if (isNormal(tamperAlarm)) {
            showTamperNormal();
        } else {
            showTamperAlarm();
        }
    }

    protected abstract void showNormalState();

    protected abstract void showAlarmState();

    protected abstract void showBatteryNormal();

    protected abstract void showBatteryAlarm();

    protected abstract void showTamperNormal();

    protected abstract void showTamperAlarm();

    @Override
    public <T> LifecycleTransformer<T> bindToLife() {
        return bindToLifecycle();
    }

    /**
     * Alarm text colour; normal lines use plain white and the battery and tamper lines a
     * translucent white.
     */
    protected int getAlarmColor() {
        return ContextCompat.getColor(this, R.color.sensor_state_Alarm);
    }

    protected int getNormalColor() {
        return ContextCompat.getColor(this, R.color.white);
    }

    protected int getDimmedColor() {
        return ContextCompat.getColor(this, R.color.white_alpha_70);
    }

    @Override
    protected int getHostNameTextColor() {
        return ContextCompat.getColor(this, R.color.color_host_name_white_alpha_30);
    }

    // The device reports "0" for the normal (non-alarm) state
    private boolean isNormal(String state) {
        return TextUtils.equals(state, "0");
    }

    @Override
    protected boolean isDarkenStatus() {
        return false;
    }

    /**
     * Hook for a screen that needs another presenter; it must still be a SensorPresenterImpl,
     * because onCreate casts to that type.
     */
    protected SensorPresenterImpl createPresenter() {
        return new SensorPresenterImpl(this, mItem);
    }

    /**
     * Shared battery and tamper labels, so every subclass shows the same wording.
     */
    protected String getBatteryNormalText() {
        return "电池: 正常";
    }

    protected String getBatteryAlarmText() {
        return "电池: 异常";
    }

    protected String getTamperNormalText() {
        return "防拆: 正常";
    }

    protected String getTamperAlarmText() {
        return "防拆: 异常";
    }
}
