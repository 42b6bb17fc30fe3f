/*
 * Contract between the air-conditioner screen and its presenter. The presenter decides the values
 * and drawable ids, and the view only displays them; the presenter side adds nothing to
 * DevicePresenter.
 */
package com.talteria.clorisapp.mvp.device.cac;

import com.talteria.clorisapp.mvp.device.DevicePresenter;
import com.talteria.clorisapp.mvp.device.DeviceView;

public interface CacAirContract {

    interface CacAirView extends DeviceView {

        /**
         * 设置电源键图标
         */
        void setPowerImage(int resId);

        void setCurrentTemp(String temp);

        /**
         * Turns user input on the temperature dial on or off.
         */
        void setControlEnabled(boolean enabled);

        /**
         * 设置模式键图标
         */
        void setModeImages(int coldRes, int wetRes, int windRes, int hotRes);

        /**
         * 设置风速键图标
         */
        void setWindSpeedImages(int lowRes, int middleRes, int highRes);

        void setIndoorTemp(String indoor);

        void setStatusText(CharSequence status);
    }

    interface CacAirPresenterContract extends DevicePresenter {

    }
}
