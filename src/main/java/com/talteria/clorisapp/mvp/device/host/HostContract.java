package com.talteria.clorisapp.mvp.device.host;

import com.talteria.clorisapp.mvp.device.DevicePresenter;
import com.talteria.clorisapp.mvp.device.DeviceView;

public interface HostContract {

    interface HostPresenterContract extends DevicePresenter {

    }

    interface HostView extends DeviceView {

        /**
         * 显示Toast
         *
         * @param content Toast内容
         */
        void showToast(String content);

        /**
         * 显示小红点
         *
         * @param isVisible 是否显示
         */
        void setUpdateDotVisible(boolean isVisible);

        /**
         * 显示升级固件窗口
         */
        void showUpdateDialog();

        /**
         * 显示设备状态
         *
         * @param status status
         */
        void setStatus(String status);

        /**
         * 显示提醒升级的窗口
         */
        void showUpdateRemindDialog();

        /**
         * 显示设备数量
         *
         * @param deviceNumber deviceNumber
         */
        void setDeviceCount(String deviceNumber);

        /**
         * 显示场景数量
         *
         * @param sceneNumber sceneNumber
         */
        void setSceneCount(String sceneNumber);

        /**
         * 显示主机IP
         *
         * @param hostIp hostIp
         */
        void setIp(String hostIp);

        /**
         * 显示主机版本
         *
         * @param hostVersion hostVersion
         */
        void setVersion(String hostVersion);

        /**
         * 显示主机频道
         *
         * @param channel channel
         */
        void setChannel(String channel);

    }
}
