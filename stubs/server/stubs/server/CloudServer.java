// Stand-in for the vendor's cloud REST server (a server that commands other machines): plain HTTP on 127.0.0.1, state in memory.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 云端服务器替身：form-urlencoded POST（balance 为 GET，头像为 multipart），回答 JSON；
 * 错误为 {"error":{"code":"10xx"}}。数据全部由 App 发来的请求算出，保存在内存里。
 */
public class CloudServer {

    /** 表单字段 → 帐号 JSON 字段（setProfile 用）；值为 true 的按 0/1 转成布尔 */
    private static final Object[][] PROFILE_FIELDS = {
            {"name", "accountName", false}, {"phone", "phone", false}, {"openid", "openid", false},
            {"userLang", "userLang", false}, {"smallzhiId", "smallzhiId", false}, {"wxname", "wxname", false},
            {"wxavatar", "wxavatar", false}, {"noDisturbTime", "noDisturbTime", false},
            {"push", "push", true}, {"vibrate", "vibrate", true}, {"showHost", "showHost", true}, {"noDisturb", "noDisturb", true}};

    private final Gson gson = new Gson();
    private final int restPort;
    final String mqttHost;
    final int mqttPort;
    private HttpServer http;
    final Map<String, Function<Map<String, String>, Object>> routes = new HashMap<>();
    private long seq;

    // 内存数据：每个对象带 "owner"（帐号 id）以便按帐号查询
    final Map<String, JsonObject> accounts = new LinkedHashMap<>();
    final Map<String, String> passwords = new HashMap<>();
    final Map<String, JsonObject> zones = new LinkedHashMap<>();
    final Map<String, JsonObject> columns = new LinkedHashMap<>();
    final Map<String, JsonObject> items = new LinkedHashMap<>();
    final Map<String, JsonObject> scenes = new LinkedHashMap<>();
    final Map<String, JsonObject> shares = new LinkedHashMap<>();
    final Map<String, JsonObject> accountShares = new LinkedHashMap<>();
    final List<JsonObject> messages = new ArrayList<>();
    final Map<String, byte[]> files = new HashMap<>();
    Hub hub;   // 主机替身（有时）：新网关登记后由它上报
    final List<JsonObject> history = new ArrayList<>();   // 设备属性历史（DeviceRoutes.record）
    final Map<String, String> sentCodes = new HashMap<>();   // 手机号 → 最后一次“发出”的短信验证码
    final List<JsonObject> feedbacks = new ArrayList<>();
    final Map<String, JsonObject> templates = new LinkedHashMap<>();   // 情景的推送/播报模板（SceneRoutes）
    final Map<String, JsonObject> weather = new HashMap<>();   // 城市 → 天气（HomeRoutes）
    final Map<String, JsonObject> customKeys = new HashMap<>();   // 设备 id → {按键 id: 自定义红外按键}（Devices2Routes）

    public CloudServer(int restPort, String mqttHost, int mqttPort) {
        this.restPort = restPort;
        this.mqttHost = mqttHost;
        this.mqttPort = mqttPort;
        accountRoutes();
        DeviceRoutes.register(this);
        AccountRoutes.register(this);
        HomeRoutes.register(this);
        ShareRoutes.register(this);
        HouseEditRoutes.register(this);
        AddDeviceRoutes.register(this);
        SceneRoutes.register(this);
        Devices2Routes.register(this);
        CameraRoutes.register(this);
    }

    public void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", restPort), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** 新建帐号（含一个默认区域），返回帐号 id */
    public synchronized String addAccount(String phone, String password) {
        String id = newId();
        JsonObject a = new JsonObject();
        a.addProperty("accountid", id);
        a.addProperty("openid", newId());
        a.addProperty("phone", phone);
        a.addProperty("accountName", phone);
        a.addProperty("avatar", "");
        a.addProperty("push", true);
        a.addProperty("vibrate", true);
        a.addProperty("showHost", true);
        a.addProperty("noDisturb", false);
        a.addProperty("noDisturbTime", "22,0,7,0");
        a.addProperty("trial", false);
        accounts.put(id, a);
        passwords.put(id, password);
        newZone(id, name("我的家", "My Home", "マイホーム"), "example_zone_01.jpg", true);
        return id;
    }

