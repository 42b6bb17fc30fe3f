/*
 * Pairs the tunable-white light's view, which adds only a power-state setter to DeviceView, with a
 * presenter contract that adds nothing.
 */
package com.talteria.clorisapp.mvp.device.ct.contract;

import com.talteria.clorisapp.mvp.device.DevicePresenter;
import com.talteria.clorisapp.mvp.device.DeviceView;

public interface CtLightContract {

    interface CtViewContract extends DeviceView {
        /**
         * 切换ui电源状态
         * @param isPowerOn 灯是否开启
         */
        void setPowerState(boolean isPowerOn);
    }

    interface CtPresenterContract extends DevicePresenter {

    }
}
