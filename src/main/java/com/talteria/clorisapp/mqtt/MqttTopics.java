/*
 * Builds MQTT topic strings of the form "examplehome/<kind>/<id>" from the PROJECT prefix, except
 * airconPath, which returns a fixed topic without the prefix. The two user topic helpers share one
 * format, and isCurrentUser compares a topic exactly against the one built from AccountManager's
 * current account id.
 */
package com.talteria.clorisapp.mqtt;

import android.text.TextUtils;

import com.talteria.clorisapp.manager.AccountManager;

/**
 * 主题索引
 */

public class MqttTopics {
    private static final String PROJECT = "examplehome";

    public static String hostPath(String deviceHost) {
        return String.format("%s/host/%s", PROJECT, deviceHost);
    }

    /**
     * 云端状态
     */
    public static String devicesPath() {
        return String.format("%s/cloud/devices", PROJECT);
    }

    /**
     * 场景的信息
     */
    public static String scenePath(String sceneId) {
        return String.format("%s/scene/%s", PROJECT, sceneId);
    }

    /**
     * 设备信息
     */
    public static String devicePath(String deviceId) {
        return String.format("%s/device/%s", PROJECT, deviceId);
    }

    public static String currentUserPath() {
        return String.format("%s/user/%s", PROJECT, AccountManager.getInstance().getAccountId());
    }

    public static String userPath(String uid) {
        return String.format("%s/user/%s", PROJECT, uid);
    }

    /**
     * Reads the account id on every call. For id "u1", only the topic "examplehome/user/u1"
     * matches, since no wildcard or prefix matching applies.
     */
    public static boolean isCurrentUser(String messageTopic) {
        return TextUtils.equals(messageTopic, currentUserPath());
    }

    public static String airconPath() {
        return "central/aircon";
    }
}
