// Stand-in for the vendor's cloud REST server (a server that commands other machines): IR remotes, central AC, speaker data, device licences.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

import static stubs.server.CloudServer.str;

/**
 * 红外控制器下的设备（irItems）、自定义红外按键（customKeys 等，存在 customKeys：设备 id → {按键 id: 按键}）、
 * 固定到首页的中央空调内机（conditioners）、小智音箱要的设备与情景（smallzhiData）、设备授权（isLicensedDevice）。
 */
public final class Devices2Routes {

    private Devices2Routes() {
    }

    static void register(CloudServer s) {
        s.routes.put("irItems", p -> {
            JsonObject controller = s.items.get(p.get("controllerItemId"));
            JsonArray out = new JsonArray();
            for (JsonObject i : s.items.values()) {
                if (controller != null && str(controller, "device").equals(str(i, "ir-controller"))) out.add(i);
            }
            return out;
        });
        s.routes.put("customKeys", p -> {
            // type：custom 为普通按键，combo 为组合按键，不传时全部
            JsonObject keys = new JsonObject();
            for (Map.Entry<String, JsonElement> k : keys(s, p.get("deviceId")).entrySet()) {
                boolean combo = "combo".equals(str(k.getValue().getAsJsonObject(), "type"));
                if (p.get("type") == null || combo == "combo".equals(p.get("type"))) keys.add(k.getKey(), k.getValue());
            }
            return with("keys", keys);
        });
        s.routes.put("upsertCustomKey", p -> {
            // key 为空时新建（排在最后），否则只改传来的字段；name 是 Name 的 JSON，按键里存中文名
            JsonObject keys = keys(s, p.get("deviceId"));
            String id = p.get("key");
            JsonObject key = id == null ? null : keys.getAsJsonObject(id);
            if (key == null) {
                id = s.newId();
                key = new JsonObject();
                key.addProperty("icon", "");
                key.addProperty("order", keys.size() + 1);
                keys.add(id, key);
            }
            for (String f : new String[]{"code", "codeType", "type"}) if (p.get(f) != null) key.addProperty(f, p.get(f));
            if (p.get("name") != null) key.addProperty("name", str(JsonParser.parseString(p.get("name")).getAsJsonObject(), "zh"));
            return with(id, key);
        });
        s.routes.put("removeCustomKey", p -> {
            keys(s, p.get("deviceId")).remove(p.get("key"));
            return new JsonObject();
        });
        s.routes.put("reorderCustomKeys", p -> {
            JsonArray ids = JsonParser.parseString(p.get("keys")).getAsJsonArray();
            JsonObject keys = keys(s, p.get("deviceId"));
            for (int i = 0; i < ids.size(); i++) {
                JsonObject key = keys.getAsJsonObject(ids.get(i).getAsString());
                if (key != null) key.addProperty("order", i + 1);
            }
            return new JsonObject();
        });
        s.routes.put("setCustomKeyIcon", p -> {
            JsonObject key = keys(s, p.get("deviceId")).getAsJsonObject(p.get("key"));
            if (key == null) throw new CloudServer.Fail("1002");
            key.addProperty("icon", p.get("icon"));
            return new JsonObject();
        });
        s.routes.put("conditioners", p -> {
            // 该帐号已固定到首页的、属于这个控制器的内机
            JsonArray out = new JsonArray();
            for (JsonObject i : s.items.values()) {
                if (!p.get("userId").equals(str(i, "owner")) || !p.get("controllerId").equals(str(i, "controller"))) continue;
                JsonObject c = CloudServer.obj("id", str(i, "device"));
                c.add("name", i.get("name"));
                c.addProperty("itemId", str(i, "_id"));
                out.add(c);
            }
            return out;
        });
        s.routes.put("smallzhiData", p -> smallzhiData(s, p.get("userId")));
        // 授权服务器替身：这里不存任何授权，所以每台设备都未授权
        s.routes.put("isLicensedDevice", p -> {
            throw new CloudServer.Refused("device " + p.get("deviceId") + " (" + p.get("type") + ") is not licensed");
        });
    }

    /** 给设备一套自定义红外按键（{按键 id: 按键} 的 JSON） */
    public static void customKeys(CloudServer s, String deviceId, String json) {
        synchronized (s) {
            s.customKeys.put(deviceId, JsonParser.parseString(json).getAsJsonObject());
        }
    }

    /** 替身现在存的该设备的按键（副本） */
    public static JsonObject customKeys(CloudServer s, String deviceId) {
        synchronized (s) {
            return keys(s, deviceId).deepCopy();
        }
    }

    private static JsonObject keys(CloudServer s, String deviceId) {
        return s.customKeys.computeIfAbsent(deviceId, d -> new JsonObject());
    }

    /**
     * 语音控制数据：每个可点的设备值一条 {id: 设备类型, orders: ["打开客厅灯"], host, code: "dev_设备_属性_值"}，
     * 自定义遥控器每个按键一条（code 为 "dev_红外控制器_ctrl_码类型,码"）；每个情景一条 {model: 名称, code: "scn_情景_run", host}
     */
    static JsonObject smallzhiData(CloudServer s, String owner) {
        s.account(null, owner);
        JsonArray devices = new JsonArray();
        JsonArray scenes = new JsonArray();
        for (JsonObject i : s.items.values()) {
            if (!owner.equals(str(i, "owner"))) continue;
            String name = zh(i.get("name"));
            if (i.has("scene")) {
                JsonObject scene = CloudServer.obj("model", name);
                scene.addProperty("code", "scn_" + str(i, "scene") + "_run");
                scene.addProperty("host", str(i, "host"));
                scenes.add(scene);
            } else if ("custom-ir".equals(str(i, "deviceType"))) {
                for (Map.Entry<String, JsonElement> k : keys(s, str(i, "device")).entrySet()) {
                    JsonObject key = k.getValue().getAsJsonObject();
                    if ("combo".equals(str(key, "type"))) continue;
                    devices.add(control("custom-ir", name + str(key, "name"), str(i, "host"),
                            "dev_" + str(i, "ir-controller") + "_ctrl_" + str(key, "codeType") + "," + str(key, "code")));
                }
            } else if (i.has("values")) {
                for (Map.Entry<String, JsonElement> v : i.getAsJsonObject("values").entrySet()) {
                    JsonObject value = v.getValue().getAsJsonObject();
                    devices.add(control(str(i, "deviceType"), zh(value.get("name")) + name, str(i, "host"),
                            "dev_" + str(i, "device") + "_" + str(i, "prop") + "_" + str(value, "onclick")));
                }
            }
        }
        JsonObject out = new JsonObject();
        out.add("deviceCtrlList", devices);
        out.add("sceneModeList", scenes);
        return out;
    }

    private static JsonObject control(String id, String order, String host, String code) {
        JsonObject c = CloudServer.obj("id", id);
        JsonArray orders = new JsonArray();
        orders.add(order);
        c.add("orders", orders);
        c.addProperty("host", host);
        c.addProperty("code", code);
        c.addProperty("filterOperation", "");
        return c;
    }

    private static JsonObject with(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static String zh(JsonElement name) {
        return name == null || !name.isJsonObject() ? "" : str(name.getAsJsonObject(), "zh");
    }
}
