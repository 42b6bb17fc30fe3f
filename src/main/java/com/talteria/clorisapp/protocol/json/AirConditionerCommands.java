/*
 * Builds JSON command strings for an air conditioner that sits behind a controller: one status
 * query and four single-property setters, and all four setters go through one private builder.
 * Each method returns the serialized object. A JSONException is only printed, so the caller still
 * gets whatever fields were put before the failure.
 */
package com.talteria.clorisapp.protocol.json;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AirConditionerCommands extends BaseCommands {

    /**
     * The conditioner key is left out when deviceId is null or empty, so the query then names only
     * the controller; the edition and host fields are added in both cases.
     */
    public static String buildGetStateCommand(String controllerId, String deviceId, String address) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("cmd", "get");
            obj.put("controller", controllerId);
            if (!TextUtils.isEmpty(deviceId)) {
                obj.put("conditioner", deviceId);
            }
            obj.put("edition", "zhhjia");
            obj.put("host", address);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    public static String buildPowerCommand(String controllerId, String deviceId, String state) {
        return buildPvsCommand(controllerId, deviceId, "power", state);
    }

    public static String buildModeCommand(String controllerId, String deviceId, String state) {
        return buildPvsCommand(controllerId, deviceId, "mode", state);
    }

    public static String buildWindCommand(String controllerId, String deviceId, String state) {
        return buildPvsCommand(controllerId, deviceId, "wind", state);
    }

    public static String buildTempCommand(String controllerId, String deviceId, String state) {
        return buildPvsCommand(controllerId, deviceId, "temp", state);
    }

    /**
     * Unlike BaseCommands.buildSetCommand, this addresses the device by controller and conditioner
     * keys instead of a single id. The one key/value pair is nested under pvs, so key temp with
     * value 26 gives pvs {"temp":"26"}.
     */
    private static String buildPvsCommand(String controllerId, String deviceId, String key, String value) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", "device");
            obj.put("cmd", "set");
            obj.put("controller", controllerId);
            obj.put("conditioner", deviceId);
            JSONObject pvs = new JSONObject();
            pvs.put(key, value);
            obj.put("pvs", pvs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }
}
