/*
 * Declares the motor screen's presenter and view contracts; the presenter adds nothing to
 * DevicePresenter, and the view adds only the motor state callback.
 */
package com.talteria.clorisapp.mvp.device.manipulator;

import com.talteria.clorisapp.mvp.device.DevicePresenter;
import com.talteria.clorisapp.mvp.device.DeviceView;

public class ManipulatorContract {
    interface ManipulatorPresenter extends DevicePresenter {

    }

    interface ManipulatorView extends DeviceView {
        /**
         * 更新电机状态
         * @param state 0:关闭/1:打开/2:暂停
         */
        void updateMotorState(String state);
    }
}
