// Stand-in for the vendor's cloud REST server (a server that commands other machines): editing the house — items, columns, zones.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubs.server.CloudServer.name;
import static stubs.server.CloudServer.str;

/**
 * 编辑房屋：条目（改名、删除、移动、隐藏、排序）、栏目、区域。顺序就是各 Map 的插入顺序；
 * 每个区域有一个常用栏目（common）；不指定栏目放入区域时放进该区域的常用栏目。
 */
public final class HouseEditRoutes {

    private HouseEditRoutes() {
    }

    static void register(CloudServer s) {
        // ---------------------------------------------------------------- 条目
        s.routes.put("setItem", p -> {
            JsonObject item = get(s.items, p.get("itemId"));
            if (p.containsKey("viewed")) item.addProperty("new", false);
            if (p.containsKey("itemName")) {
                item.add("name", rename(item, p));
                // 主机改名时，依附它的条目的 hostName 一起改
                if ("talteria-host".equals(str(item, "deviceType"))) {
                    for (JsonObject i : s.items.values()) {
                        if (str(item, "device").equals(str(i, "host")) && i != item) i.add("hostName", item.get("name").deepCopy());
                    }
                }
            }
            return new JsonObject();
        });
        s.routes.put("setItems", p -> {
            for (String id : ids(p.get("itemIds"))) get(s.items, id).addProperty("hidden", "1".equals(p.get("hidden")));
            return new JsonObject();
        });
        s.routes.put("removeItems", p -> {
            for (String id : ids(p.get("itemIds"))) {
                JsonObject item = s.items.remove(id);
                if (item == null) continue;
                // 主机、红外控制器、中央空调控制器删除后，依附它们的条目也删除
                String key = dependKey(str(item, "deviceType"));
                if (key != null) s.items.values().removeIf(i -> str(item, "device").equals(str(i, key)));
            }
            return new JsonObject();
        });
        s.routes.put("moveItemsToCommon", p -> {
            for (String id : ids(p.get("itemIds"))) {
                JsonObject item = get(s.items, id);
                putInColumn(s, item, common(s, str(item, "zone")));
            }
            return new JsonObject();
        });
        s.routes.put("moveItems", p -> {
            JsonObject to = target(s, p.get("toZoneId"), p.get("toColumnId"));
            for (String id : ids(p.get("itemIds"))) putInColumn(s, get(s.items, id), to);
            return new JsonObject();
        });
        s.routes.put("reorderItems", p -> {
            // 放到 toItemId 之前（进入它的栏目），或放到 toColumnId 栏目的最后
            JsonObject item = get(s.items, p.get("fromItemId"));
            if (p.get("toItemId") != null) {
                JsonObject before = get(s.items, p.get("toItemId"));
                item.addProperty("column", str(before, "column"));
                item.addProperty("zone", str(before, "zone"));
                place(s.items, p.get("fromItemId"), p.get("toItemId"));
            } else {
                putInColumn(s, item, get(s.columns, p.get("toColumnId")));
            }
            return new JsonObject();
        });

        // ---------------------------------------------------------------- 栏目
        s.routes.put("newColumn", p -> {
            JsonObject zone = get(s.zones, p.get("zoneId"));
            checkColumnName(s, str(zone, "_id"), p, null);
            return s.newColumn(str(zone, "_id"), rename(null, p), false);
        });
        s.routes.put("setColumn", p -> {
            JsonObject column = get(s.columns, p.get("columnId"));
            if (common(column)) throw new CloudServer.Fail("1031");
            checkColumnName(s, str(column, "zone"), p, column);
            column.add("name", rename(column, p));
            return new JsonObject();
        });
        s.routes.put("removeColumns", p -> {
            List<String> ids = ids(p.get("columnIds"));
            for (String id : ids) {
                JsonObject column = get(s.columns, id);
                if (common(column)) throw new CloudServer.Fail("1038");
                if (!itemsOf(s, id).isEmpty()) throw new CloudServer.Fail("1016", "column", column.get("name"));
            }
            for (String id : ids) s.columns.remove(id);
            return new JsonObject();
        });
        s.routes.put("reorderColumns", p -> {
            JsonObject column = get(s.columns, p.get("fromColumnId"));
            String to = p.get("toColumnId");
            if (common(column) || to != null && common(get(s.columns, to))) throw new CloudServer.Fail("1032");
            place(s.columns, p.get("fromColumnId"), to);
            return new JsonObject();
        });
        s.routes.put("moveColumns", p -> {
            String toColumn = p.get("toColumnId");
            String toZone = toColumn != null ? str(get(s.columns, toColumn), "zone") : str(get(s.zones, p.get("toZoneId")), "_id");
            for (String id : ids(p.get("fromColumnIds"))) {
                JsonObject column = get(s.columns, id);
                if (id.equals(toColumn)) continue;
                if (toColumn != null || common(column)) {
                    // 并入目标栏目（常用栏目只搬走其中的条目，栏目本身留在原区域）
                    JsonObject into = toColumn != null ? s.columns.get(toColumn) : common(s, toZone);
                    for (JsonObject i : itemsOf(s, id)) putInColumn(s, i, into);
                    if (!common(column)) s.columns.remove(id);
                } else {
                    column.addProperty("zone", toZone);
                    for (JsonObject i : itemsOf(s, id)) i.addProperty("zone", toZone);
                    s.columns.put(id, s.columns.remove(id));
                }
            }
            return new JsonObject();
        });

        // ---------------------------------------------------------------- 区域
        s.routes.put("zones", wrap(s.routes.get("zones"), p -> {
            // 分享用：{zoneIds, getAllItems}，回答所选区域连同栏目和条目
            JsonArray out = new JsonArray();
            for (String id : ids(p.get("zoneIds"))) out.add(zoneWithItems(s, get(s.zones, id)));
            return out;
        }));
        s.routes.put("newZone", p -> {
            String owner = CloudServer.id(s.account(null, p.get("userId")));
            checkZoneName(s, owner, p, null);
            boolean isDefault = "1".equals(p.get("isDefault")) || s.zonesOf(owner).isEmpty();
            if (isDefault) for (JsonObject z : s.zonesOf(owner)) z.addProperty("isDefault", false);
            return s.newZone(owner, rename(null, p), p.get("image"), isDefault);
        });
        s.routes.put("setZone", p -> {
            JsonObject zone = get(s.zones, p.get("zoneId"));
            if ("true".equals(p.get("isDefault"))) {
                for (JsonObject z : s.zonesOf(str(zone, "owner"))) z.addProperty("isDefault", z == zone);
            }
            if (p.containsKey("zoneName")) {
                checkZoneName(s, str(zone, "owner"), p, zone);
                zone.add("name", rename(zone, p));
            }
            if (p.containsKey("image")) zone.addProperty("image", p.get("image"));
            return new JsonObject();
        });
        s.routes.put("removeZones", p -> {
            List<String> ids = ids(p.get("zoneIds"));
            for (String id : ids) {
                JsonObject zone = get(s.zones, id);
                if (zone.get("isDefault").getAsBoolean()) throw new CloudServer.Fail("1011", "zone", zone.get("name"));
                for (JsonObject i : s.items.values()) {
                    if (id.equals(str(i, "zone"))) throw new CloudServer.Fail("1015", "zone", zone.get("name"));
                }
            }
            for (String id : ids) {
                s.zones.remove(id);
                s.columns.values().removeIf(c -> id.equals(str(c, "zone")));
            }
            return new JsonObject();
        });
        s.routes.put("reorderZones", p -> {
            get(s.zones, p.get("fromZoneId"));
            place(s.zones, p.get("fromZoneId"), p.get("toZoneId"));
            return new JsonObject();
        });
        s.routes.put("recommendedZones", p -> {
            JsonArray out = new JsonArray();
            for (String[] n : RECOMMENDED) out.add("en".equals(p.get("lang")) ? n[1] : "jp".equals(p.get("lang")) ? n[2] : n[0]);
            return out;
        });
        s.routes.put("moveZones", p -> {
            // 区域的内容并入另一区域（栏目搬过去，常用栏目的条目进目标的常用栏目）或某个栏目；原区域留下，只剩空的常用栏目
            String toColumn = p.get("toColumnId");
            String toZone = toColumn != null ? str(get(s.columns, toColumn), "zone") : str(get(s.zones, p.get("toZoneId")), "_id");
            List<String> ids = ids(p.get("fromZoneIds"));
            ids.remove(toZone);
            for (String id : ids) get(s.zones, id);
            for (String id : ids) {
                for (JsonObject c : new ArrayList<>(s.columns.values())) {
                    if (!id.equals(str(c, "zone"))) continue;
                    if (toColumn != null || common(c)) {
                        JsonObject into = toColumn != null ? s.columns.get(toColumn) : common(s, toZone);
                        for (JsonObject i : itemsOf(s, str(c, "_id"))) putInColumn(s, i, into);
                        if (!common(c)) s.columns.remove(str(c, "_id"));
                    } else {
                        c.addProperty("zone", toZone);
                        for (JsonObject i : itemsOf(s, str(c, "_id"))) i.addProperty("zone", toZone);
                        s.columns.put(str(c, "_id"), s.columns.remove(str(c, "_id")));
                    }
                }
            }
            return new JsonObject();
        });
    }

