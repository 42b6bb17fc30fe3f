/*
 * Builds a plain get request for a device's status, and a generic one-property set command for any
 * key and value.
 */
package com.talteria.clorisapp.protocol.json;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusCommands extends BaseCommands {

    /**
     * Sends no props list, unlike the MusicCommands getters, which request a named property.
     */
    public static String getDeviceStatus(String id) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", "device");
            obj.put("cmd", "get");
            obj.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    public static String buildPropertyCommand(String id, String key, String value) {
        return buildSingleSetCommand(id, key, value);
    }
}
