/*
 * Shared builders for device-set and scene JSON commands, used by the command subclasses in this
 * package. Set commands carry the target id and a pvs object of string properties; scene commands
 * carry only type, cmd and id.
 */
package com.talteria.clorisapp.protocol.json;

import org.json.JSONException;
import org.json.JSONObject;

class BaseCommands {

    static String buildSingleSetCommand(String id, String key, String value) {
        return buildSetCommand(id, new String[]{key}, new String[]{value});
    }

    // Keys and values are paired by index into the "pvs" object
    static String buildSetCommand(String id, String[] keys, String[] values) {
        // Mismatched arrays are rejected up front with an unchecked exception, because pairing by
        // index would otherwise drop extra values or run past the end of values.
        if (keys.length != values.length) {
            throw new IllegalStateException("error parameter");
        }

        JSONObject obj = new JSONObject();
        try {
            obj.put("type", "device");
            obj.put("cmd", "set");
            obj.put("id", id);
            JSONObject pvs = new JSONObject();
            for (int i = 0; i < keys.length; i++) {
                pvs.put(keys[i], values[i]);
            }
            obj.put("pvs", pvs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * Wraps a raw control string under the ctrl property, so value 01,5 gives pvs {"ctrl":"01,5"}.
     */
    static String buildControlCommand(String id, String value) {
        return buildSingleSetCommand(id, "ctrl", value);
    }

    static String buildSceneCommand(String id, String command) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", "scene");
            obj.put("cmd", command);
            obj.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }
}
