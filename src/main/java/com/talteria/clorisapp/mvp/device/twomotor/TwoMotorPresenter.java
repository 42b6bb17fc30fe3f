/*
 * Keeps a two-motor device's state in the shared Item and turns button presses into property
 * commands. Incoming JSON updates state1 and state2 in the item before the view is told. Each open
 * or close press then reads that stored value to choose what to send, so every command depends on
 * the latest state received. refreshState subscribes to the device topic and then requests device
 * info.
 */
package com.talteria.clorisapp.mvp.device.twomotor;

import android.text.TextUtils;

import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.mvp.device.BaseDevicePresenter;
import com.talteria.clorisapp.protocol.json.StatusCommands;

import org.json.JSONException;
import org.json.JSONObject;

public class TwoMotorPresenter extends BaseDevicePresenter<TwoMotorContract.TwoMotorView> implements TwoMotorContract.TwoMotorPresenterContract {

    public TwoMotorPresenter(TwoMotorContract.TwoMotorView view, Item item) {
        super(view, item);
    }

    @Override
    protected void onReceive(String topic, String jsonData) {
        super.onReceive(topic, jsonData);

        JSONObject jsonContent;
        try {
            // Malformed JSON is caught below and only printed. The two keys are handled
            // independently, so one message may update one motor, both or neither.
            jsonContent = new JSONObject(jsonData);
            if (jsonContent.has("state1")) {
                String state = jsonContent.getString("state1");
                mItem.updateDeviceProp("state1", state);
                getAttachedView().showFirstMotor(state);
            }
            if (jsonContent.has("state2")) {
                String state = jsonContent.getString("state2");
                mItem.updateDeviceProp("state2", state);
                getAttachedView().showSecondMotor(state);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 根据已知状态计算要触发的下一状态
    private String nextOnValue(String prop) {
        // Example: a stored "1" sends "2", while "0", null or any other value sends "1".
        // nextOffValue mirrors this: a stored "0" sends "2", and anything else sends "0".
        return TextUtils.equals(mItem.getDeviceProp(prop), "1") ? "2" : "1";
    }

    private String nextOffValue(String prop) {
        return TextUtils.equals(mItem.getDeviceProp(prop), "0") ? "2" : "0";
    }

    private String sendOnCommand(String prop) {
        return StatusCommands.buildPropertyCommand(mItem.getDeviceId(), prop, nextOnValue(prop));
    }

    private String sendOffCommand(String prop) {
        return StatusCommands.buildPropertyCommand(mItem.getDeviceId(), prop, nextOffValue(prop));
    }

    /**
     * Each of the four presses sends one command built from the stored value, and nothing changes
     * locally until a reply arrives through onReceive.
     */
    public void openFirst() {
        sendToHost(sendOnCommand("state1"));
    }

    public void closeFirst() {
        sendToHost(sendOffCommand("state1"));
    }

    public void openSecond() {
        sendToHost(sendOnCommand("state2"));
    }

    public void closeSecond() {
        sendToHost(sendOffCommand("state2"));
    }

    public void refreshState() {
        subscribeDeviceTopic();
        requestDeviceInfo();
    }
}
