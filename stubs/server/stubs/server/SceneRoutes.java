// Stand-in endpoints of the cloud server for the scene editor: scenes, condition/action lists, push and TTS templates.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import static stubs.server.CloudServer.obj;
import static stubs.server.CloudServer.str;

/**
 * 情景编辑的接口：scene（把主机存下的 lns 还原成动作和条件）、setScene（别名）、conditionZones/Columns、
 * actionZones/Columns、conditionProps/actionProps（由设备各 item 的 prop 和 values 算出）、newPushTemplate、
 * newTtsTemplate、removeHiddenScenes；hosts 另带上网关的在线状态（status）。
 */
public final class SceneRoutes {

    /** 属性名（属性列表里显示为 "属性名: 值名"）；没有的用 item 名 */
    private static final String[][] PROP_NAMES = {{"power", "开关"}, {"state", "状态"}, {"lock", "门锁"},
            {"cmd", "播放"}, {"tts", "语音播报"}, {"doorbell", "门铃"}};

    private SceneRoutes() {
    }

    static void register(CloudServer s) {
        s.routes.put("conditionZones", p -> s.zonesOf(s.account(null, p.get("userId")).get("accountid").getAsString()));
        s.routes.put("actionZones", s.routes.get("conditionZones"));
        // 条件只能是设备；动作可以是设备或情景（手动情景执行、自动情景启用/停用）
        s.routes.put("conditionColumns", p -> columns(s, p.get("zoneId"), false));
        s.routes.put("actionColumns", p -> columns(s, p.get("zoneId"), true));
        s.routes.put("conditionProps", p -> props(s, item(s, p.get("itemId")), false));
        s.routes.put("actionProps", p -> props(s, item(s, p.get("itemId")), true));
        s.routes.put("scene", p -> parse(s, scene(s, item(s, p.get("itemId")))));
        s.routes.put("setScene", p -> {
            scene(s, item(s, p.get("itemId"))).add("aliases", JsonParser.parseString(p.get("aliases")));
            return new JsonObject();
        });
        s.routes.put("newPushTemplate", p -> template(s, p, "push"));
        s.routes.put("newTtsTemplate", p -> template(s, p, "tts"));
        s.routes.put("removeHiddenScenes", p -> {
            String owner = str(s.account(null, p.get("userId")), "accountid");
            for (JsonElement id : JsonParser.parseString(p.get("sceneIds")).getAsJsonArray()) {
                JsonObject scene = s.scenes.get(id.getAsString());
                if (scene == null || !owner.equals(str(scene, "owner"))) continue;
                s.scenes.remove(id.getAsString());
                for (JsonObject i : DeviceRoutes.deviceItems(s, str(scene, "device"))) {
                    if (i.has("scenes")) i.getAsJsonObject("scenes").remove(str(scene, "prop"));
                }
            }
            return new JsonObject();
        });
        Function<Map<String, String>, Object> hosts = s.routes.get("hosts");
        s.routes.put("hosts", p -> {
            JsonArray out = new JsonArray();
            for (JsonElement h : (JsonArray) hosts.apply(p)) {
                JsonObject host = h.getAsJsonObject().deepCopy();
                if (host.has("props") && host.getAsJsonObject("props").has("status")) host.add("status", host.getAsJsonObject("props").get("status"));
                out.add(host);
            }
            return out;
        });
    }

