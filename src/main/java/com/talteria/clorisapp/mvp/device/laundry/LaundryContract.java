/*
 * Declares the laundry view's callbacks, one per control with on/off flags, where the motor
 * reports up, pause and down as separate flags.
 */
package com.talteria.clorisapp.mvp.device.laundry;

import com.talteria.clorisapp.mvp.device.DevicePresenter;
import com.talteria.clorisapp.mvp.device.DeviceView;

public interface LaundryContract {

    interface View2 extends DeviceView {
        void showLighting(boolean isOn);

        void showMotor(boolean upOn, boolean pauseOn, boolean downOn);

        void showDis(boolean isOn);

        void showDry(boolean isOn);

        void showAirDry(boolean isOn);
    }

    interface Presenter extends DevicePresenter {
    }
}
