/*
 * Declares the two callbacks through which the presenter pushes each motor's raw state string to
 * the screen; the presenter side adds nothing to DevicePresenter.
 */
package com.talteria.clorisapp.mvp.device.twomotor;

import com.talteria.clorisapp.mvp.device.DevicePresenter;
import com.talteria.clorisapp.mvp.device.DeviceView;

public interface TwoMotorContract {
    interface TwoMotorView extends DeviceView {
        void showFirstMotor(String state);

        void showSecondMotor(String state);
    }

    interface TwoMotorPresenterContract extends DevicePresenter {

    }
}
