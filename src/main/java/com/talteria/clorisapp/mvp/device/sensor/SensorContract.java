/*
 * Groups the sensor MVP interfaces: presenter-side ones extend DevicePresenter and view-side ones
 * extend DeviceView. SensorView is the one BaseSensorActivity implements and SensorPresenterImpl
 * drives.
 */
package com.talteria.clorisapp.mvp.device.sensor;

import com.talteria.clorisapp.mvp.device.DevicePresenter;
import com.talteria.clorisapp.mvp.device.DeviceView;

public interface SensorContract {
    interface SensorBaseView extends DevicePresenter {

    }

    interface SensorDeviceView extends DeviceView {

    }

    interface SensorPresenter extends SensorBaseView {

    }

    interface SensorAlarmView extends SensorDeviceView {
        void onStateChanged(String state);

        void onBatteryChanged(String batteryAlarm);

        void onTamperChanged(String tamperAlarm);
    }

    /**
     * Each callback gets the raw string from a device message; the view decides what counts as
     * normal.
     */
    interface SensorView extends SensorDeviceView {
        void onStateChanged(String state);

        void onBatteryChanged(String batteryAlarm);

        void onTamperChanged(String tamperAlarm);

    }

    interface SensorDetailView extends SensorBaseView {

    }
}
