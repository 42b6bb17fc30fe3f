/*
 * Holds one message-history entry parsed from JSON: the device or scene it refers to, their
 * localized Names, the text content and a long time value. An entry with an empty device id is
 * treated as a push message by the two derived getters. toString prints every field.
 */
package com.talteria.clorisapp.data.bean.response;

import android.text.TextUtils;

import com.talteria.clorisapp.util.LanguageHelper;
import com.google.gson.annotations.SerializedName;

public class MessageHistoryResponse extends BaseResponse {

    private String _id;
    @SerializedName("device")
    private String deviceId;
    private String deviceType;
    private Name deviceName;
    @SerializedName("scene")
    private String sceneId;
    private Name sceneName;
    private String content;
    private long whenMs;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public Name getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(Name deviceName) {
        this.deviceName = deviceName;
    }

    public String getSceneId() {
        return sceneId;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    public Name getSceneName() {
        return sceneName;
    }

    public void setSceneName(Name sceneName) {
        this.sceneName = sceneName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getWhenMs() {
        return whenMs;
    }

    public void setWhenMs(long whenMs) {
        this.whenMs = whenMs;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getMessageName() {
        // With no device id the name is a fixed push-message label. Otherwise the device's Name is
        // localized through LanguageHelper.
        if (TextUtils.isEmpty(deviceId)) return "消息推送";
        return LanguageHelper.localize(deviceName);
    }

    public String getMessageType() {
        // "push" marks entries without a device. For all other entries this returns deviceType,
        // which may be null.
        if (TextUtils.isEmpty(deviceId)) return "push";
        return deviceType;
    }

    @Override
    public String toString() {
        return "MessageHistoryResponse{" +
                "_id='" + _id + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", deviceName=" + deviceName +
                ", sceneId='" + sceneId + '\'' +
                ", sceneName=" + sceneName +
                ", content='" + content + '\'' +
                ", whenMs=" + whenMs +
                '}';
    }
}
