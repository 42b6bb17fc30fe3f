/*
 * Builds JSON commands that register new devices and cameras, open and close the join window, and
 * bind a controller. Most builders stamp the current account id as owner and add an area tag taken
 * from the home screen's selected zone, so HomeActivity.currentZone must be set before they run.
 * Some generate a random upper-case id through RandomUtil. Several return a single space instead
 * of JSON when a JSONException occurs, while others return the partly filled object.
 */
package com.talteria.clorisapp.protocol.json;

import com.talteria.clorisapp.manager.AccountManager;
import com.talteria.clorisapp.mvp.home.view.HomeActivity;
import com.talteria.clorisapp.util.common.RandomUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceCommands {

    /**
     * Registers an IR controller under a freshly generated 16-character upper-case id, with the
     * scanned id stored under ir-controller. Each call therefore produces a different id.
     */
    public static String newIrController(String id) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("type", "device");
            obj.put("cmd", "new");
            obj.put("owner", getOwner());
            obj.put("ir-controller", id);
            obj.put("id", RandomUtil.randomString(16).toUpperCase());
            obj.put("area", getArea());
            return obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return " ";
    }

    /**
     * Sends the match code and a new random 16-character pvs id for the given appliance type. type
     * must be non-null, because equals is called on it.
     */
    public static String setDevicePvs(String id, String type) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("type", "device");
            obj.put("cmd", "set");
            obj.put("id", id);
            JSONObject pvs = new JSONObject();
            // Match code depends on the remote-controlled appliance type
            if (type.equals("air-conditioner") || type.equals("air-cleaner")) {
                pvs.put("match", "01");
            } else if (type.equals("tv") || type.equals("projector")) {
                pvs.put("match", "02");
            } else if (type.equals("stb")) {
                pvs.put("match", "03");
            } else {
                // Unknown types produce a single-space string rather than JSON, so callers have to
                // check the result before sending it.
                return " ";
            }
            pvs.put("id", RandomUtil.randomString(16).toUpperCase());
            obj.put("pvs", pvs);
            obj.put("area", getArea());
            return obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return " ";
    }

    /**
     * Opens joining for one device type; allowJoinMulti sends multi true instead of a device-type.
     */
    public static String allowJoinByType(String type) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("type", "device");
            obj.put("cmd", "allowjoin");
            obj.put("owner", getOwner());
            obj.put("device-type", type);
            obj.put("area", getArea());
            return obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return " ";
    }

    public static String allowJoinMulti() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("type", "device");
            obj.put("cmd", "allowjoin");
            obj.put("owner", getOwner());
            obj.put("multi", true);
            obj.put("area", getArea());
            return obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return " ";
    }

    /**
     * Unlike the random-id builders here, this keeps the caller's id and fixes device-type to
     * general-sensor.
     */
    public static String newGeneralSensor(String id) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", "device");
            obj.put("cmd", "new");
            obj.put("owner", AccountManager.getInstance().getAccountId());
            obj.put("device-type", "general-sensor");
            obj.put("id", id);
            obj.put("area", getArea());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * The random id here is 24 characters and is not upper-cased, unlike the 16-character
     * upper-case ids elsewhere in this class. The camera address and credentials go into the
     * command exactly as given.
     */
    public static String newVstarcamCamera(String ip, String user, String password) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("cmd", "new");
            obj.put("id", RandomUtil.randomString(24));
            obj.put("type", "vstarcam");
            obj.put("owner", AccountManager.getInstance().getAccountId());
            obj.put("camera", ip);
            obj.put("user", user);
            obj.put("password", password);
            obj.put("area", getArea());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * Needs no input: the camera record is created under a random upper-case id, with the current
     * owner and area.
     */
    public static String newOblatixCamera() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("cmd", "new");
            obj.put("id", RandomUtil.randomString(16).toUpperCase());
            obj.put("type", "oblatix");
            obj.put("owner", AccountManager.getInstance().getAccountId());
            obj.put("area", getArea());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    public static String newSmallzhi(String id) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("cmd", "new");
            obj.put("id", id);
            obj.put("type", "smallzhi");
            obj.put("owner", AccountManager.getInstance().getAccountId());
            obj.put("area", getArea());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * The sequence argument is sent under the license key, next to the caller's id and ip.
     */
    public static String newBackgroundMusic(String id, String ip, String sequence) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("type", "device");
            obj.put("cmd", "new");
            obj.put("owner", AccountManager.getInstance().getAccountId());
            obj.put("ip", ip);
            obj.put("id", id);
            obj.put("device-type", "background-music");
            obj.put("license", sequence);
            obj.put("area", getArea());
            return obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return " ";
    }

    /**
     * Pairs a controller with the value passed as owner, which is sent under the sn key. No
     * account owner or area tag is added.
     */
    public static String bindController(String devId, String owner) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("cmd", "bind");
            obj.put("controller", devId);
            obj.put("sn", owner);
            obj.put("edition", "zhhjia");
            return obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return " ";
    }

    /**
     * Registers the controller as a device, with device-type set to cac-controller.
     * newStandaloneCacController instead puts cac-controller in type and adds standalone true.
     */
    public static String newCacController(String id) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("cmd", "new");
            obj.put("id", id);
            obj.put("type", "device");
            obj.put("device-type", "cac-controller");
            obj.put("owner", AccountManager.getInstance().getAccountId());
            obj.put("area", getArea());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    public static String newStandaloneCacController(String id) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("cmd", "new");
            obj.put("id", id);
            obj.put("type", "cac-controller");
            obj.put("owner", AccountManager.getInstance().getAccountId());
            obj.put("area", getArea());
            obj.put("standalone", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * The standalone flag picks the shape. True gives type cac-conditioner plus standalone true;
     * false gives type device with device-type cac-conditioner. Controller, owner and area are
     * added in both cases.
     */
    public static String newCacConditioner(String id, String controller, boolean standalone) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("cmd", "new");
            obj.put("id", id);
            if (standalone) {
                obj.put("type", "cac-conditioner");
                obj.put("standalone", true);
            } else {
                obj.put("type", "device");
                obj.put("device-type", "cac-conditioner");
            }
            obj.put("controller", controller);
            obj.put("owner", AccountManager.getInstance().getAccountId());
            obj.put("area", getArea());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * Shortcut for the non-standalone form of newCacConditioner.
     */
    public static String newCacConditionerDevice(String id, String controller) {
        return newCacConditioner(id, controller, false);
    }

    /**
     * Closes the join window. It carries only type and cmd, with no owner or area.
     */
    public static String forbidJoin() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("type", "device");
            obj.put("cmd", "forbidjoin");
            return obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return " ";
    }

    private static String getOwner() {
        return AccountManager.getInstance().getAccountId();
    }

    // Area tag of the currently selected zone
    private static String getArea() {
        // Prefixes the selected zone id with #, so zone id 3 gives #3. This throws a
        // NullPointerException while currentZone is null.
        return String.format("#%s", HomeActivity.currentZone.getId());
    }
}
