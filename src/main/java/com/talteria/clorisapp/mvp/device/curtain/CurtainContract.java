/*
 * Contract between the curtain screen and its presenter: the view receives position and direction,
 * and the presenter contract adds nothing to DevicePresenter.
 */
package com.talteria.clorisapp.mvp.device.curtain;

import com.talteria.clorisapp.mvp.device.DevicePresenter;
import com.talteria.clorisapp.mvp.device.DeviceView;

/**
 * 窗帘
 */
public interface CurtainContract {

    /**
     * The presenter passes level / 100, so a level of 70 arrives in setPosition as 0.7.
     */
    interface CurtainViewContract extends DeviceView {
        /**
         * 设置当前位置
         *
         * @param progress 百分比
         */
        void setPosition(float progress);

        /**
         * 设置转轴位置
         *
         * @param isForward true - 正，false - 反
         */
        void setDirection(boolean isForward);
    }

    interface CurtainPresenterContract extends DevicePresenter {

    }
}