    /** 主机替身存下的某帐号的情景（副本，按新建顺序），测试用 */
    public static List<JsonObject> scenesOf(CloudServer s, String owner) {
        synchronized (s) {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject scene : s.scenes.values()) if (owner.equals(str(scene, "owner"))) out.add(scene.deepCopy());
            return out;
        }
    }

    /**
     * 测试给替身的房子：主机已存下的情景（lns 为 JSON）。device 为 null 时是普通情景，卡片放在栏目 columnId；
     * 否则是绑在该设备 prop 键上的隐藏情景。返回情景 id
     */
    public static String scene(CloudServer s, String columnId, String host, String name, String sceneType, String device, String prop, String lns) {
        synchronized (s) {
            String id = s.newId().substring(10);
            JsonObject scene = obj("id", id);
            scene.addProperty("owner", str(s.columns.get(columnId), "owner"));
            scene.addProperty("host", host);
            scene.addProperty("name", name);
            scene.addProperty("status", "enabled");
            scene.add("lns", JsonParser.parseString(lns));
            s.scenes.put(id, scene);
            if (device == null) {
                HomeRoutes.item(s, columnId, "{name:{zh:'" + name + "'},scene:'" + id + "',sceneType:'" + sceneType + "',status:'enabled',host:'" + host + "'}");
                return id;
            }
            scene.addProperty("hidden", true);
            scene.addProperty("device", device);
            scene.addProperty("prop", prop);
            for (JsonObject i : DeviceRoutes.deviceItems(s, device)) {
                if (!i.has("scenes")) i.add("scenes", new JsonObject());
                i.getAsJsonObject("scenes").addProperty(prop, id);
            }
            return id;
        }
    }

    /** 推送/播报模板（副本），测试用 */
    public static JsonObject template(CloudServer s, String id) {
        synchronized (s) {
            return s.templates.get(id) == null ? null : s.templates.get(id).deepCopy();
        }
    }

    private static JsonObject item(CloudServer s, String itemId) {
        JsonObject item = s.items.get(itemId);
        if (item == null) throw new CloudServer.Fail("1040");
        return item;
    }

    /** 情景 item → 主机存下的情景；设备 item（情景面板等的一个键）→ 绑在它 prop 上的隐藏情景 */
    private static JsonObject scene(CloudServer s, JsonObject item) {
        String id = str(item, "scene");
        if (id == null && item.has("scenes")) id = str(item.getAsJsonObject("scenes"), str(item, "prop"));
        JsonObject scene = id == null ? null : s.scenes.get(id);
        if (scene == null) throw new CloudServer.Fail("1041");
        return scene;
    }

    private static JsonArray columns(CloudServer s, String zoneId, boolean actions) {
        JsonArray out = new JsonArray();
        for (JsonObject c : s.columns.values()) {
            if (!zoneId.equals(str(c, "zone"))) continue;
            JsonObject col = c.deepCopy();
            JsonArray items = new JsonArray();
            for (JsonObject i : HouseEditRoutes.itemsOf(s, str(c, "_id"))) {
                boolean scene = i.has("scene");
                if (scene && !actions || "talteria-host".equals(str(i, "deviceType"))) continue;
                if (scene || props(s, i, actions).size() > 0) items.add(i.deepCopy());
            }
            col.add("items", items);
            out.add(col);
        }
        return out;
    }

    /** {"<prop>":{"name":Name,"values":{"<val>":{"name":Name,"order":n}}}}，取该设备各 item 的 prop 和 values */
    private static JsonObject props(CloudServer s, JsonObject item, boolean actions) {
        JsonObject out = new JsonObject();
        for (JsonObject i : DeviceRoutes.deviceItems(s, str(item, "device"))) {
            if (str(i, "prop") == null || !i.has("values") && !i.has("valueRange")) continue;
            JsonObject prop = new JsonObject();
            prop.add("name", propName(i, str(i, "prop")));
            if (i.has("valueRange")) {
                // 区间属性（温度等）：{"valueRange":{"ranges":[{from,to}],"default":{from,to}},"suffix"}，不带 values
                prop.add("valueRange", i.get("valueRange"));
                prop.add("suffix", i.get("suffix"));
                out.add(str(i, "prop"), prop);
                continue;
            }
            JsonObject values = new JsonObject();
            int order = 0;
            for (Map.Entry<String, JsonElement> v : i.getAsJsonObject("values").entrySet()) {
                JsonObject value = new JsonObject();
                value.add("name", v.getValue().getAsJsonObject().get("name"));
                value.addProperty("order", order++);
                values.add(v.getKey(), value);
            }
            prop.add("values", values);
            out.add(str(i, "prop"), prop);
        }
        // 音箱类设备可以播报一段话（动作）
        if (actions && "background-music".equals(str(item, "deviceType"))) {
            JsonObject values = new JsonObject();
            JsonObject say = new JsonObject();
            say.add("name", CloudServer.name("播报", "Speak", "読み上げ"));
            values.add("1", say);
            JsonObject tts = new JsonObject();
            tts.add("name", propName(item, "tts"));
            tts.add("values", values);
            out.add("tts", tts);
        }
        return out;
    }

    private static JsonElement propName(JsonObject item, String prop) {
        for (String[] n : PROP_NAMES) if (n[0].equals(prop)) return CloudServer.name(n[1], prop, n[1]);
        return item.get("name");
    }

    private static JsonObject template(CloudServer s, Map<String, String> p, String type) {
        JsonObject t = new JsonObject();
        t.addProperty("_id", s.newId());
        t.addProperty("type", type);
        t.addProperty("owner", str(s.account(null, p.get("userId")), "accountid"));
        t.addProperty("scene", p.get("sceneId"));
        t.addProperty("device", p.get("deviceId"));
        t.addProperty("content", p.get("content"));
        t.addProperty("push", "1".equals(p.get("push")));
        s.templates.put(str(t, "_id"), t);
        return obj("_id", str(t, "_id"));
    }

    // ---------------------------------------------------------------- lns → 动作、条件

    /** ParseScene：{"aliases":[Name],"data":{"condOper","actions":[...],"conditions":[...]}}，点按在 lns 里出现的顺序 */
    private static JsonObject parse(CloudServer s, JsonObject scene) {
        Set<String> points = new LinkedHashSet<>();
        for (JsonElement line : scene.getAsJsonArray("lns")) {
            for (JsonElement pt : line.getAsJsonArray()) points.add(pt.getAsString());
        }
        boolean hidden = scene.has("hidden") && scene.get("hidden").getAsBoolean();
        JsonArray actions = new JsonArray(), conditions = new JsonArray();
        List<String> list = new ArrayList<>(points);
        for (int n = 0; n < list.size(); n++) {
            String pt = list.get(n);
            // 手动情景的起点、隐藏情景的第一条（按键本身）不是用户加的
            if (pt.startsWith("0000000000000000/") || hidden && n == 0) continue;
            if (isCondition(pt)) conditions.add(condition(s, pt));
            else actions.add(action(s, pt));
        }
        JsonObject data = new JsonObject();
        data.addProperty("condOper", scene.has("oper") ? str(scene, "oper") : "and");
        data.add("actions", actions);
        data.add("conditions", conditions);
        JsonObject out = new JsonObject();
        out.add("aliases", scene.has("aliases") ? scene.get("aliases") : new JsonArray());
        out.add("data", data);
        return out;
    }

    /** 条件点用 "="（"dev/prop=v"、"dev/prop+=a-=b"、timer/period），动作点用 ":" 或是情景 id */
    private static boolean isCondition(String pt) {
        return pt.contains("=") && !pt.contains(":");
    }

    private static JsonObject condition(CloudServer s, String pt) {
        String device = pt.substring(0, pt.indexOf('/'));
        String rest = pt.substring(pt.indexOf('/') + 1);
        String prop = rest.substring(0, rest.indexOf('=')).replace("+", "");
        String value = rest.substring(rest.indexOf('=') + 1);
        JsonObject c = new JsonObject();
        c.addProperty("point", pt);
        c.addProperty("device", device);
        c.addProperty("condition", prop);
        c.addProperty("value", value);
        c.addProperty("type", device);
        if (device.equals("timer")) {
            String[] v = value.split(",");
            String hhmm = v[v.length - 1].substring(v[v.length - 1].length() - 4);
            c.addProperty("deviceName", "定时器");
            c.addProperty("conditionName", v.length > 1 && !v[0].equals("0") ? "重复:" + days(Integer.parseInt(v[0])) + " 时间" : "时间");
            c.addProperty("valueName", hhmm.substring(0, 2) + ":" + hhmm.substring(2));
        } else if (device.equals("period")) {
            String[] v = value.split(",");
            int start = Integer.parseInt(v[1]), end = (start + Integer.parseInt(v[2])) % 24;
            c.addProperty("deviceName", "有效时间段");
            c.addProperty("conditionName", "重复");
            c.addProperty("valueName", String.format("%s时间:%s", days(Integer.parseInt(v[0])),
                    v[2].equals("24") ? "全天" : String.format("%02d:00-%02d:00", start, end)));
        } else {
            JsonObject item = deviceItem(s, device, prop);
            c.addProperty("type", str(item, "deviceType"));
            c.addProperty("itemId", str(item, "_id"));
            c.addProperty("hostId", str(item, "host"));
            c.addProperty("deviceName", localName(item.get("name")));
            c.addProperty("conditionName", localName(propName(item, prop)));
            if (rest.contains("+=")) {
                String[] range = value.split("-=");
                c.addProperty("from", Integer.parseInt(range[0]) / 100);
                c.addProperty("to", Integer.parseInt(range[1]) / 100);
                c.addProperty("value", c.get("from").getAsInt() + "," + c.get("to").getAsInt());
                c.addProperty("valueName", c.get("from").getAsInt() + "-" + c.get("to").getAsInt());
            } else {
                c.addProperty("valueName", valueName(item, value));
            }
        }
        return c;
    }

    private static JsonObject action(CloudServer s, String pt) {
        JsonObject a = new JsonObject();
        a.addProperty("point", pt);
        if (!pt.contains("/")) {
            // 情景：手动情景 "<sceneId>"，自动情景 "<sceneId>#enable|disable"
            String sceneId = pt.split("#")[0];
            JsonObject item = null;
            for (JsonObject i : s.items.values()) if (sceneId.equals(str(i, "scene"))) item = i;
            a.addProperty("device", sceneId);
            a.addProperty("itemId", item == null ? null : str(item, "_id"));
            a.addProperty("deviceName", item == null ? sceneId : localName(item.get("name")));
            a.addProperty("type", pt.contains("#") ? "trigger" : "manual");
            a.addProperty("action", pt.contains("#") ? "trigger" : "run");
            a.addProperty("actionName", "动作");
            a.addProperty("value", pt.contains("#") ? pt.split("#")[1] : "run");
            a.addProperty("valueName", pt.endsWith("#disable") ? "停用" : pt.contains("#") ? "启用" : "执行");
            return a;
        }
        String device = pt.substring(0, pt.indexOf('/'));
        String prop = pt.substring(pt.indexOf('/') + 1, pt.indexOf(':'));
        String value = pt.substring(pt.indexOf(':') + 1);
        a.addProperty("device", device);
        a.addProperty("action", prop);
        a.addProperty("value", value);
        switch (device) {
            case "delay":
                int secs = Integer.parseInt(value);
                a.addProperty("type", "delay");
                a.addProperty("deviceName", "延时");
                a.addProperty("actionName", "延时");
                a.addProperty("valueName", String.format("%02d分%02d秒", secs / 60, secs % 60));
                return a;
            case "push":
            case "tts":
                JsonObject t = s.templates.get(value);
                a.addProperty("type", device);
                a.addProperty("actionName", device.equals("push") ? "推送" : "语音播报");
                if (device.equals("push")) {
                    a.addProperty("deviceName", "消息推送");
                    a.addProperty("valueName", str(t, "content"));
                } else {
                    JsonObject speaker = deviceItem(s, str(t, "device"), null);
                    a.addProperty("device", str(t, "device"));
                    a.addProperty("itemId", str(speaker, "_id"));
                    a.addProperty("deviceName", localName(speaker.get("name")));
                    a.addProperty("push", t.get("push").getAsBoolean());
                    a.addProperty("valueName", str(t, "content") + (t.get("push").getAsBoolean() ? " (同时推送)" : ""));
                }
                return a;
        }
        JsonObject item = deviceItem(s, device, prop);
        a.addProperty("type", str(item, "deviceType"));
        a.addProperty("itemId", str(item, "_id"));
        a.addProperty("hostId", str(item, "host"));
        a.addProperty("deviceName", localName(item.get("name")));
        a.addProperty("actionName", localName(propName(item, prop)));
        a.addProperty("valueName", valueName(item, value));
        return a;
    }

    /** 设备中管这个 prop 的 item（没有时取第一个） */
    private static JsonObject deviceItem(CloudServer s, String deviceId, String prop) {
        List<JsonObject> items = DeviceRoutes.deviceItems(s, deviceId);
        if (items.isEmpty()) throw new CloudServer.Fail("1040");
        for (JsonObject i : items) if (prop != null && prop.equals(str(i, "prop"))) return i;
        return items.get(0);
    }

    private static String valueName(JsonObject item, String value) {
        JsonObject values = item.has("values") ? item.getAsJsonObject("values") : new JsonObject();
        return values.has(value) ? localName(values.getAsJsonObject(value).get("name")) : value;
    }

    private static String localName(JsonElement name) {
        return name == null || !name.isJsonObject() ? null : str(name.getAsJsonObject(), "zh");
    }

    /** 星期掩码（周一=1 … 周日=64）→ "每天" / "周一 周三" / "永不" */
    private static String days(int mask) {
        if (mask == 127) return "每天";
        if (mask == 0) return "永不";
        String[] names = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 7; i++) if ((mask & 1 << i) != 0) b.append(b.length() > 0 ? " " : "").append(names[i]);
        return b.toString();
    }
}