    /** 最后一次“发”到该手机号的短信验证码，没有时为 null */
    public synchronized String sentCode(String phone) {
        return sentCodes.get(phone);
    }

    /** 收到的意见反馈（userId、contact、content） */
    public synchronized List<JsonObject> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    /** 帐号资料（副本） */
    public synchronized JsonObject profileOf(String accountId) {
        return accounts.get(accountId).deepCopy();
    }

    JsonObject newZone(String owner, JsonObject name, String image, boolean isDefault) {
        JsonObject z = new JsonObject();
        z.addProperty("_id", newId());
        z.add("name", name);
        z.addProperty("image", image);
        z.addProperty("isDefault", isDefault);
        z.addProperty("owner", owner);
        zones.put(str(z, "_id"), z);
        newColumn(str(z, "_id"), name("常用", "Common", "よく使う"), true);   // 每个区域有一个常用栏目
        return z;
    }

    JsonObject newColumn(String zoneId, JsonObject name, boolean common) {
        JsonObject c = new JsonObject();
        c.addProperty("_id", newId());
        c.add("name", name);
        c.addProperty("zone", zoneId);
        c.addProperty("common", common);
        c.addProperty("owner", str(zones.get(zoneId), "owner"));
        columns.put(str(c, "_id"), c);
        return c;
    }

    // ---------------------------------------------------------------- 帐号相关接口

