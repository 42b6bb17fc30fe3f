/*
 * Declares what the lock view must show: the lock state and battery level as raw strings, and a
 * doorbell hint switched with its message.
 */
package com.talteria.clorisapp.mvp.device.lock.contract;

import com.talteria.clorisapp.mvp.device.DevicePresenter;
import com.talteria.clorisapp.mvp.device.DeviceView;

public interface LockContract {

    interface View2 extends DeviceView {
        void showLockState(String status);

        void showDoorbellHint(boolean visible, String message);

        void showBatteryLevel(String batteryLevel);
    }

    interface Presenter extends DevicePresenter {

    }
}
