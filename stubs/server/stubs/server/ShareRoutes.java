// Stand-in endpoints of the cloud server for sharing items between accounts, and the message history the house's events leave.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 分享：shares 里每条记录 {"_id","owner":分享者,"receiver":接收者,"item":条目 id,"when":毫秒,"new":接收者还没看过}，
 * 分享者是条目的 owner（shareItems 不带 userId）。接收者一方的 sharers/sharedZones/sharedColumns 在 {@link HomeRoutes}。
 * 消息：主机替身执行情景的推送动作、设备上报告警时记一条（{@link #message}），messages 接口按帐号分页取。
 */
public final class ShareRoutes {

    private ShareRoutes() {
    }

    static void register(CloudServer s) {
        // ------------------------------------------------ 分享者一方
        s.routes.put("shareItems", p -> {
            String receiver = CloudServer.id(s.account(null, p.get("receiverId")));
            List<JsonObject> items = new ArrayList<>();
            for (String id : ids(p.get("itemIds"))) {
                JsonObject item = s.items.get(id);
                if (item == null) throw new CloudServer.Fail("1040");
                items.add(item);
            }
            for (JsonObject item : items) {
                String owner = CloudServer.str(item, "owner");
                if (find(s, owner, receiver, CloudServer.str(item, "_id")) != null) continue;
                JsonObject share = new JsonObject();
                share.addProperty("_id", s.newId());
                share.addProperty("owner", owner);
                share.addProperty("receiver", receiver);
                share.addProperty("item", CloudServer.str(item, "_id"));
                share.addProperty("when", System.currentTimeMillis());
                share.addProperty("new", true);
                s.shares.put(CloudServer.str(share, "_id"), share);
            }
            return new JsonObject();
        });
        s.routes.put("receivers", p -> {
            String owner = CloudServer.id(s.account(null, p.get("userId")));
            JsonArray out = new JsonArray();
            Set<String> receivers = new LinkedHashSet<>();
            for (JsonObject share : shares(s, owner, null)) receivers.add(CloudServer.str(share, "receiver"));
            for (String r : receivers) {
                JsonObject a = s.accounts.get(r);
                JsonObject o = CloudServer.obj("id", r);
                o.addProperty("receiver", r);
                o.add("name", accountName(a));
                o.addProperty("avatar", CloudServer.str(a, "avatar"));
                o.addProperty("itemCount", shares(s, owner, r).size());
                out.add(o);
            }
            return out;
        });
        s.routes.put("sharedItems", p -> {
            JsonArray out = new JsonArray();
            for (JsonObject share : shares(s, p.get("userId"), p.get("receiverId"))) {
                JsonObject o = CloudServer.obj("id", CloudServer.str(share, "item"));
                o.add("item", s.items.get(CloudServer.str(share, "item")));
                o.add("when", share.get("when"));
                out.add(o);
            }
            return out;
        });
        s.routes.put("revokeSharings", p -> {
            s.account(null, p.get("userId"));
            remove(s, p.get("userId"), p.get("receiverId"), ids(p.get("itemIds")));
            return new JsonObject();
        });

        // ------------------------------------------------ 接收者一方
        s.routes.put("sharedCameras", p -> {
            JsonArray out = new JsonArray();
            for (JsonElement i : sharedItems(s, p.get("userId"), p.get("sharerId"))) if (i.getAsJsonObject().has("camera")) out.add(i);
            return out;
        });
        s.routes.put("removeSharedItems", p -> {
            remove(s, p.get("sharerId"), p.get("userId"), ids(p.get("itemIds")));
            return new JsonObject();
        });
        s.routes.put("removeSharer", p -> {
            s.account(null, p.get("userId"));
            s.shares.values().removeAll(shares(s, p.get("sharerId"), p.get("userId")));
            return new JsonObject();
        });
    }

    /** 记一条消息：device 为 null 时是推送消息，scene 为执行的情景条目 */
    static void message(CloudServer s, String owner, JsonObject device, JsonObject scene, String content) {
        JsonObject m = new JsonObject();
        m.addProperty("_id", s.newId());
        m.addProperty("owner", owner);
        if (device != null) {
            m.addProperty("device", CloudServer.str(device, "device"));
            m.addProperty("deviceType", CloudServer.str(device, "deviceType"));
            m.add("deviceName", device.get("name"));
        }
        if (scene != null) {
            m.addProperty("scene", CloudServer.str(scene, "scene"));
            m.add("sceneName", scene.get("name"));
        }
        m.addProperty("content", content);
        m.addProperty("whenMs", System.currentTimeMillis());
        s.messages.add(m);
    }

    /** 情景执行到推送动作 push/msg:&lt;模板 id&gt;：按模板内容给情景的主人推一条 */
    static void push(CloudServer s, String sceneId, String templateId) {
        JsonObject t = s.templates.get(templateId);
        if (t == null) return;
        JsonObject scene = null;
        for (JsonObject i : s.items.values()) if (sceneId.equals(CloudServer.str(i, "scene"))) scene = i;
        message(s, CloudServer.str(t, "owner"), null, scene, CloudServer.str(t, "content"));
    }

    /** 设备自己上报新值（传感器触发等）：每个非 0 的值给设备的主人记一条告警 */
    static void report(CloudServer s, String deviceId, JsonObject pvs) {
        List<JsonObject> items = DeviceRoutes.deviceItems(s, deviceId);
        if (items.isEmpty()) return;
        for (java.util.Map.Entry<String, JsonElement> pv : pvs.entrySet()) {
            if (pv.getValue().getAsString().equals("0")) continue;
            message(s, CloudServer.str(items.get(0), "owner"), items.get(0), null, DeviceRoutes.desc(items.get(0), pv.getKey(), pv.getValue().getAsString()));
        }
    }

    // ------------------------------------------------ 测试给替身的分享

    /** owner 给出的、secs 秒后到期的体验分享，返回分享 id */
    public static String trial(CloudServer s, String owner, long secs) {
        synchronized (s) {
            JsonObject t = CloudServer.obj("id", s.newId());
            t.addProperty("owner", owner);
            t.addProperty("expires", System.currentTimeMillis() + secs * 1000);
            s.accountShares.put(CloudServer.str(t, "id"), t);
            return CloudServer.str(t, "id");
        }
    }

    /** 栏目里一个手动情景，执行时按模板推送 content，返回情景 id */
    public static String pushScene(CloudServer s, String columnId, String name, String content) {
        synchronized (s) {
            String id = s.newId().substring(10);
            String owner = CloudServer.str(s.columns.get(columnId), "owner");
            JsonObject t = CloudServer.obj("_id", s.newId());
            t.addProperty("type", "push");
            t.addProperty("owner", owner);
            t.addProperty("scene", id);
            t.addProperty("content", content);
            s.templates.put(CloudServer.str(t, "_id"), t);
            JsonObject scene = CloudServer.obj("id", id);
            scene.addProperty("owner", owner);
            scene.addProperty("host", "HOST1");
            scene.add("lns", JsonParser.parseString("[[\"0000000000000000/0:0\",\"push/msg:" + CloudServer.str(t, "_id") + "\"]]"));
            s.scenes.put(id, scene);
            HomeRoutes.item(s, columnId, "{name:{zh:'" + name + "'},scene:'" + id + "',sceneType:'manual',status:'enabled',host:'HOST1'}");
            return id;
        }
    }

    /** 体验分享还剩的毫秒数，没有这个分享时为 null */
    public static Long trialLeft(CloudServer s, String shareId) {
        synchronized (s) {
            JsonObject t = s.accountShares.get(shareId);
            return t == null ? null : t.get("expires").getAsLong() - System.currentTimeMillis();
        }
    }

    /** owner 现在分享给 receiver 的条目 id */
    public static List<String> sharedWith(CloudServer s, String owner, String receiver) {
        synchronized (s) {
            List<String> out = new ArrayList<>();
            for (JsonObject share : shares(s, owner, receiver)) out.add(CloudServer.str(share, "item"));
            return out;
        }
    }

    // ------------------------------------------------ 工具

    /** owner / receiver 为 null 时不限 */
    private static List<JsonObject> shares(CloudServer s, String owner, String receiver) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject share : s.shares.values()) {
            if ((owner == null || owner.equals(CloudServer.str(share, "owner")))
                    && (receiver == null || receiver.equals(CloudServer.str(share, "receiver")))
                    && s.items.containsKey(CloudServer.str(share, "item"))) {
                out.add(share);
            }
        }
        return out;
    }

    private static JsonObject find(CloudServer s, String owner, String receiver, String itemId) {
        for (JsonObject share : shares(s, owner, receiver)) if (CloudServer.str(share, "item").equals(itemId)) return share;
        return null;
    }

    private static void remove(CloudServer s, String owner, String receiver, List<String> itemIds) {
        for (String id : itemIds) {
            JsonObject share = find(s, owner, receiver, id);
            if (share != null) s.shares.remove(CloudServer.str(share, "_id"));
        }
    }

    /** 分享者分享给 receiver 的条目（副本，带 new） */
    private static JsonArray sharedItems(CloudServer s, String receiver, String owner) {
        JsonArray out = new JsonArray();
        for (JsonObject share : shares(s, owner, receiver)) {
            JsonObject item = s.items.get(CloudServer.str(share, "item")).deepCopy();
            item.add("new", share.get("new"));
            out.add(item);
        }
        return out;
    }

    private static JsonObject accountName(JsonObject a) {
        return CloudServer.name(CloudServer.str(a, "accountName"), CloudServer.str(a, "accountName"), CloudServer.str(a, "accountName"));
    }

    private static List<String> ids(String json) {
        List<String> out = new ArrayList<>();
        if (json != null) for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) out.add(e.getAsString());
        return out;
    }
}
