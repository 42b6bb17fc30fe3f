/*
 * Builds the two upload messages of the Smallzhi exchange: a page of devices with command
 * uploaddev, or a page of scenes with command uploadscn, both typed smallzhi and addressed by host
 * id. Before wrapping a page, createUpload rewrites each item's code in place, so the caller's
 * objects change too. Gson serializes the fields under the keys a to d, giving
 * {"a":"smallzhi","b":command,"c":[items],"d":hostId}.
 */
package com.talteria.clorisapp.mvp.device.smallzhi;

import com.talteria.clorisapp.data.bean.response.SmallZhiDataResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SmallzhiRequests {

    public static class DeviceUploadRequest {

        @SerializedName("a")
        private String type;
        @SerializedName("b")
        private String command;
        @SerializedName("c")
        private List<SmallZhiDataResponse.DeviceCtrl> devices;
        @SerializedName("d")
        private String hostId;

        public void setType(String type) {
            this.type = type;
        }

        public void setCommand(String command) {
            this.command = command;
        }

        public void setDevices(List<SmallZhiDataResponse.DeviceCtrl> devices) {
            this.devices = devices;
        }

        public void setHostId(String hostId) {
            this.hostId = hostId;
        }

        /**
         * Example: the device code p_1_2_3 becomes 1_2_3, and p_1_2_3_4 also becomes 1_2_3. A code
         * with fewer than four parts is left alone, so a second pass over the same item changes
         * nothing. Each code must be non-null, since split is called on it.
         */
        public static DeviceUploadRequest createUpload(List<SmallZhiDataResponse.DeviceCtrl> list, String hostId){
            String[] code;

            for(SmallZhiDataResponse.DeviceCtrl svd : list){
                code = svd.getCode().split("_");
                if(code.length >= 4){
                    // drop the first code segment, keep the next three
                    svd.setCode(code[1] + "_" + code[2] +"_" + code[3]);
                }
            }

            DeviceUploadRequest request = new DeviceUploadRequest();
            request.setType("smallzhi");
            request.setCommand("uploaddev");
            request.setHostId(hostId);
            // The list is stored as given, not copied, so it carries the rewritten codes.
            request.setDevices(list);
            return request;
        }

    }

    public static class SceneUploadRequest {
        @SerializedName("a")
        private String type;
        @SerializedName("b")
        private String command;
        @SerializedName("c")
        private List<SmallZhiDataResponse.SceneMode> scenes;
        @SerializedName("d")
        private String hostId;

        public void setType(String type) {
            this.type = type;
        }

        public void setCommand(String command) {
            this.command = command;
        }

        public void setScenes(List<SmallZhiDataResponse.SceneMode> scenes) {
            this.scenes = scenes;
        }

        public void setHostId(String hostId) {
            this.hostId = hostId;
        }

        /**
         * Example: the scene code s_7_9 becomes 7. A code with fewer than three parts is kept, so
         * an already shortened code is not cut again. Each code must be non-null.
         */
        public static SceneUploadRequest createUpload(List<SmallZhiDataResponse.SceneMode> list, String hostId){
            String[] code;

            for(SmallZhiDataResponse.SceneMode svd : list){
                code = svd.getCode().split("_");
                if(code.length >= 3){
                    // keep only the second code segment
                    svd.setCode(code[1]);
                }
            }

            SceneUploadRequest request = new SceneUploadRequest();
            request.setType("smallzhi");
            request.setCommand("uploadscn");
            request.setHostId(hostId);
            request.setScenes(list);
            return request;
        }

    }
}
