/*
 * Builds host maintenance commands: an upgrade command that carries the download URL as given, and
 * a restart command with type debug and no other fields.
 */
package com.talteria.clorisapp.protocol.json;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemCommands {

    public static String buildUpgradeCommand(String url) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", "upgrade");
            obj.put("cmd", "dl");
            obj.put("url", url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    public static String buildRestartCommand() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", "debug");
            obj.put("cmd", "restart");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }
}
