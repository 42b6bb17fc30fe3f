/*
 * Parses JSON status messages for the light and stores each known key in RgbDeviceState. It then
 * rebuilds the displayed colour from the stored hue, saturation and brightness. The setter names
 * differ from the keys: hue is stored through setMode, saturation through setColor and color-temp
 * through setSpeed. A power report also updates the item's cached "power" property and the view's
 * power icon. togglePower sends the opposite of the last reported power.
 */
package com.talteria.clorisapp.mvp.device.rgb.presenter;

import android.graphics.Color;

import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.protocol.json.StatusCommands;
import com.talteria.clorisapp.mvp.device.BaseDevicePresenter;
import com.talteria.clorisapp.mvp.device.rgb.model.RgbDeviceState;
import com.talteria.clorisapp.mvp.device.rgb.contract.RgbContract;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rgb Light Presenter implementation
 */
public class RgbLightPresenter extends BaseDevicePresenter<RgbContract.RgbView> implements RgbContract.RgbPresenter {
    /**
     * Holds the last reported values as strings, which pushColorToView parses back into numbers.
     */
    private final RgbDeviceState state;

    public RgbLightPresenter(RgbContract.RgbView rgbView, Item dataModel) {
        super(rgbView, dataModel);
        state = new RgbDeviceState();
    }

    @Override
    protected void onReceive(String topic, String message) {
        super.onReceive(topic, message);
        try {
            JSONObject json = new JSONObject(message);
            // Keys are handled in whatever order the JSON object yields them. Unknown keys are
            // ignored.
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = json.optString(key);
                if (key.equals("power")) {
                    state.setPower(value);
                    mItem.updateDeviceProp("power", value);
                    getAttachedView().showState(value);
                } else if (key.equals("hue")) {
                    state.setMode(value);
                } else if (key.equals("saturation")) {
                    state.setColor(value);
                } else if (key.equals("brightness")) {
                    state.setBrightness(value);
                } else if (key.equals("color-temp")) {
                    state.setSpeed(value);
                }
            }
            // This runs after every message, even one with no colour keys. If any of the three
            // stored values is missing or not numeric, parsing throws and the catch below drops
            // the update.
            pushColorToView();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Subscribes to the device topic before requesting device info, so the reply arrives on a
     * topic that is already subscribed.
     */
    public void initialize() {
        subscribeDeviceTopic();
        requestDeviceInfo();
    }


    public void togglePower() {
        // Sends "0" when the stored state reads as on, otherwise "1". The view icon only changes
        // when the device reports back.
        String cmd = StatusCommands.buildPropertyCommand(mItem.getDeviceId(), "power", state.isPowerOn() ? "0" : "1");
        sendToHost(cmd);
    }

    private void pushColorToView() {
        float[] hsv = new float[3];
        try {
            // These divisions reverse RgbLightController.toHsv. Stored 169, 254, 255 becomes hue
            // 239.5, saturation 1 and value 1, which is nearly pure blue at full alpha.
            hsv[0] = Float.parseFloat(state.getMode()) / 254 * 360;
            hsv[1] = Float.parseFloat(state.getColor()) / 254;
            hsv[2] = Float.parseFloat(state.getBrightness()) / 255;
            int color = Color.HSVToColor(255, hsv);
            getAttachedView().showValue(color);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
