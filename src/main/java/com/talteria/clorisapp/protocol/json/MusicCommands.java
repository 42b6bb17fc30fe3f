/*
 * Builds background-music commands. Playback actions are single set commands whose pvs cmd
 * property carries a numeric code, optionally followed by a comma and an argument. The two getters
 * ask the device for one named property list.
 */
package com.talteria.clorisapp.protocol.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicCommands extends BaseCommands {

    public static String play(String id) {
        return buildSingleSetCommand(id, "cmd", "101");
    }

    public static String pause(String id) {
        return buildSingleSetCommand(id, "cmd", "102");
    }

    public static String setVolume(int progress, String id) {
        // Volume is sent as code 107 followed by the progress value, so progress 40 gives cmd
        // 107,40 inside pvs.
        return buildSingleSetCommand(id, "cmd", String.format("%s,%s", "107", progress));
    }

    /**
     * The item is appended verbatim after code 113, so any comma inside it simply becomes part of
     * the same string.
     */
    public static String playSong(String item, String id) {
        return buildSingleSetCommand(id, "cmd", String.format("%s,%s", "113", item));
    }

    public static String setPlaylist(String list, String id) {
        return buildSingleSetCommand(id, "cmd", String.format("%s,%s", "110", list));
    }

    public static String next(String id) {
        return buildSingleSetCommand(id, "cmd", "103");
    }

    public static String previous(String id) {
        return buildSingleSetCommand(id, "cmd", "104");
    }

    /**
     * Requests only the scenes property by listing it in the props array.
     */
    public static String getScenes(String id) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", "device");
            obj.put("cmd", "get");
            obj.put("id", id);
            JSONArray arr = new JSONArray();
            arr.put("scenes");
            obj.put("props", arr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * Same request shape as getScenes, but it asks for local-songs.
     */
    public static String getLocalSongs(String id) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", "device");
            obj.put("cmd", "get");
            obj.put("id", id);
            JSONArray arr = new JSONArray();
            arr.put("local-songs");
            obj.put("props", arr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }
}
