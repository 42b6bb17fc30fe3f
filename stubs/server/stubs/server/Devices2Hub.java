// Stand-in for what the hubs (devices) do for IR controllers, central AC controllers, background music and the smallzhi speaker.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

import static stubs.server.CloudServer.str;

/**
 * 主机替身的一部分（{@link Hub} 构造时接上）：
 * 红外控制器学习（pvs study，回 "码,码类型,0"）与匹配红外空调（pvs match，新建 air-conditioner）；
 * 背景音乐的 cmd（101 播放…113 播放情景）；中央空调控制器（central/aircon：bind 扫码绑定，get 列出内机或报一台内机的状态，set 改内机）；
 * 小智（senddev/uploaddev/sendscn/uploadscn 逐条确认，收下的设备与情景存在 speakers）；
 * 新设备（new）带上依附的红外控制器 / 中央空调控制器。
 */
public final class Devices2Hub {
    private final Hub hub;
    /** 中央空调控制器 id → 它的内机 [{id, power, mode, wind, temp, currentTemp, state}] */
    final Map<String, JsonArray> aircons = new HashMap<>();
    /** 背景音乐 id → 曲库 {local-songs: [{songId, songTitle, singer}], scenes: [{songId, songTitle}]}（条目的 props 只放字符串） */
    final Map<String, JsonObject> libraries = new HashMap<>();
    /** 主机 id → 上传给小智的 {devices: [...], scenes: [...]} */
    final Map<String, JsonObject> speakers = new HashMap<>();

    Devices2Hub(Hub hub) {
        this.hub = hub;
        Hub.Command set = hub.commands.get("device set");
        hub.commands.put("device set", (host, m) -> {
            JsonObject pvs = m.getAsJsonObject("pvs");
            if (pvs.has("study")) study(str(m, "id"), str(pvs, "study"));
            else if (pvs.has("match")) hub.announce(matchIr(host, m));
            else if (pvs.has("cmd")) hub.publish(Hub.P + "/device/" + str(m, "id"), hub.set(str(m, "id"), music(str(m, "id"), str(pvs, "cmd"))));
            else set.run(host, m);
        });
        Hub.Command get = hub.commands.get("device get");
        hub.commands.put("device get", (host, m) -> {
            JsonObject library = libraries.get(str(m, "id"));
            if (library == null) {
                get.run(host, m);
                return;
            }
            JsonObject out = hub.values(str(m, "id"));
            for (Map.Entry<String, JsonElement> e : library.entrySet()) out.add(e.getKey(), e.getValue());
            hub.publish(Hub.P + "/device/" + str(m, "id"), out);
        });
        Hub.Command newDevice = hub.commands.get("device new");
        hub.commands.put("device new", (host, m) -> {
            newDevice.run(host, m);
            // 命令在 server 锁里执行，App 收到通告后读条目时已带上
            for (JsonObject i : hub.deviceItems(str(m, "id"))) {
                for (String k : new String[]{"ir-controller", "controller"}) if (m.has(k)) i.add(k, m.get(k));
            }
        });
        hub.commands.put("cac-conditioner new", (host, m) -> {   // 没有主机的控制器的内机（examplehome/cloud/devices）
            JsonObject item = AddDeviceRoutes.newItem(hub.server, str(m, "owner"), "cac-conditioner", str(m, "id"), null, str(m, "area"));
            item.add("controller", m.get("controller"));
            hub.announce(item);
        });
        hub.commands.put("aircon get", (host, m) -> {
            JsonArray units = aircons.get(str(m, "controller"));
            if (units == null) return;
            if (!m.has("conditioner")) hub.publish(Hub.P + "/device/" + str(m, "controller"), units);
            else hub.publish(Hub.P + "/device/" + str(m, "conditioner"), unit(units, str(m, "conditioner")));
        });
        hub.commands.put("aircon bind", (host, m) -> {   // 扫码绑定：序列号 sn 的控制器以 controller 为 id 上线，回 code "0"
            aircons.putIfAbsent(str(m, "controller"), new JsonArray());
            JsonObject bound = CloudServer.obj("cmd", "bind");
            bound.addProperty("code", "0");
            hub.publish(Hub.P + "/device/" + str(m, "controller"), bound);
        });
        hub.commands.put("aircon set", (host, m) -> {
            JsonObject unit = unit(aircons.get(str(m, "controller")), str(m, "conditioner"));
            for (Map.Entry<String, JsonElement> pv : m.getAsJsonObject("pvs").entrySet()) unit.add(pv.getKey(), pv.getValue());
            hub.publish(Hub.P + "/device/" + str(m, "conditioner"), hub.set(str(m, "conditioner"), m.getAsJsonObject("pvs")));
        });
        for (String cmd : new String[]{"senddev", "uploaddev", "sendscn", "uploadscn"}) {
            hub.commands.put("smallzhi " + cmd, (host, m) -> {
                JsonObject speaker = speakers.computeIfAbsent(host, h -> new JsonObject());
                String list = cmd.endsWith("dev") ? "devices" : "scenes";
                if (cmd.startsWith("send")) speaker.add(list, new JsonArray());
                else speaker.getAsJsonArray(list).addAll(m.getAsJsonArray("c"));
                JsonObject ack = CloudServer.obj("type", "smallzhi");
                ack.addProperty("cmd", cmd);
                ack.addProperty("result", "ok");
                hub.publish(Hub.P + "/device/" + host, ack);
            });
        }
    }

