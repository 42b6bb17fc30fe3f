// Stand-in for the hubs ("hosts") of the houses the cloud server holds (a device): an MQTT client on 127.0.0.1.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.InterceptHandler;
import io.moquette.interception.messages.InterceptConnectMessage;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 主机替身：收 examplehome/host/&lt;hostId&gt; 上的命令，按 "type cmd" 查 {@link #commands} 处理。
 * 设备状态就是 CloudServer 里 item 的 props / value（同一设备的各 item 共用），所以 HTTP 和 MQTT 看到的一致。
 */
public class Hub implements MqttCallback {
    static final String P = "examplehome";

    interface Command {
        void run(String hostId, JsonObject msg) throws MqttException;
    }

    /** "type cmd" → 处理；没有 type 的命令键为 " cmd"。其它命令在构造函数里加一行 */
    final Map<String, Command> commands = new HashMap<>();
    final CloudServer server;
    private final String broker;
    private MqttClient client;
    private final CountDownLatch brokerConnected = new CountDownLatch(1);
    /**
     * 测试 broker（Moquette 0.17）确认主机已连上时通知：它在 CONNACK 写完的回调里才把连接标为已连上，
     * 之前读到的 SUBSCRIBE 当作连接已关而断开，所以主机等到这个通知再订阅。AppHarness 把它交给 broker。
     */
    public final InterceptHandler connections = new AbstractInterceptHandler() {
        @Override
        public String getID() {
            return "hub";
        }

        @Override
        public void onConnect(InterceptConnectMessage msg) {
            if (client != null && msg.getClientID().equals(client.getClientId())) brokerConnected.countDown();
        }

        @Override
        public void onSessionLoopError(Throwable error) {
        }
    };
    private final List<JsonObject> received = new ArrayList<>();
    public final Devices2Hub devices2;   // 红外控制器、中央空调、背景音乐、小智

    public Hub(CloudServer server, String broker) {
        this.server = server;
        this.broker = broker;
        commands.put("device set", (host, m) -> publish(P + "/device/" + str(m, "id"), set(str(m, "id"), m.getAsJsonObject("pvs"))));
        commands.put("device get", (host, m) -> publish(P + "/device/" + str(m, "id"), values(str(m, "id"))));
        commands.put("scene run", (host, m) -> {
            runActions(str(m, "id"));
            publish(P + "/scene/" + str(m, "id"), sceneStatus(str(m, "id"), "running"));
            publish(P + "/scene/" + str(m, "id"), sceneStatus(str(m, "id"), "stopped"));
        });
        commands.put("scene enable", (host, m) -> publish(P + "/scene/" + str(m, "id"), sceneStatus(str(m, "id"), "enabled")));
        commands.put("scene disable", (host, m) -> publish(P + "/scene/" + str(m, "id"), sceneStatus(str(m, "id"), "disabled")));
        commands.put("scene new", this::newScene);
        server.hub = this;
        // 入网：allowjoin 时该类型的设备按下配网键入网；new 为直接添加（通用传感器、背景音乐、自定义遥控器、中央空调控制器）
        commands.put("device allowjoin", (host, m) -> announce(AddDeviceRoutes.newItem(server, str(m, "owner"), str(m, "device-type"), server.newId(), host, str(m, "area"))));
        commands.put("device new", (host, m) -> announce(AddDeviceRoutes.newItem(server, str(m, "owner"),
                m.has("device-type") ? str(m, "device-type") : "custom-ir", str(m, "id"), host, str(m, "area"))));
        // 固件升级：下载 url 里的版本（…/<系列>/<版本>.bin），装好后重启，在主机的设备主题上报进度和新版本
        commands.put("upgrade dl", (host, m) -> new Thread(() -> {
            String[] path = str(m, "url").replace(".bin", "").split("/");
            JsonObject pvs = CloudServer.obj("version", path[path.length - 2] + path[path.length - 1]);
            try {
                Thread.sleep(1000);   // 下载
                publish(P + "/device/" + host, CloudServer.obj("status", "downloaded"));
                Thread.sleep(1000);   // 安装、重启
                synchronized (server) {
                    set(host, pvs);
                }
                pvs.addProperty("status", "restarted");
                publish(P + "/device/" + host, pvs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start());
        commands.put("debug restart", (host, m) -> publish(P + "/device/" + host, CloudServer.obj("status", "restarted")));
        // examplehome/cloud/devices：云端设备（摄像头、小智）
        for (String type : new String[]{"vstarcam new", "oblatix new", "smallzhi new", "cac-controller new"}) {
            commands.put(type, (host, m) -> {
                JsonObject item = AddDeviceRoutes.newItem(server, str(m, "owner"), str(m, "type"), str(m, "id"), null, str(m, "area"));
                for (String k : new String[]{"camera", "user", "password"}) if (m.has(k)) item.add(k, m.get(k));
                announce(item);
            });
        }
        devices2 = new Devices2Hub(this);   // 放在最后：它接管 device set/get/new 的部分情形，其余交回上面的处理
    }

    public void start() throws MqttException, InterruptedException {
        client = new MqttClient(broker, "hub_" + System.nanoTime(), new MemoryPersistence());
        MqttConnectOptions o = new MqttConnectOptions();
        o.setCleanSession(true);
        client.setCallback(this);
        client.connect(o);
        if (!brokerConnected.await(10, TimeUnit.SECONDS)) throw new MqttException(MqttException.REASON_CODE_CLIENT_TIMEOUT);
        client.subscribe(P + "/host/+", 1);
        client.subscribe(P + "/cloud/devices", 1);
        client.subscribe("central/aircon", 1);
    }

    public void stop() {
        if (client == null) return;   // 没启动
        try {
            if (client.isConnected()) client.disconnect();
            client.close();
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /** 收到并处理了的命令（副本，按顺序） */
    public List<JsonObject> received() {
        synchronized (server) {
            return new ArrayList<>(received);
        }
    }

    /** 设备自己报告新值（如传感器被触发）：存下并发布 */
    public void report(String deviceId, String pvs) throws MqttException {
        synchronized (server) {
            ShareRoutes.report(server, deviceId, JsonParser.parseString(pvs).getAsJsonObject());   // 云端记下告警消息
            publish(P + "/device/" + deviceId, set(deviceId, JsonParser.parseString(pvs).getAsJsonObject()));
        }
    }

    /** 以主机身份发布（JSON 对象或数组） */
    public void publish(String topic, JsonElement payload) throws MqttException {
        System.out.println("[hub] " + topic + " <- " + payload);
        client.publish(topic, payload.toString().getBytes(StandardCharsets.UTF_8), 1, false);
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        String hostId = topic.substring(topic.lastIndexOf('/') + 1);
        try {
            JsonObject m = JsonParser.parseString(new String(message.getPayload(), StandardCharsets.UTF_8)).getAsJsonObject();
            // 中央空调的命令发在 central/aircon（键 "aircon cmd"）；小智的分页上传用 a（类型）、b（命令）
            String type = topic.startsWith("central/") ? "aircon" : str(m, m.has("a") ? "a" : "type");
            Command c = commands.get((type == null ? "" : type) + " " + str(m, m.has("a") ? "b" : "cmd"));
            System.out.println("[hub] " + topic + " -> " + m + (c == null ? " (ignored)" : ""));
            if (c == null) return;
            synchronized (server) {
                received.add(m);
                c.run(hostId, m);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void connectionLost(Throwable cause) {
        System.out.println("[hub] connection lost: " + cause);
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }

    // ---------------------------------------------------------------- 设备

    /** 该设备的所有 item（一个设备可有多个 item，各占一个 prop） */
    List<JsonObject> deviceItems(String deviceId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject i : server.items.values()) if (deviceId != null && deviceId.equals(str(i, "device"))) out.add(i);
        return out;
    }

    /** 写入属性值（存到各 item 的 props，prop 相同的 item 同时更新 value），回答写入的值 */
    JsonObject set(String deviceId, JsonObject pvs) {
        for (JsonObject i : deviceItems(deviceId)) {
            if (!i.has("props")) i.add("props", new JsonObject());
            for (Map.Entry<String, JsonElement> pv : pvs.entrySet()) {
                i.getAsJsonObject("props").add(pv.getKey(), pv.getValue());
                if (pv.getKey().equals(str(i, "prop"))) i.add("value", pv.getValue());
            }
        }
        DeviceRoutes.record(server, deviceId, pvs);   // 云端记下属性历史
        return pvs;
    }

    /** 设备的当前全部属性值 */
    JsonObject values(String deviceId) {
        JsonObject out = new JsonObject();
        for (JsonObject i : deviceItems(deviceId)) {
            if (i.has("props")) for (Map.Entry<String, JsonElement> pv : i.getAsJsonObject("props").entrySet()) out.add(pv.getKey(), pv.getValue());
            if (str(i, "prop") != null && i.has("value") && !out.has(str(i, "prop"))) out.add(str(i, "prop"), i.get("value"));
        }
        return out;
    }

    /** 新设备入网：{"cmd":"new","type":"device","device","deviceType","name","zone","oldZone"} 发到主人的用户主题 */
    void announce(JsonObject item) throws MqttException {
        JsonObject m = CloudServer.obj("cmd", "new");
        m.addProperty("type", "device");
        m.addProperty("device", str(item, "device"));
        m.addProperty("item", str(item, "_id"));
        m.addProperty("deviceType", str(item, "deviceType"));
        m.add("name", item.get("name"));
        m.addProperty("zone", str(item, "zone"));
        m.addProperty("oldZone", str(item, "zone"));
        publish(P + "/user/" + str(item, "owner"), m);
    }

    // ---------------------------------------------------------------- 情景

    /** 情景的新状态（执行时 running 再 stopped，启用 enabled，停用 disabled）；没有这个情景时 result 为 ng */
    JsonObject sceneStatus(String sceneId, String status) {
        JsonObject out = new JsonObject();
        boolean found = false;
        for (JsonObject i : server.items.values()) {
            if (!sceneId.equals(str(i, "scene"))) continue;
            found = true;
            i.addProperty("status", status);
        }
        if (server.scenes.containsKey(sceneId)) server.scenes.get(sceneId).addProperty("status", status);
        out.addProperty("status", status);
        out.addProperty("result", found || server.scenes.containsKey(sceneId) ? "ok" : "ng");
        return out;
    }

    /**
     * 新建/修改情景：存下命令（scenes[id]），没有 item 时在 tag 指的栏目（$columnId）或区域（#zoneId）的常用栏目建一个，
     * 回答 {"cmd":"new","type":"scene","scene":id,"item":itemId} 到 examplehome/user/&lt;owner&gt;
     */
    void newScene(String hostId, JsonObject m) throws MqttException {
        String id = str(m, "id");
        String owner = str(m, "owner");
        JsonObject scene = m.deepCopy();
        scene.addProperty("host", hostId);
        scene.addProperty("status", "enabled");
        server.scenes.put(id, scene);
        JsonObject item = null;
        for (JsonObject i : server.items.values()) if (id.equals(str(i, "scene"))) item = i;
        boolean hidden = m.has("hidden") && m.get("hidden").getAsBoolean();
        // 隐藏情景绑在设备的一个键上：设备各 item 的 scenes[prop] = 情景 id
        if (hidden) for (JsonObject i : deviceItems(str(m, "device"))) {
            if (!i.has("scenes")) i.add("scenes", new JsonObject());
            i.getAsJsonObject("scenes").addProperty(str(m, "prop"), id);
        }
        String lang = m.has("lang") ? str(m, "lang") : "zh";
        if (item == null && !hidden) {
            JsonObject column = column(str(m, "tag"));
            item = new JsonObject();
            item.addProperty("_id", server.newId());
            item.addProperty("owner", owner);
            item.addProperty("scene", id);
            item.addProperty("host", hostId);
            item.addProperty("status", "enabled");
            item.addProperty("new", true);
            if (column != null) {
                item.addProperty("column", str(column, "_id"));
                item.addProperty("zone", str(column, "zone"));
            }
            server.items.put(str(item, "_id"), item);
        }
        if (item != null) {
            item.addProperty("sceneType", isTrigger(m) ? "trigger" : "manual");
            item.add("name", CloudServer.obj(lang, str(m, "name")));
            if (m.has("tag")) {
                JsonObject column = column(str(m, "tag"));
                if (column != null) {
                    item.addProperty("column", str(column, "_id"));
                    item.addProperty("zone", str(column, "zone"));
                }
            }
        }
        JsonObject reply = CloudServer.obj("cmd", "new");
        reply.addProperty("type", "scene");
        reply.addProperty("scene", id);
        if (item != null) reply.addProperty("item", str(item, "_id"));
        if (item != null && item.has("zone")) reply.addProperty("zone", str(item, "zone"));   // 让 App 刷新这个区域
        if (hidden) for (JsonObject i : deviceItems(str(m, "device")))   // 隐藏情景：所配按键的卡片所在的区域
            if (str(m, "prop") != null && str(m, "prop").equals(str(i, "prop"))) reply.addProperty("zone", str(i, "zone"));
        publish(P + "/user/" + owner, reply);
    }

    /** 自动情景的第一个点是条件（"dev/prop=v"、timer/period）；手动情景从 "0000000000000000/0:0" 或一个动作（":"、情景 id）出发 */
    private static boolean isTrigger(JsonObject m) {
        JsonArray lns = m.getAsJsonArray("lns");
        if (lns == null || lns.size() == 0) return false;
        String first = lns.get(0).getAsJsonArray().get(0).getAsString();
        return first.contains("=") && !first.contains(":");
    }

    /**
     * 执行情景的动作，按点在 lns 里出现的顺序（[a1,a2],[a2,a3] 依次为 a1、a2、a3），每点一次：设备点 "dev/prop:v" 写入并发布新值，
     * 情景点执行/启用/停用那个情景；起点、条件、延时、播报在这里不做
     */
    void runActions(String sceneId) throws MqttException {
        JsonObject scene = server.scenes.get(sceneId);
        if (scene == null) return;
        List<String> done = new ArrayList<>();
        for (JsonElement line : scene.getAsJsonArray("lns")) for (JsonElement point : line.getAsJsonArray()) {
            String pt = point.getAsString();
            if (done.contains(pt)) continue;
            done.add(pt);
            if (!pt.contains("/")) {
                String[] target = pt.split("#");
                if (target.length > 1) publish(P + "/scene/" + target[0], sceneStatus(target[0], target[1] + "d"));
                else if (!target[0].equals(sceneId)) runActions(target[0]);
            } else if (pt.contains(":") && !deviceItems(pt.substring(0, pt.indexOf('/'))).isEmpty()) {
                String device = pt.substring(0, pt.indexOf('/'));
                JsonObject pvs = CloudServer.obj(pt.substring(pt.indexOf('/') + 1, pt.indexOf(':')), pt.substring(pt.indexOf(':') + 1));
                publish(P + "/device/" + device, set(device, pvs));
            } else if (pt.startsWith("push/msg:")) {
                ShareRoutes.push(server, sceneId, pt.substring(9));
            }
        }
    }

    /** "$columnId" → 该栏目；"#zoneId" → 该区域的常用栏目 */
    JsonObject column(String tag) {
        if (tag == null || tag.length() < 2) return null;
        if (tag.charAt(0) == '$') return server.columns.get(tag.substring(1));
        for (JsonObject c : server.columns.values()) {
            if (tag.substring(1).equals(str(c, "zone")) && c.has("common") && c.get("common").getAsBoolean()) return c;
        }
        return null;
    }

    static String str(JsonObject o, String key) {
        return CloudServer.str(o, key);
    }
}
