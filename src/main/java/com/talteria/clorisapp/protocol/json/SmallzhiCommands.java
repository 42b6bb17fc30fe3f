/*
 * Builds the smallzhi announcement commands that tell the host how many scenes or devices will
 * follow. count is sent as a string under size, and the caller's sequence under seq.
 */
package com.talteria.clorisapp.protocol.json;

import org.json.JSONException;
import org.json.JSONObject;

public class SmallzhiCommands {

    public static String buildSendSceneCommand(int count, String sequence) {
        return buildSendCommand("sendscn", count, sequence);
    }

    /**
     * 上传设备前先告知设备数量，主机回 senddev 确认后开始分页上传
     */
    public static String buildSendDeviceCommand(int count, String sequence) {
        return buildSendCommand("senddev", count, sequence);
    }

    /**
     * Shared by both announcements; only the cmd value differs.
     */
    private static String buildSendCommand(String cmd, int count, String sequence) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", "smallzhi");
            obj.put("cmd", cmd);
            obj.put("size", String.valueOf(count));
            obj.put("seq", sequence);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }
}
