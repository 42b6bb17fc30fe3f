/*
 * Controls one air-conditioning unit, where the Item holds a controller id and the unit's device
 * id. The send methods build mode, wind, power and temperature commands and pass them to the host.
 * refreshState subscribes to the device topic and then asks for the current state. onReceive
 * applies each field found in a JSON status message both to the Item's stored properties and to
 * the view, so a partial message updates only the fields it carries.
 */
package com.talteria.clorisapp.mvp.device.cac;

import android.text.TextUtils;

import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.mqtt.MqttTopics;
import com.talteria.clorisapp.protocol.json.AirConditionerCommands;
import com.talteria.clorisapp.mvp.device.BaseDevicePresenter;
import com.talteria.clorisapp.util.common.AppContext;
import com.talteria.clorisapp.util.common.SpannableStringUtils;
import com.zhhjia.android.R;

import android.support.v4.content.ContextCompat;

import org.json.JSONException;
import org.json.JSONObject;

public class CacControlPresenter extends BaseDevicePresenter<CacAirContract.CacAirView> implements CacAirContract.CacAirPresenterContract {

    public CacControlPresenter(CacAirContract.CacAirView attachedView, Item item) {
        super(attachedView, item);
    }

    public void sendMode(String mode) {
        // The controller id comes before the unit id, in the same order togglePower in the list
        // presenter uses.
        sendToHost(AirConditionerCommands.buildModeCommand(mItem.getControllerId(), mItem.getDeviceId(), mode));
    }

    public void sendWindSpeed(String speed) {
        sendToHost(AirConditionerCommands.buildWindCommand(mItem.getControllerId(), mItem.getDeviceId(), speed));
    }

    public void sendPower(String power) {
        sendToHost(AirConditionerCommands.buildPowerCommand(mItem.getControllerId(), mItem.getDeviceId(), power));
    }

    public void sendTemperature(String temperature) {
        sendToHost(AirConditionerCommands.buildTempCommand(mItem.getControllerId(), mItem.getDeviceId(), temperature));
    }

    @Override
    protected String getHostTopic() {
        return MqttTopics.airconPath();
    }

    public void refreshState() {
        // Subscribes before sending the request so the state reply is not missed.
        subscribeDeviceTopic();
        sendToHost(AirConditionerCommands.buildGetStateCommand(mItem.getControllerId(), mItem.getDeviceId(), mItem.getHostId()));
    }

    @Override
    protected void onReceive(String topic, String message) {
        super.onReceive(topic, message);
        // Each key is handled on its own, so a missing key leaves that part of the view unchanged;
        // a message that is not JSON is logged and ignored.
        try {
            JSONObject object = new JSONObject(message);

            if (object.has("currentTemp")) {
                String currentTemp = object.optString("currentTemp");
                // The Item is written before the view, so the stored properties match what is
                // shown.
                mItem.updateDeviceProp("currentTemp", currentTemp);
                getAttachedView().setIndoorTemp(currentTemp);
            }

            if (object.has("state")) {
                String state = object.optString("state");
                mItem.updateDeviceProp("state", state);
                showDeviceState(state);
            }

            if (object.has("power")) {
                String power = object.optString("power");
                mItem.updateDeviceProp("power", power);
                showPower(power);
            }

            if (object.has("mode")) {
                String mode = object.optString("mode");
                mItem.updateDeviceProp("mode", mode);
                showMode(mode);
            }
            if (object.has("wind")) {
                String wind = object.optString("wind");
                mItem.updateDeviceProp("wind", wind);
                showWindSpeed(wind);
            }
            if (object.has("temp")) {
                String temp = object.optString("temp");
                mItem.updateDeviceProp("temp", temp);
                getAttachedView().setCurrentTemp(temp);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showDeviceState(String state) {
        // Only "1" shows "abnormal" in the alarm colour; any other value, empty included, shows
        // "normal".
        if (TextUtils.equals(state, "1")) { // 设备状态1异常
            SpannableStringUtils.Builder builder = new SpannableStringUtils.Builder();
            builder.append("设备状态：")
                    .append("异常")
                    .setForegroundColor(ContextCompat.getColor(AppContext.getContext(), R.color.sensor_state_Alarm));
            getAttachedView().setStatusText(builder.create());
        } else {
            getAttachedView().setStatusText("设备状态：正常");
        }
    }

    private void showPower(String power) {
        // "1" shows the on image and enables the other controls; any other value shows the off
        // image and disables them.
        if (TextUtils.equals("1", power)) {
            getAttachedView().setPowerImage(R.drawable.selector_air_power_open);
            getAttachedView().setControlEnabled(true);
        } else {
            getAttachedView().setPowerImage(R.drawable.selector_cac_air_power_off);
            getAttachedView().setControlEnabled(false);
        }
    }

    private void showMode(String mode) {
        int coldModeImgId = R.drawable.selector_air_mode_cold;
        int wetModeImgId = R.drawable.selector_air_mode_wet;
        int windModeImgId = R.drawable.selector_air_mode_wind;
        int hotModeImgId = R.drawable.selector_air_mode_hot;

        // "1", "2", "4" and "8" each swap one mode button to its pressed image; any other value
        // leaves all four on their default selectors.
        switch (mode) {
            case "1":
                coldModeImgId = R.drawable.img_air_mode_cold_pressed;
                break;
            case "2":
                wetModeImgId = R.drawable.img_air_mode_wet_pressed;
                break;
            case "4":
                windModeImgId = R.drawable.img_air_mode_wind_pressed;
                break;
            case "8":
                hotModeImgId = R.drawable.img_air_mode_hot_pressed;
                break;
        }
        getAttachedView().setModeImages(coldModeImgId, wetModeImgId, windModeImgId, hotModeImgId);
    }

    private void showWindSpeed(String speed) {
        int windSpeed1CdModeImgId = R.drawable.selector_air_wind_low_speed;
        int windSpeed2CdModeImgId = R.drawable.selector_air_wind_mid_speed;
        int windSpeed3CdModeImgId = R.drawable.selector_air_wind_speed;
        // The codes run in reverse of the button order: "1" presses the third (high-speed) button
        // and "4" presses the first (low-speed) one, so "4" shows the low-speed pressed image.
        switch (speed) {
            case "1":
                windSpeed3CdModeImgId = R.drawable.img_air_wind_speed_pressed;
                break;
            case "2":
                windSpeed2CdModeImgId = R.drawable.img_air_wind_mid_speed_pressed;
                break;
            case "4":
                windSpeed1CdModeImgId = R.drawable.img_air_wind_low_speed_pressed;
                break;
        }
        // Arguments go in low, mid, high order, whatever the order of the speed codes above.
        getAttachedView().setWindSpeedImages(windSpeed1CdModeImgId, windSpeed2CdModeImgId, windSpeed3CdModeImgId);
    }
}