    private void accountRoutes() {
        routes.put("balance", p -> balance());
        routes.put("login", p -> {
            JsonObject a = account(p.get("phone"), null);
            if (!p.get("password").equals(passwords.get(id(a)))) throw new Fail("1022");
            return accountJson(a, "true".equals(p.get("getZones")));
        });
        routes.put("register", p -> {
            if (findByPhone(p.get("phone")) != null) throw new Fail("1020");
            return accountJson(accounts.get(addAccount(p.get("phone"), p.get("password"))), false);
        });
        routes.put("sendVerifyCode", p -> {
            boolean exists = findByPhone(p.get("phone")) != null;
            if ("register".equals(p.get("action")) && exists) throw new Fail("1020");
            if ("retrieve".equals(p.get("action")) && !exists) throw new Fail("1021");
            System.out.println("[cloud] SMS to " + p.get("phone") + ": " + p.get("code"));
            sentCodes.put(p.get("phone"), p.get("code"));
            return obj("message", "OK");
        });
        routes.put("checkPassword", p -> {
            if (!p.get("password").equals(passwords.get(id(account(p.get("phone"), null))))) throw new Fail("1023");
            return new JsonObject();
        });
        routes.put("setPassword", p -> {
            passwords.put(id(account(p.get("phone"), null)), p.get("password"));
            return new JsonObject();
        });
        routes.put("setProfile", p -> {
            JsonObject a = account(null, p.get("userId"));
            if (p.containsKey("phone") && !p.get("phone").equals(str(a, "phone")) && findByPhone(p.get("phone")) != null) {
                throw new Fail("1020");
            }
            for (Object[] f : PROFILE_FIELDS) {
                String v = p.get((String) f[0]);
                if (v == null) continue;
                if ((Boolean) f[2]) a.addProperty((String) f[1], !"0".equals(v) && !"false".equals(v));
                else a.addProperty((String) f[1], v);
            }
            if (p.containsKey("avatar@type")) {
                if (!p.get("avatar@type").startsWith("image/")) throw new Fail("1026");
                String name = p.get("avatar@name");
                String path = "avatar/" + id(a) + "_" + newId() + name.substring(Math.max(0, name.lastIndexOf('.')));
                files.put(path, p.get("avatar").getBytes(StandardCharsets.ISO_8859_1));
                a.addProperty("avatar", path);
            }
            return accountJson(a, false);
        });
        routes.put("profile", p -> accountJson(account(p.get("phone"), p.get("userId")), false));
        routes.put("feedback", p -> {
            account(null, p.get("userId"));
            System.out.println("[cloud] feedback from " + p.get("userId") + " (" + p.get("contact") + "): " + p.get("content"));
            JsonObject f = obj("userId", p.get("userId"));
            f.addProperty("contact", p.get("contact"));
            f.addProperty("content", p.get("content"));
            feedbacks.add(f);
            return new JsonObject();
        });
        routes.put("messages", p -> {
            String owner = id(account(null, p.get("userId")));
            long startTime = p.containsKey("startTime") ? Long.parseLong(p.get("startTime")) : 0;
            int count = Integer.parseInt(p.get("count"));
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject m : messages) if (owner.equals(str(m, "owner"))) mine.add(m);
            mine.sort((x, y) -> y.get("whenMs").getAsLong() != x.get("whenMs").getAsLong()
                    ? Long.compare(y.get("whenMs").getAsLong(), x.get("whenMs").getAsLong()) : str(y, "_id").compareTo(str(x, "_id")));
            // 从上一页最后一条 (startTime, startId) 之后接着取 count 条；startTime=0 为第一页
            JsonArray out = new JsonArray();
            for (JsonObject m : mine) {
                if (out.size() >= count) break;
                long when = m.get("whenMs").getAsLong();
                if (startTime == 0 || when < startTime || when == startTime && str(m, "_id").compareTo(p.get("startId")) < 0) out.add(m);
            }
            return out;
        });
        routes.put("shareAccount", p -> {
            JsonObject s = new JsonObject();
            s.addProperty("id", newId());
            s.addProperty("owner", id(account(null, p.get("userId"))));
            s.addProperty("expires", System.currentTimeMillis() + Long.parseLong(p.get("hours")) * 3600_000L);
            accountShares.put(s.get("id").getAsString(), s);
            return obj("id", s.get("id").getAsString());
        });
        routes.put("trialLogin", p -> {
            JsonObject s = trialShare(p.get("accountShareId"));
            if (remainSecs(s) <= 0) throw new Fail("1030");
            JsonObject a = accountJson(accounts.get(str(s, "owner")), true);
            a.addProperty("trial", true);
            return a;
        });
        routes.put("trialRemainTime", p -> obj("secs", String.valueOf(remainSecs(trialShare(p.get("accountShareId"))))));
    }

    private JsonObject balance() {
        JsonObject mqtt = new JsonObject();
        mqtt.addProperty("ip", mqttHost);
        mqtt.addProperty("domain", mqttHost);
        mqtt.addProperty("port", String.valueOf(mqttPort));
        mqtt.addProperty("user", "app"); // Paho refuses an empty user name; the broker here accepts any
        mqtt.addProperty("pass", "app");
        mqtt.addProperty("name", "");
        JsonObject rest = new JsonObject();
        rest.addProperty("address", baseUrl());
        rest.addProperty("user", "");
        rest.addProperty("pass1", "");
        rest.addProperty("pass2", "");
        JsonObject b = new JsonObject();
        b.add("mqtt", mqtt);
        b.add("rest", rest);
        return b;
    }

    private JsonObject trialShare(String shareId) {
        JsonObject s = accountShares.get(shareId);
        if (s == null) throw new Fail("1030");
        return s;
    }

    private long remainSecs(JsonObject share) {
        return Math.max(0, (share.get("expires").getAsLong() - System.currentTimeMillis()) / 1000);
    }

    // ---------------------------------------------------------------- 工具

    /** 按手机号或帐号 id 找帐号，找不到时报 1021（手机号不存在） */
    JsonObject account(String phone, String userId) {
        JsonObject a = userId != null ? accounts.get(userId) : findByPhone(phone);
        if (a == null) throw new Fail("1021");
        return a;
    }

    private JsonObject findByPhone(String phone) {
        for (JsonObject a : accounts.values()) if (a.get("phone").getAsString().equals(phone)) return a;
        return null;
    }

    private JsonObject accountJson(JsonObject a, boolean withZones) {
        JsonObject out = a.deepCopy();
        if (withZones) out.add("zones", gson.toJsonTree(zonesOf(id(a))));
        return out;
    }

    List<JsonObject> zonesOf(String owner) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject z : zones.values()) if (owner.equals(str(z, "owner"))) out.add(z);
        return out;
    }

    static String id(JsonObject a) {
        return a.get("accountid").getAsString();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static JsonObject obj(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    static JsonObject name(String zh, String en, String jp) {
        JsonObject n = obj("zh", zh);
        n.addProperty("en", en);
        n.addProperty("jp", jp);
        return n;
    }

    synchronized String newId() {
        return String.format("%011x%013x", System.currentTimeMillis(), ++seq);
    }

    /** 业务错误：回答 {"error":{"code":code}} */
    static class Fail extends RuntimeException {
        final String code;
        final JsonObject error;

        Fail(String code) {
            super(code);
            this.code = code;
            this.error = obj("code", code);
        }

        /** 带上出错的区域/栏目名：{"code","zone"|"column":{Name}} */
        Fail(String code, String key, JsonElement name) {
            this(code);
            error.add(key, name);
        }
    }

    /** 拒绝（如授权服务器不认这台设备）：回答 HTTP 403 */
    static class Refused extends RuntimeException {
        Refused(String why) {
            super(why);
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            byte[] file = files.get(path);
            Function<Map<String, String>, Object> route = routes.get(path);
            if (file != null) {
                send(ex, 200, "image/" + path.substring(path.lastIndexOf('.') + 1), file);
                return;
            }
            if (route == null) {
                send(ex, 404, "text/plain", ("no endpoint " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> p = params(ex);
            if (ex.getRequestHeaders().containsKey("uuid")) p.put("uuid@header", ex.getRequestHeaders().getFirst("uuid"));
            Object out;
            try {
                synchronized (this) {
                    out = route.apply(p);
                }
            } catch (Fail f) {
                out = new JsonObject();
                ((JsonObject) out).add("error", f.error);
            }
            System.out.println("[cloud] " + path + " " + p.keySet() + " -> " + (out instanceof JsonObject && ((JsonObject) out).has("error") ? out : "ok"));
            if (out instanceof String) send(ex, 200, "text/plain; charset=utf-8", ((String) out).getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, "application/json; charset=utf-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
        } catch (Refused r) {
            System.out.println("[cloud] refused: " + r.getMessage());
            send(ex, 403, "text/plain", r.getMessage().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** 查询串 + 表单体；multipart 的文件部分存为 name（ISO-8859-1 字节）、name@name、name@type */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), p);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void parseForm(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i < 0) continue;
            p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    private static final Pattern PART_NAME = Pattern.compile("(?i);\\s*name=\"([^\"]*)\"");
    private static final Pattern PART_FILE = Pattern.compile("(?i)filename=\"([^\"]*)\"");
    private static final Pattern PART_TYPE = Pattern.compile("(?i)content-type:\\s*(\\S+)");

    private static void parseMultipart(byte[] body, String boundary, Map<String, String> p) {
        String all = new String(body, StandardCharsets.ISO_8859_1);   // 一字节一字符，文件内容不变
        for (String part : all.split("--" + Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head);
            String content = part.substring(head + 4, part.length() - 2);   // 去掉结尾的 \r\n
            Matcher n = PART_NAME.matcher(headers), f = PART_FILE.matcher(headers), t = PART_TYPE.matcher(headers);
            if (!n.find()) continue;
            if (f.find()) {
                p.put(n.group(1), content);
                p.put(n.group(1) + "@name", f.group(1));
                p.put(n.group(1) + "@type", t.find() ? t.group(1) : "application/octet-stream");
            } else {
                p.put(n.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** 单独运行：java stubs.server.CloudServer [restPort] [mqttPort] */
    public static void main(String[] args) throws IOException {
        CloudServer server = new CloudServer(args.length > 0 ? Integer.parseInt(args[0]) : 0, "127.0.0.1",
                args.length > 1 ? Integer.parseInt(args[1]) : 1883);
        server.start();
        System.out.println("[cloud] listening on " + server.baseUrl());
    }
}
