// Stand-in for the vendor's cloud REST server (a server that commands other machines): the home screen — zones, columns, shared houses, weather.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static stubs.server.CloudServer.str;
import static stubs.server.HouseEditRoutes.ids;
import static stubs.server.HouseEditRoutes.itemsOf;

/**
 * 首页：区域、栏目（带条目）、分享给我的房屋（shares 里每条 {_id, owner=分享者, receiver, item, new}）、
 * 把分享的条目/栏目/区域复制到自己的房屋、天气（weather.json：城市 → 天气，没有时 1037）。
 * 公开的静态方法供测试给替身一套房屋。
 */
public final class HomeRoutes {

    private HomeRoutes() {
    }

    static void register(CloudServer s) {
        s.routes.put("zones", p -> {
            JsonArray out = new JsonArray();
            for (JsonObject z : s.zonesOf(str(s.account(null, p.get("userId")), "accountid"))) {
                JsonObject zone = z.deepCopy();
                if ("1".equals(p.get("getAllColumns"))) {
                    JsonArray columns = new JsonArray();
                    for (JsonObject c : columnsOf(s, str(z, "_id"))) columns.add(c.deepCopy());
                    zone.add("columns", columns);
                }
                out.add(zone);
            }
            return out;
        });
        s.routes.put("columns", p -> {
            JsonArray out = new JsonArray();
            for (JsonObject c : columnsOf(s, p.get("zoneId"))) {
                JsonObject column = c.deepCopy();
                JsonArray items = new JsonArray();
                if ("1".equals(p.get("getItems"))) for (JsonObject i : itemsOf(s, str(c, "_id"))) items.add(i.deepCopy());
                column.add("items", items);
                out.add(column);
            }
            return out;
        });
        // 天气：同目录 weather.json 里 province.json 每个城市一条（Weather 的 JSON）
        JsonObject cities = JsonParser.parseReader(new InputStreamReader(
                HomeRoutes.class.getResourceAsStream("weather.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (String city : cities.keySet()) s.weather.put(city, cities.getAsJsonObject(city));
        s.routes.put("weather", p -> {
            JsonObject w = s.weather.get(p.get("city"));
            if (w == null) throw new CloudServer.Fail("1037");
            return w;
        });

        // ---------------------------------------------------------------- 分享给我的房屋
        s.routes.put("sharers", p -> {
            String me = p.get("userId");
            List<String> seen = new ArrayList<>();
            JsonArray out = new JsonArray();
            for (JsonObject sh : s.shares.values()) {
                String owner = str(sh, "owner");
                if (!me.equals(str(sh, "receiver")) || seen.contains(owner) || !s.accounts.containsKey(owner)) continue;
                seen.add(owner);
                JsonObject a = s.accounts.get(owner);
                JsonObject sharer = CloudServer.obj("sharer", owner);
                sharer.add("name", CloudServer.name(str(a, "accountName"), str(a, "accountName"), str(a, "accountName")));
                sharer.addProperty("avatar", str(a, "avatar"));
                sharer.addProperty("primary", false);
                out.add(sharer);
            }
            return out;
        });
        s.routes.put("sharedZones", p -> {
            JsonArray out = new JsonArray();
            for (JsonObject z : s.zonesOf(p.get("sharerId"))) {
                if (!sharedIn(s, p.get("userId"), str(z, "_id"), null).isEmpty()) out.add(z.deepCopy());
            }
            return out;
        });
        s.routes.put("sharedColumns", p -> {
            JsonArray out = new JsonArray();
            for (JsonObject c : columnsOf(s, p.get("zoneId"))) {
                List<JsonObject> shared = sharedIn(s, p.get("userId"), null, str(c, "_id"));
                if (shared.isEmpty()) continue;
                JsonObject column = c.deepCopy();
                JsonArray items = new JsonArray();
                for (JsonObject i : shared) items.add(i);
                column.add("items", items);
                out.add(column);
            }
            return out;
        });
        s.routes.put("setSharedItem", p -> {
            for (JsonObject sh : s.shares.values()) {
                if (p.get("userId").equals(str(sh, "receiver")) && p.get("itemId").equals(str(sh, "item"))) sh.addProperty("new", false);
            }
            return new JsonObject();
        });

        // ---------------------------------------------------------------- 复制到自己的房屋（复制的是分享给目标房屋主人的条目）
        s.routes.put("copyItems", p -> {
            JsonObject to = target(s, p.get("toZoneId"), p.get("toColumnId"));
            for (String id : ids(p.get("fromItemIds"))) copy(s, s.items.get(id), to);
            return new JsonObject();
        });
        s.routes.put("copyColumns", p -> {
            for (String id : ids(p.get("fromColumnIds"))) copyColumn(s, s.columns.get(id), p.get("toZoneId"), p.get("toColumnId"));
            return new JsonObject();
        });
        s.routes.put("copyZones", p -> {
            for (String id : ids(p.get("fromZoneIds"))) {
                JsonObject from = s.zones.get(id);
                String toZone = p.get("toZoneId");
                if (toZone == null && p.get("toColumnId") == null) {
                    // 全部复制：为每个区域建一个同名区域
                    toZone = str(s.newZone(p.get("userId"), from.getAsJsonObject("name").deepCopy(), str(from, "image"), false), "_id");
                }
                for (JsonObject c : columnsOf(s, id)) copyColumn(s, c, toZone, p.get("toColumnId"));
            }
            return new JsonObject();
        });
    }

    private static List<JsonObject> columnsOf(CloudServer s, String zoneId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : s.columns.values()) if (zoneId.equals(str(c, "zone"))) out.add(c);
        return out;
    }

    /** 分享给 receiver 的条目（副本，new 取自分享记录），限定在区域或栏目里 */
    private static List<JsonObject> sharedIn(CloudServer s, String receiver, String zoneId, String columnId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject sh : s.shares.values()) {
            JsonObject i = s.items.get(str(sh, "item"));
            if (i == null || !receiver.equals(str(sh, "receiver"))) continue;
            if (zoneId != null && !zoneId.equals(str(i, "zone")) || columnId != null && !columnId.equals(str(i, "column"))) continue;
            JsonObject copy = i.deepCopy();
            copy.add("new", sh.get("new"));
            out.add(copy);
        }
        return out;
    }

    private static JsonObject target(CloudServer s, String toZoneId, String toColumnId) {
        return toColumnId != null ? s.columns.get(toColumnId) : HouseEditRoutes.common(s, toZoneId);
    }

    /** 栏目复制：toColumnId 时条目并入该栏目；否则在 toZoneId 建同名栏目（常用栏目的条目进目标的常用栏目） */
    private static void copyColumn(CloudServer s, JsonObject from, String toZoneId, String toColumnId) {
        String zoneId = toZoneId != null ? toZoneId : str(s.columns.get(toColumnId), "zone");
        JsonObject to = toColumnId != null || from.get("common").getAsBoolean() ? target(s, zoneId, toColumnId) : null;
        for (JsonObject i : sharedIn(s, str(s.zones.get(zoneId), "owner"), null, str(from, "_id"))) {
            if (to == null) to = s.newColumn(zoneId, from.getAsJsonObject("name").deepCopy(), false);
            copy(s, s.items.get(str(i, "_id")), to);
        }
    }

    /** 条目复制到栏目：新 id，主人为栏目所在区域的主人，originItem 记下原条目 */
    private static void copy(CloudServer s, JsonObject from, JsonObject column) {
        JsonObject i = from.deepCopy();
        i.addProperty("_id", s.newId());
        i.addProperty("owner", str(s.zones.get(str(column, "zone")), "owner"));
        i.addProperty("column", str(column, "_id"));
        i.addProperty("zone", str(column, "zone"));
        i.addProperty("originItem", str(from, "_id"));
        i.addProperty("new", true);
        s.items.put(str(i, "_id"), i);
    }

    // ---------------------------------------------------------------- 测试给替身的房屋

    /** 帐号的默认区域 */
    public static String defaultZone(CloudServer s, String owner) {
        synchronized (s) {
            for (JsonObject z : s.zonesOf(owner)) if (z.get("isDefault").getAsBoolean()) return str(z, "_id");
            return null;
        }
    }

    /** 新区域（带常用栏目），返回 id */
    public static String zone(CloudServer s, String owner, String name) {
        synchronized (s) {
            return str(s.newZone(owner, CloudServer.name(name, name, name), "example_zone_02.jpg", false), "_id");
        }
    }

    /** 区域里的栏目：name 为 null 时是常用栏目，否则新建一个，返回 id */
    public static String column(CloudServer s, String zoneId, String name) {
        synchronized (s) {
            if (name == null) return str(HouseEditRoutes.common(s, zoneId), "_id");
            return str(s.newColumn(zoneId, CloudServer.name(name, name, name), false), "_id");
        }
    }

    /** 栏目里的条目（Item 的 JSON），返回 id */
    public static String item(CloudServer s, String columnId, String json) {
        synchronized (s) {
            JsonObject i = JsonParser.parseString(json).getAsJsonObject();
            JsonObject column = s.columns.get(columnId);
            i.addProperty("_id", s.newId());
            i.addProperty("column", columnId);
            i.addProperty("zone", str(column, "zone"));
            i.addProperty("owner", str(column, "owner"));
            s.items.put(str(i, "_id"), i);
            return str(i, "_id");
        }
    }

    /** 替身现在存的条目（副本），没有时为 null */
    public static JsonObject stored(CloudServer s, String itemId) {
        synchronized (s) {
            JsonObject i = s.items.get(itemId);
            return i == null ? null : i.deepCopy();
        }
    }

    /** 某帐号的全部条目（副本） */
    public static List<JsonObject> itemsOfOwner(CloudServer s, String owner) {
        synchronized (s) {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject i : s.items.values()) if (owner.equals(str(i, "owner"))) out.add(i.deepCopy());
            return out;
        }
    }

    /** 把条目分享给 receiver */
    public static void share(CloudServer s, String itemId, String receiver) {
        synchronized (s) {
            JsonObject sh = CloudServer.obj("_id", s.newId());
            sh.addProperty("owner", str(s.items.get(itemId), "owner"));
            sh.addProperty("receiver", receiver);
            sh.addProperty("item", itemId);
            sh.addProperty("when", System.currentTimeMillis());
            sh.addProperty("new", true);
            s.shares.put(str(sh, "_id"), sh);
        }
    }
}
