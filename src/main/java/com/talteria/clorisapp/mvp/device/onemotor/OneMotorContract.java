/*
 * Pairs the one-motor view and presenter; the view adds only showMotorState, which takes the raw
 * state string.
 */
package com.talteria.clorisapp.mvp.device.onemotor;

import com.talteria.clorisapp.mvp.device.DevicePresenter;
import com.talteria.clorisapp.mvp.device.DeviceView;

public interface OneMotorContract {

  interface OneMotorPresenter extends DevicePresenter {

  }

  interface OneMotorView extends DeviceView {

    void showMotorState(String value);

  }

}