    private static final String[][] RECOMMENDED = {
            {"客厅", "Living Room", "リビング"}, {"主卧", "Master Bedroom", "主寝室"}, {"次卧", "Bedroom", "寝室"},
            {"厨房", "Kitchen", "キッチン"}, {"餐厅", "Dining Room", "ダイニング"}, {"书房", "Study", "書斎"},
            {"卫生间", "Bathroom", "浴室"}, {"阳台", "Balcony", "バルコニー"}};

    // ---------------------------------------------------------------- 测试读替身现在存的房屋

    /** 帐号的区域（副本，按顺序） */
    public static List<JsonObject> zones(CloudServer s, String owner) {
        synchronized (s) {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject z : s.zonesOf(owner)) out.add(z.deepCopy());
            return out;
        }
    }

    /** 区域的栏目（副本，按顺序，各带 items） */
    public static List<JsonObject> columns(CloudServer s, String zoneId) {
        synchronized (s) {
            List<JsonObject> out = new ArrayList<>();
            JsonObject zone = s.zones.get(zoneId);
            if (zone != null) for (com.google.gson.JsonElement c : zoneWithItems(s, zone).getAsJsonArray("columns")) out.add(c.getAsJsonObject());
            return out;
        }
    }

    // ---------------------------------------------------------------- 工具

    /** 区域连同栏目和条目（条目带上区域名、栏目名） */
    static JsonObject zoneWithItems(CloudServer s, JsonObject zone) {
        JsonObject z = zone.deepCopy();
        JsonArray columns = new JsonArray();
        for (JsonObject c : s.columns.values()) {
            if (!str(zone, "_id").equals(str(c, "zone"))) continue;
            JsonObject col = c.deepCopy();
            JsonArray items = new JsonArray();
            for (JsonObject i : itemsOf(s, str(c, "_id"))) items.add(i.deepCopy());
            col.add("items", items);
            columns.add(col);
        }
        z.add("columns", columns);
        return z;
    }

    /** 前一个回答 zones 的路由只在没有 zoneIds 时用 */
    private static java.util.function.Function<Map<String, String>, Object> wrap(
            java.util.function.Function<Map<String, String>, Object> list,
            java.util.function.Function<Map<String, String>, Object> byIds) {
        return p -> p.containsKey("zoneIds") || list == null ? byIds.apply(p) : list.apply(p);
    }

    static List<JsonObject> itemsOf(CloudServer s, String columnId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject i : s.items.values()) if (columnId.equals(str(i, "column"))) out.add(i);
        return out;
    }

    /** 区域的常用栏目 */
    static JsonObject common(CloudServer s, String zoneId) {
        for (JsonObject c : s.columns.values()) if (zoneId.equals(str(c, "zone")) && common(c)) return c;
        throw new CloudServer.Fail("404");
    }

    private static boolean common(JsonObject column) {
        return column.has("common") && column.get("common").getAsBoolean();
    }

    /** toColumnId 为目标栏目；只有 toZoneId 时为该区域的常用栏目 */
    private static JsonObject target(CloudServer s, String toZoneId, String toColumnId) {
        return toColumnId != null ? get(s.columns, toColumnId) : common(s, str(get(s.zones, toZoneId), "_id"));
    }

    /** 放到栏目的最后 */
    private static void putInColumn(CloudServer s, JsonObject item, JsonObject column) {
        item.addProperty("column", str(column, "_id"));
        item.addProperty("zone", str(column, "zone"));
        String id = str(item, "_id");
        s.items.put(id, s.items.remove(id));
    }

    /** key 移到 beforeKey 之前；beforeKey 为 null 时移到最后 */
    private static void place(Map<String, JsonObject> map, String key, String beforeKey) {
        if (key.equals(beforeKey)) return;
        JsonObject moved = map.get(key);
        Map<String, JsonObject> copy = new LinkedHashMap<>(map);
        map.clear();
        for (Map.Entry<String, JsonObject> e : copy.entrySet()) {
            if (e.getKey().equals(beforeKey)) map.put(key, moved);
            if (!e.getKey().equals(key)) map.put(e.getKey(), e.getValue());
        }
        if (!map.containsKey(key)) map.put(key, moved);
    }

    /** 依附关系：主机 → host，红外控制器 → ir-controller，中央空调控制器 → controller */
    private static String dependKey(String deviceType) {
        if ("talteria-host".equals(deviceType)) return "host";
        if ("ir-controller".equals(deviceType)) return "ir-controller";
        if ("cac-controller".equals(deviceType)) return "controller";
        return null;
    }

    /** 改 obj 名字中 lang 那一种语言；obj 为 null（新建）时各语言都用这个名字 */
    private static JsonObject rename(JsonObject obj, Map<String, String> p) {
        String value = p.containsKey("itemName") ? p.get("itemName") : p.containsKey("columnName") ? p.get("columnName") : p.get("zoneName");
        JsonObject n = obj != null && obj.has("name") ? obj.getAsJsonObject("name").deepCopy() : name(value, value, value);
        n.addProperty(p.get("lang"), value);
        return n;
    }

    private static void checkColumnName(CloudServer s, String zoneId, Map<String, String> p, JsonObject self) {
        for (JsonObject c : s.columns.values()) {
            if (c != self && zoneId.equals(str(c, "zone")) && p.get("columnName").equals(str(c.getAsJsonObject("name"), p.get("lang")))) {
                throw new CloudServer.Fail("1010");
            }
        }
    }

    private static void checkZoneName(CloudServer s, String owner, Map<String, String> p, JsonObject self) {
        for (JsonObject z : s.zonesOf(owner)) {
            if (z != self && p.get("zoneName").equals(str(z.getAsJsonObject("name"), p.get("lang")))) throw new CloudServer.Fail("1008");
        }
    }

    private static JsonObject get(Map<String, JsonObject> map, String id) {
        JsonObject o = id == null ? null : map.get(id);
        if (o == null) throw new CloudServer.Fail("404");
        return o;
    }

    /** 表单里的 JSON 数组 ["a","b"] */
    static List<String> ids(String json) {
        List<String> out = new ArrayList<>();
        if (json != null) for (com.google.gson.JsonElement e : JsonParser.parseString(json).getAsJsonArray()) out.add(e.getAsString());
        return out;
    }
}
