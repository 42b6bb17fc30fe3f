/*
 * Defines the RGB view's two callbacks, one taking an integer value and one a string state. The
 * presenter adds nothing to DevicePresenter.
 */
package com.talteria.clorisapp.mvp.device.rgb.contract;

import com.talteria.clorisapp.mvp.device.DevicePresenter;
import com.talteria.clorisapp.mvp.device.DeviceView;

public interface RgbContract {

  interface RgbPresenter extends DevicePresenter {

  }

  interface RgbView extends DeviceView {

    void showValue(int value);

    void showState(String value);
  }

}
