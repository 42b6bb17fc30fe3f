/*
 * Lists device-control entries and scene entries for the speaker, each with a code string and the
 * host it belongs to. Both list getters replace a missing array with an empty list stored on the
 * object, so callers can iterate and add without null checks. The code fields have setters, so a
 * caller can rewrite the codes of existing entries in place.
 */
package com.talteria.clorisapp.data.bean.response;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传给小智音箱的设备与情景数据。JSON: {"deviceCtrlList":[{"id","orders":[String],"host",
 * "code":"dev_<deviceId>_<key>_<value>","filterOperation"}],"sceneModeList":[{"model","code":"scn_<sceneId>_…","host"}]}。
 */
public class SmallZhiDataResponse extends BaseResponse {

    private List<DeviceCtrl> deviceCtrlList;
    private List<SceneMode> sceneModeList;

    public List<DeviceCtrl> getDeviceCtrlList() {
        if (deviceCtrlList == null) {
            deviceCtrlList = new ArrayList<>();
        }
        return deviceCtrlList;
    }

    public List<SceneMode> getSceneModeList() {
        if (sceneModeList == null) {
            sceneModeList = new ArrayList<>();
        }
        return sceneModeList;
    }

    public static class DeviceCtrl {
        private String id;
        private List<String> orders;
        private String host;
        /**
         * Follows the pattern in the class comment; for device a1, key power and value on it reads
         * dev_a1_power_on.
         */
        private String code;
        private String filterOperation;

        public String getId() {
            return id;
        }

        /**
         * May be null when the JSON omits orders; unlike the outer lists, it is not defaulted.
         */
        public List<String> getOrders() {
            return orders;
        }

        public String getHost() {
            return host;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getFilterOperation() {
            return filterOperation;
        }
    }

    /**
     * One scene entry; its code starts with scn_ followed by the scene id.
     */
    public static class SceneMode {
        private String model;
        private String code;
        private String host;

        public String getModel() {
            return model;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getHost() {
            return host;
        }
    }
}
