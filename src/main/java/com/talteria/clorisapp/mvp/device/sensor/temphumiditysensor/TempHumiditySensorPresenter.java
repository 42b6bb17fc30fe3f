/*
 * Turns device-topic messages into calls on the temperature and humidity view. loadData subscribes
 * to the topic and requests device info. Each JSON message received may update temperature,
 * humidity and battery alarm independently, each only when its key is present.
 */
package com.talteria.clorisapp.mvp.device.sensor.temphumiditysensor;

import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.mvp.device.BaseDevicePresenter;
import com.talteria.clorisapp.mvp.device.sensor.SensorContract;

import org.json.JSONException;
import org.json.JSONObject;

public class TempHumiditySensorPresenter extends BaseDevicePresenter<SensorContract.SensorAlarmView>
        implements SensorContract.SensorDetailView {

    public TempHumiditySensorPresenter(SensorContract.SensorAlarmView alarmView, Item item) {
        super(alarmView, item);
    }

    public void loadData() {
        subscribeDeviceTopic();
        requestDeviceInfo();
    }

    @Override
    protected void onReceive(String topic, String data) {
        super.onReceive(topic, data);
        try {
            JSONObject json = new JSONObject(data);
            // Temperature and humidity arrive scaled by 100
            if (json.has("temp")) {
                int tempState = json.optInt("temp");
                // Divides as a float before rounding, so 2345 gives 23.45 and shows 23, 2350 shows
                // 24, and -250 rounds to -2. A non-numeric value yields 0.
                getAttachedView().onStateChanged(String.valueOf(Math.round(tempState / 100f)));
            }
            if (json.has("humidity")) {
                int battery = json.optInt("humidity");
                getAttachedView().onBatteryChanged(String.valueOf(Math.round(battery / 100f)));
            }
            if (json.has("battery-alarm")) {
                getAttachedView().onTamperChanged(json.optString("battery-alarm"));
            }
        } catch (JSONException e) {
            // A malformed message is logged and skipped, leaving the view as it was.
            e.printStackTrace();
        }
    }
}
