/*
 * Translates between the motor screen and the device. Taps become property commands on mItem's
 * prop with the values "1", "0" or "2". Incoming messages are parsed as JSON; the prop's value is
 * stored on mItem and passed to the view.
 */
package com.talteria.clorisapp.mvp.device.onemotor;

import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.mvp.device.BaseDevicePresenter;
import com.talteria.clorisapp.protocol.json.StatusCommands;

import org.json.JSONException;
import org.json.JSONObject;

public class OneMotorDevicePresenter extends
    BaseDevicePresenter<OneMotorContract.OneMotorView> implements
    OneMotorContract.OneMotorPresenter {

  public OneMotorDevicePresenter(OneMotorContract.OneMotorView view, Item item) {
    super(view, item);
  }

  @Override
  protected void onReceive(String topic, String message) {
    super.onReceive(topic, message);

    try {
      JSONObject object = new JSONObject(message);
      // Messages without the prop key are ignored. Malformed JSON is only printed, so the view
      // keeps its last state.
      if (object.has(mItem.getProp())) {
        String value = object.getString(mItem.getProp());
        mItem.updateDeviceProp(mItem.getProp(), value);
        getAttachedView().showMotorState(value);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  private String buildCommand(String value) {
    return StatusCommands.buildPropertyCommand(mItem.getDeviceId(), mItem.getProp(), value);
  }

  public void openMotor() {
    sendToHost(buildCommand("1"));
  }

  public void closeMotor() {
    sendToHost(buildCommand("0"));
  }

  public void pauseMotor() {
    sendToHost(buildCommand("2"));
  }

  /**
   * Call this once the view exists. The device topic subscription is set up before device info is
   * requested.
   */
  public void start() {
    subscribeDeviceTopic();
    requestDeviceInfo();
  }
}