    /** 学习一个码："码类型" 学新码（下一个空位），"码类型,码" 重学该码；学好后报 "码,码类型,0" */
    private void study(String controller, String study) throws org.eclipse.paho.client.mqttv3.MqttException {
        String[] s = study.split(",");
        String code = s.length > 1 ? s[1] : String.valueOf(usedCodes(controller) + 1);
        hub.publish(Hub.P + "/device/" + controller, CloudServer.obj("study", code + "," + s[0] + ",0"));
    }

    /** 控制器上已学的最大码（它下面自定义遥控器的按键码） */
    private int usedCodes(String controller) {
        int max = 0;
        for (JsonObject i : hub.server.items.values()) {
            if (!controller.equals(str(i, "ir-controller")) || !hub.server.customKeys.containsKey(str(i, "device"))) continue;
            for (Map.Entry<String, JsonElement> k : hub.server.customKeys.get(str(i, "device")).entrySet()) {
                for (String code : str(k.getValue().getAsJsonObject(), "code").split(",")) max = Math.max(max, Integer.parseInt(code));
            }
        }
        return max;
    }

    /** 红外控制器匹配到空调（match 01）：新建依附该控制器的 air-conditioner，主人同控制器 */
    private JsonObject matchIr(String host, JsonObject m) {
        String controller = str(m, "id");
        JsonObject item = AddDeviceRoutes.newItem(hub.server, str(hub.deviceItems(controller).get(0), "owner"), "air-conditioner",
                str(m.getAsJsonObject("pvs"), "id"), host, str(m, "area"));
        item.addProperty("ir-controller", controller);
        return item;
    }

    /** 背景音乐：101 播放、102 暂停、103/104 下一首/上一首、107,音量、110,歌曲 播放本地歌曲、113,情景 播放情景；回答变化的属性 */
    private JsonObject music(String id, String cmd) {
        JsonObject now = hub.values(id);
        JsonObject out = new JsonObject();
        String[] c = cmd.split(",", 2);
        JsonObject song = null;
        switch (c[0]) {
            case "101":
                out.addProperty("playState", "1");
                break;
            case "102":
                out.addProperty("playState", "0");
                break;
            case "103":
            case "104":
                JsonArray songs = libraries.get(id).getAsJsonArray("local-songs");
                int at = 0;
                for (int i = 0; i < songs.size(); i++) if (str(songs.get(i).getAsJsonObject(), "songId").equals(str(now, "songId"))) at = i;
                song = songs.get(Math.floorMod(at + ("103".equals(c[0]) ? 1 : -1), songs.size())).getAsJsonObject();
                break;
            case "107":
                out.addProperty("volume", String.valueOf(Math.max(0, Math.min(100, Integer.parseInt(c[1])))));
                break;
            case "110":
            case "113":
                for (JsonElement e : libraries.get(id).getAsJsonArray("110".equals(c[0]) ? "local-songs" : "scenes")) {
                    if (c[1].equals(str(e.getAsJsonObject(), "songId"))) song = e.getAsJsonObject();
                }
                break;
        }
        if (song != null) {
            out.addProperty("songId", str(song, "songId"));
            out.addProperty("songTitle", str(song, "songTitle"));
            out.addProperty("singer", song.has("singer") ? str(song, "singer") : "");
            out.addProperty("playState", "1");
        }
        return out;
    }

    /** 给中央空调控制器接上内机（JSON 数组） */
    public void aircon(String controller, String unitsJson) {
        synchronized (hub.server) {
            aircons.put(controller, JsonParser.parseString(unitsJson).getAsJsonArray());
        }
    }

    /** 给背景音乐一个曲库（JSON） */
    public void library(String music, String json) {
        synchronized (hub.server) {
            libraries.put(music, JsonParser.parseString(json).getAsJsonObject());
        }
    }

    /** 一台内机现在的状态（副本） */
    public JsonObject airconUnit(String controller, String unit) {
        synchronized (hub.server) {
            return unit(aircons.get(controller), unit).deepCopy();
        }
    }

    /** 该主机的小智收到的设备与情景（副本），没有时为 null */
    public JsonObject speaker(String hostId) {
        synchronized (hub.server) {
            return speakers.containsKey(hostId) ? speakers.get(hostId).deepCopy() : null;
        }
    }

    private static JsonObject unit(JsonArray units, String id) {
        for (JsonElement u : units) if (id.equals(str(u.getAsJsonObject(), "id"))) return u.getAsJsonObject();
        return null;
    }
}
