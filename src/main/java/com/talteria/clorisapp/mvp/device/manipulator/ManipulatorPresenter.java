/*
 * Sends power commands to the motor and turns incoming device messages that carry "power" into an
 * item property update and a view refresh. open, close and pause each build a property command for
 * the item's device id with "1", "0" or "2" and send it to the host. loadData subscribes to the
 * device topic before requesting the device info.
 */
package com.talteria.clorisapp.mvp.device.manipulator;

import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.mvp.device.BaseDevicePresenter;
import com.talteria.clorisapp.protocol.json.StatusCommands;

import org.json.JSONException;
import org.json.JSONObject;

public class ManipulatorPresenter extends BaseDevicePresenter<ManipulatorContract.ManipulatorView> implements ManipulatorContract.ManipulatorPresenter{

    public ManipulatorPresenter(ManipulatorContract.ManipulatorView view, Item item) {
        super(view, item);
    }

    @Override
    protected void onReceive(String topic, String msg) {
        // Base handling runs first; then a message without a "power" key is ignored, and malformed
        // JSON is only printed, with no update.
        super.onReceive(topic, msg);
        try {
            JSONObject jsonObject = new JSONObject(msg);
            if (jsonObject.has("power")) {
                String state = jsonObject.getString("power");
                // The stored property is updated before the view, so the item matches what the
                // icons show.
                mItem.updateDeviceProp("power", state);
                getAttachedView().updateMotorState(state);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void open() {
        sendToHost(buildPowerCommand("1"));
    }

    public void close() {
        sendToHost(buildPowerCommand("0"));
    }

    public void pause() {
        sendToHost(buildPowerCommand("2"));
    }

    /**
     * 加载设备信息和订阅数据
     */
    public void loadData() {
        // Subscribing comes first, so replies to the info request can arrive on a topic already
        // subscribed.
        subscribeDeviceTopic();
        requestDeviceInfo();
    }

    private String buildPowerCommand(String state) {
        // The value follows the contract's codes: "0" close, "1" open, "2" pause.
        return StatusCommands.buildPropertyCommand(mItem.getDeviceId(), "power", state);
    }
}
