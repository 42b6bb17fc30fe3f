/*
 * Pairs the motor screen's view, which receives level and direction strings as reported, with a
 * presenter contract that adds nothing to DevicePresenter.
 */
package com.talteria.clorisapp.mvp.device.builtmotor;

import com.talteria.clorisapp.mvp.device.DevicePresenter;
import com.talteria.clorisapp.mvp.device.DeviceView;

public interface BuiltMotorContract {

    interface BuiltMotorView extends DeviceView {

        void showLevel(String value);

        void showDirection(String value);
    }

    interface BuiltMotorPresenterContract extends DevicePresenter {
    }
}
