/*
 * Turns device messages into laundry view updates, and taps into property commands. onReceive
 * parses each message as JSON, stores each known key in the Item's props and calls the matching
 * show method. The stored props then decide which value each toggle sends next. Air drying is
 * shown as off while heating is stored as on.
 */
package com.talteria.clorisapp.mvp.device.laundry;

import android.text.TextUtils;

import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.mvp.device.BaseDevicePresenter;
import com.talteria.clorisapp.protocol.json.StatusCommands;

import org.json.JSONException;
import org.json.JSONObject;

public class LaundryPresenter extends BaseDevicePresenter<LaundryContract.View2> implements LaundryContract.Presenter {

    public LaundryPresenter(LaundryContract.View2 view2, Item item) {
        super(view2, item);
    }

    public void loadDeviceState() {
        subscribeDeviceTopic();
        requestDeviceInfo();
    }

    @Override
    protected void onReceive(String value1, String value2) {
        super.onReceive(value1, value2);

        // A message that is not valid JSON is logged and dropped. Keys handled before a JSON error
        // inside this block stay applied.
        try {
            JSONObject data = new JSONObject(value2);
            String key;
            if (data.has(key = "motor")) {
                String status = data.getString(key);
                mItem.updateDeviceProp(key, status);
                // Status "1" lights up, "0" lights pause and "2" lights down, the same values that
                // motorUp, motorPause and motorDown send. Any other value shows none of them
                // active.
                getAttachedView().showMotor(TextUtils.equals(status, "1"), TextUtils.equals(status, "0"), TextUtils.equals(status, "2"));
            }
            if (data.has(key = "light")) {
                // 1:开启 0：关闭
                String status = data.getString(key);
                mItem.updateDeviceProp(key, status);
                getAttachedView().showLighting(isOn(status));
            }
            if (data.has(key = "sterilize")) {
                String status = data.getString(key);
                mItem.updateDeviceProp(key, status);
                getAttachedView().showDis(isOn(status));
            }
            // 烘干
            if (data.has(key = "heat")) {
                String status = data.getString(key);
                mItem.updateDeviceProp(key, status);
                getAttachedView().showDry(isOn(status));
            }
            // 风干
            if (!TextUtils.equals(mItem.getDeviceProp("heat"), "1")) {
                // Reached only while the stored heat is not "1"; the air value is then stored and
                // shown as received.
                if (data.has(key = "air")) {
                    String status = data.getString(key);
                    mItem.updateDeviceProp(key, status);
                    getAttachedView().showAirDry(isOn(status));
                }
            }
            // 风干
            if (data.has(key = "air")) {
                String status = data.getString(key);
                // 烘干与风干互斥
                if (TextUtils.equals(mItem.getDeviceProp("heat"), "1")) {
                    status = "0";
                }
                mItem.updateDeviceProp(key, status);
                getAttachedView().showAirDry(isOn(status));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void motorUp() {
        // Motor commands are absolute positions, so repeated taps resend the same value.
        sendToHost(buildControlCommand("motor", "1"));
    }

    public void motorPause() {
        sendToHost(buildControlCommand("motor", "0"));
    }

    public void motorDown() {
        sendToHost(buildControlCommand("motor", "2"));
    }

    public void toggleLighting() {
        sendToHost(buildControlCommand("light", nextToggleValue("light")));
    }

    public void toggleSterilize() {
        sendToHost(buildControlCommand("sterilize", nextToggleValue("sterilize")));
    }

    public void toggleHeat() {
        // 烘干
        sendToHost(buildControlCommand("heat", nextToggleValue("heat")));
    }

    public void toggleAirDry() {
        // 风干
        sendToHost(buildControlCommand("air", nextToggleValue("air")));
    }

    private String buildControlCommand(String propIdentifier, String relay) {
        return StatusCommands.buildPropertyCommand(mItem.getDeviceId(), propIdentifier, relay);
    }

    private boolean isOn(String status) {
        return TextUtils.equals(status, "1");
    }

    private String nextToggleValue(String key) {
        // Reads the last stored value: light stored as "1" sends "0". A missing or unknown value
        // counts as off and sends "1".
        return isOn(mItem.getProps().get(key)) ? "0" : "1";
    }

}
