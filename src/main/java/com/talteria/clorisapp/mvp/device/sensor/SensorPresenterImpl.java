/*
 * Presenter that, once loadState is called, subscribes to the device topic and requests device
 * info. Each received message is parsed as JSON, and whichever of the keys "state",
 * "battery-alarm" and "tamper" it holds is passed to the attached view as a string. A message that
 * is not valid JSON is printed and dropped.
 */
package com.talteria.clorisapp.mvp.device.sensor;

import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.data.bean.response.Property;
import com.talteria.clorisapp.mvp.device.BaseDevicePresenter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SensorPresenterImpl extends BaseDevicePresenter<SensorContract.SensorView> implements SensorContract.SensorPresenter {

    /**
     * Starts empty, since createProperties returns an empty list.
     */
    List<Property> properties = new ArrayList<>();


    public SensorPresenterImpl(SensorContract.SensorView view, Item item) {
        super(view, item);
        properties.addAll(createProperties());
    }

    private List<Property> createProperties() {
        List<Property> properties = new ArrayList<>();
        return properties;
    }

    /**
     * BaseSensorActivity calls this once from onCreate, after the initial state is painted.
     */
    public void loadState() {
        subscribeDeviceTopic();
        requestDeviceInfo();
    }

    @Override
    protected void onReceive(String topic, String messageStr) {
        // The base presenter sees every message first, before the sensor keys are read.
        super.onReceive(topic, messageStr);
        try {
            JSONObject jsonObject = new JSONObject(messageStr);
            // The three keys are checked on their own, so one message may update one, several or
            // none of the lines; optString turns a number 0 into "0", which the view reads as
            // normal.
            if (jsonObject.has("state")) {
                getAttachedView().onStateChanged(jsonObject.optString("state"));
            }
            if (jsonObject.has("battery-alarm")) {
                getAttachedView().onBatteryChanged(jsonObject.optString("battery-alarm"));
            }
            if (jsonObject.has("tamper")) {
                getAttachedView().onTamperChanged(jsonObject.optString("tamper"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
