// Stand-in endpoints of the cloud server for the device screens: one device, lock users, property history.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设备详情页的接口：device、upsertLockUser、removeLockUser、propertyHistory。
 * 属性历史由主机替身每次发布设备的新值时记下（{@link #record}），描述按设备类型和属性算出。
 */
final class DeviceRoutes {

    /** 传感器 state：类型 → {"0" 时, 其它值时}，与各传感器界面的文字一致 */
    private static final Map<String, String[]> STATES = new HashMap<>();

    static {
        STATES.put("door-sensor", new String[]{"门窗被关闭", "门窗被开启"});
        STATES.put("motion-sensor", new String[]{"当前无人", "有人经过"});
        STATES.put("water-sensor", new String[]{"水浸状态正常", "水浸状态异常"});
        STATES.put("gas-sensor", new String[]{"气体状态正常", "气体状态异常"});
        STATES.put("co-sensor", new String[]{"一氧化碳状态正常", "一氧化碳状态异常"});
        STATES.put("smoke-sensor", new String[]{"烟雾状态正常", "烟雾状态异常"});
    }

    private DeviceRoutes() {
    }

    static void register(CloudServer s) {
        s.routes.put("device", p -> {
            JsonObject item = s.items.get(p.get("itemId"));
            if (item == null) throw new CloudServer.Fail("1040");   // 没有这个设备
            return item;
        });
        s.routes.put("upsertLockUser", p -> {
            JsonObject name = CloudServer.obj(p.containsKey("lang") ? p.get("lang") : "zh", p.get("lockUserName"));
            for (JsonObject item : deviceItems(s, p.get("deviceId"))) {
                JsonObject user = null;
                for (JsonElement u : users(item)) if (p.get("lockUserId").equals(CloudServer.str(u.getAsJsonObject(), "id"))) user = u.getAsJsonObject();
                if (user == null) {
                    user = CloudServer.obj("id", p.get("lockUserId"));
                    users(item).add(user);
                }
                user.add("name", name.deepCopy());
            }
            return new JsonObject();
        });
        s.routes.put("removeLockUser", p -> {
            for (JsonObject item : deviceItems(s, p.get("deviceId"))) {
                JsonArray users = users(item);
                for (int i = users.size() - 1; i >= 0; i--) {
                    if (p.get("lockUserId").equals(CloudServer.str(users.get(i).getAsJsonObject(), "id"))) users.remove(i);
                }
            }
            return new JsonObject();
        });
        s.routes.put("propertyHistory", p -> {
            int count = Integer.parseInt(p.get("count"));
            long startTime = p.containsKey("startTime") ? Long.parseLong(p.get("startTime")) : 0;
            // 新的在前；从上一页最后一条 (startTime, startId) 之后接着取 count 条
            JsonArray out = new JsonArray();
            for (int i = s.history.size() - 1; i >= 0 && out.size() < count; i--) {
                JsonObject h = s.history.get(i);
                if (!p.get("deviceId").equals(CloudServer.str(h, "device"))) continue;
                long when = h.get("whenMs").getAsLong();
                if (startTime == 0 || when < startTime
                        || when == startTime && CloudServer.str(h, "_id").compareTo(p.get("startId")) < 0) out.add(h);
            }
            return out;
        });
    }

    /** 记下设备发布的新值，每个属性一条；门铃另存响铃时间 doorbellTime（毫秒），门锁页据此续上开锁窗口 */
    static void record(CloudServer s, String deviceId, JsonObject pvs) {
        List<JsonObject> items = deviceItems(s, deviceId);
        if (items.isEmpty()) return;
        long now = System.currentTimeMillis();
        for (Map.Entry<String, JsonElement> pv : pvs.entrySet()) {
            String value = pv.getValue().isJsonPrimitive() ? pv.getValue().getAsString() : pv.getValue().toString();
            if (pv.getKey().equals("doorbell") && value.equals("1")) {
                for (JsonObject item : items) props(item).addProperty("doorbellTime", String.valueOf(now));
            }
            JsonObject h = new JsonObject();
            h.addProperty("_id", s.newId());
            h.addProperty("device", deviceId);
            h.addProperty("desc", desc(items.get(0), pv.getKey(), value));
            h.addProperty("whenMs", now);
            s.history.add(h);
        }
    }

    static String desc(JsonObject item, String prop, String value) {
        boolean normal = value.equals("0");
        String[] states = STATES.get(CloudServer.str(item, "deviceType"));
        switch (prop) {
            case "state":
                if (states != null) return states[normal ? 0 : 1];
                break;
            case "battery":
            case "battery-alarm":
                return normal ? "电池: 正常" : "电池: 异常";
            case "tamper":
                return normal ? "防拆: 正常" : "防拆: 异常";
            case "lock":
                return value.equals("1") ? "已开锁" : "已关锁";
            case "doorbell":
                if (value.equals("1")) return "门铃响了";
                break;
            case "unlock":
                for (JsonElement u : users(item)) {
                    JsonObject user = u.getAsJsonObject();
                    if (value.equals(CloudServer.str(user, "id")) && user.has("name")) {
                        return CloudServer.str(user.getAsJsonObject("name"), "zh") + "开锁";
                    }
                }
                return "用户" + value + "开锁";
            case "temp":
                return String.format("温度 %.1f℃", Float.parseFloat(value) / 100);
            case "humidity":
                return String.format("湿度 %.1f%%", Float.parseFloat(value) / 100);
        }
        return prop + ": " + value;
    }

    static List<JsonObject> deviceItems(CloudServer s, String deviceId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject i : s.items.values()) if (deviceId != null && deviceId.equals(CloudServer.str(i, "device"))) out.add(i);
        return out;
    }

    private static JsonArray users(JsonObject item) {
        if (!item.has("users")) item.add("users", new JsonArray());
        return item.getAsJsonArray("users");
    }

    private static JsonObject props(JsonObject item) {
        if (!item.has("props")) item.add("props", new JsonObject());
        return item.getAsJsonObject("props");
    }
}
