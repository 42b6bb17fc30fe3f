/*
 * Pairs the IR controller presenter with its view, whose only addition is setDeviceCount for the
 * number of loaded devices.
 */
package com.talteria.clorisapp.mvp.device.ircontroller;

import com.talteria.clorisapp.mvp.device.DevicePresenter;
import com.talteria.clorisapp.mvp.device.DeviceView;

public interface IrControllerContract {
    interface IrControllerPresenter extends DevicePresenter {

    }

    interface IrControllerView extends DeviceView {
        void setDeviceCount(int count);
    }
}
