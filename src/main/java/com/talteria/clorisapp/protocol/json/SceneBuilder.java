/*
 * Builds scene creation commands: a visible scene owned by the current account and tagged with a
 * zone, and a hidden scene tied to one device property. Both embed the caller's JSONArray of
 * commands under lns as given.
 */
package com.talteria.clorisapp.protocol.json;

import android.text.TextUtils;

import com.talteria.clorisapp.manager.AccountManager;
import com.talteria.clorisapp.mvp.home.view.HomeActivity;
import com.talteria.clorisapp.util.LanguageHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SceneBuilder {

    /**
     * Also adds the app's language code and the operator; the tag comes from getSceneTag.
     */
    public static String buildSceneCreateCommand(String name, String id, JSONArray lightCmds, String operator, String zone) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", "scene");
            obj.put("cmd", "new");
            obj.put("name", name);
            obj.put("lang", LanguageHelper.getLanguageCode());
            obj.put("id", id);
            obj.put("owner", AccountManager.getInstance().getAccountId());
            obj.put("lns", lightCmds);
            obj.put("oper", operator);
            obj.put("tag", getSceneTag(zone));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * Unlike a visible scene, this takes the owner from the caller and carries no name, language
     * or tag.
     */
    public static String buildHiddenSceneCommand(String id, String accountId, String deviceId, String propName, JSONArray lightCmds) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", "scene");
            obj.put("cmd", "new");
            obj.put("hidden", true);
            obj.put("id", id);
            obj.put("owner", accountId);
            obj.put("lns", lightCmds);
            obj.put("device", deviceId);
            obj.put("prop", propName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    // Uses the given zone if present, otherwise the currently selected zone
    private static String getSceneTag(String zone) {
        // An explicit zone gets a $ prefix and the fallback gets #, so zone 5 gives $5, while an
        // empty zone with selected zone id 2 gives #2. The fallback throws while currentZone is
        // null.
        return !TextUtils.isEmpty(zone) ? String.format("$%s", zone) : String.format("#%s", HomeActivity.currentZone.getId());
    }
}
