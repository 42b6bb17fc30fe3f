/*
 * Translates CtLightActivity's user actions into light commands sent through sendToHost, and folds
 * device reports back into mItem's property cache. Incoming messages are flat JSON objects. The
 * power, brightness and color-temp keys are cached, but only power is pushed to the view.
 * togglePower picks the new state from the cached power value, so the switch stays correct only
 * while reports keep that cache current.
 */
package com.talteria.clorisapp.mvp.device.ct.presenter;

import android.text.TextUtils;

import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.mvp.device.BaseDevicePresenter;
import com.talteria.clorisapp.mvp.device.ct.contract.CtLightContract;
import com.talteria.clorisapp.protocol.json.LightCommands;
import com.talteria.clorisapp.protocol.json.StatusCommands;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CtLightPresenter extends BaseDevicePresenter<CtLightContract.CtViewContract> implements CtLightContract.CtPresenterContract {

    public CtLightPresenter(CtLightContract.CtViewContract view, Item item) {
        super(view, item);
    }

    @Override
    protected void onReceive(String topic, String message) {
        super.onReceive(topic, message);

        try {
            // A message that is not a JSON object lands in the catch below and changes nothing.
            // Keys other than the three handled here are ignored.
            JSONObject jsonObject = new JSONObject(message);
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = jsonObject.optString(key);
                if (key.equals("power")) {
                    // 更新设备属性缓存
                    mItem.updateDeviceProp("power", value);
                    // 更新ui
                    getAttachedView().setPowerState(isPowerOn(value));

                } else if (key.equals("brightness")) {
                    // 更新设备属性缓存
                    mItem.updateDeviceProp("brightness", value);

                } else if (key.equals("color-temp")) {
                    // 更新设备属性缓存
                    mItem.updateDeviceProp("color-temp", value);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private boolean isPowerOn(String s) {
        // TextUtils.equals accepts null, so a missing or unexpected value counts as off.
        return TextUtils.equals(s, "1");
    }

    /**
     * 调整亮度
     *
     * @param progressValue 滑动比例
     */
    public void setBrightness(double progressValue) {
        // The cast truncates rather than rounds: 0.5 gives 127.5, which becomes 127, and 1.0 gives
        // 255.
        int value = (int) (progressValue * 255.0);
        sendToHost(LightCommands.buildBrightnessCommand(mItem.getDeviceId(), value));
    }

    /**
     * 调整色温
     */
    public void setColorTemp(double progressRate) {
        int value;
        // Worked values: 0 gives 6500, 0.5 gives 3500, falling steadily to 2700
        // at 1.
        if (progressRate <= 0.5f) {
            // The two halves are linear pieces with different slopes: 0.25 gives 3500 + 3000 × 0.5
            // = 5000, while 0.75 gives 3500 − 800 × 0.5 = 3100.
            value = (int) (3500.0 + 3000.0 * Math.abs(progressRate - 0.5) * 2.0);
        } else {
            value = (int) (3500.0 - 800.0 * (progressRate - 0.5) * 2.0);
        }

        sendToHost(LightCommands.buildColorTempCommand(mItem.getDeviceId(), value));
    }

    /**
     * 订阅设备并请求当前状态，回来的 power 更新缓存，开关按它切换
     */
    public void loadState() {
        subscribeDeviceTopic();
        requestDeviceInfo();
    }

    /**
     * 开关灯
     */
    public void togglePower() {
        String propValue = mItem.getDeviceProp("power");
        // Sends the opposite of the cached state without touching the view. The switch image
        // changes only when the device's power report comes back through onReceive.
        sendToHost(StatusCommands.buildPropertyCommand(mItem.getDeviceId(), "power", isPowerOn(propValue) ? "0" : "1"));
    }
}
