/*
 * Presenter that turns motor button actions into level commands for the host and feeds status
 * messages back to the view. Outgoing commands are built by StatusCommands from mItem's device id.
 * Incoming values are stored in mItem before the view is told, so the stored properties and the
 * screen stay in step.
 */
package com.talteria.clorisapp.mvp.device.builtmotor;

import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.mvp.device.BaseDevicePresenter;
import com.talteria.clorisapp.protocol.json.StatusCommands;

import org.json.JSONException;
import org.json.JSONObject;

public class BuiltMotorPresenter extends BaseDevicePresenter<BuiltMotorContract.BuiltMotorView>
        implements BuiltMotorContract.BuiltMotorPresenterContract {

    public BuiltMotorPresenter(BuiltMotorContract.BuiltMotorView view, Item item) {
        super(view, item);
    }

    @Override
    protected void onReceive(String topic, String payload) {
        super.onReceive(topic, payload);
        try {
            JSONObject json = new JSONObject(payload);
            if (json.has("level")) {
                String value = json.getString("level");
                mItem.updateDeviceProp("level", value);
                getAttachedView().showLevel(value);
            }
            if(json.has("direction")) {
                String value = json.getString("direction");
                mItem.updateDeviceProp("direction", value);
                getAttachedView().showDirection(value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String buildLevelCommand(String level) {
        return buildCommand("level", level);
    }

    private String buildCommand(String property, String value) {
        return StatusCommands.buildPropertyCommand(mItem.getDeviceId(), property, value);
    }

    public void loadData() {
        subscribeDeviceTopic();
        requestDeviceInfo();
    }

    public void openMotor() {
        sendToHost(buildLevelCommand("100"));
    }

    public void pauseMotor() {
        sendToHost(buildLevelCommand("255"));
    }

    public void closeMotor() {
        sendToHost(buildLevelCommand("0"));
    }

    public void setQuarterPosition() {
        sendToHost(buildLevelCommand("25"));
    }

    public void setHalfPosition() {
        sendToHost(buildLevelCommand("50"));
    }

    public void setThreeQuarterPosition() {
        sendToHost(buildLevelCommand("75"));
    }
}
