/*
 * Contract between the air screen and its presenter: the presenter side adds nothing, while the
 * view exposes four display methods, one for each part of the state.
 */
package com.talteria.clorisapp.mvp.device.air;

import com.talteria.clorisapp.mvp.device.DevicePresenter;
import com.talteria.clorisapp.mvp.device.DeviceView;

public interface AirContract {

    interface AirPresenter extends DevicePresenter {
    }

    interface AirView extends DeviceView {
        void showTemperature(int temperature);

        void showWindSpeed(String windSpeed, int resId);

        void showMode(String mode, int resId, boolean isShowBitmap);

        void showWindDirection(String direction, int resId);
    }
}
