// Stand-in endpoints of the cloud server for adding devices: gateways, the gateway screen, device licences, host firmware.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.function.Function;

/**
 * 添加设备相关接口：hosts、newHost、setHost、device（网关的 HostItem 字段）、newDevice（授权检查）、
 * host/ver.php（主机固件最新版本，纯文本）。新设备的 item 由 {@link #newItem} 建在区域的常用栏目里。
 */
public final class AddDeviceRoutes {

    /** 固件服务器上各版本系列（"zhhjia.<版本号第一位>"）的最新版本 */
    private static final Map<String, String> LATEST_FIRMWARE = new java.util.HashMap<>();

    private AddDeviceRoutes() {
    }

    static void register(CloudServer s) {
        s.routes.put("hosts", p -> {
            JsonArray out = new JsonArray();
            for (JsonObject i : s.items.values()) {
                if (p.get("userId").equals(CloudServer.str(i, "owner")) && "talteria-host".equals(CloudServer.str(i, "deviceType"))) out.add(i);
            }
            return out;
        });
        // 网关经 UDP 入网后由 App 登记到帐号下当前区域；然后网关上线，用户主题上报新设备
        s.routes.put("newHost", p -> {
            s.account(null, p.get("userId"));
            JsonObject host = newItem(s, p.get("userId"), "talteria-host", p.get("hostId"), p.get("hostId"), "#" + p.get("zoneId"));
            host.addProperty("hver", p.get("hardwareVersion"));
            JsonObject props = new JsonObject();
            props.addProperty("status", "online");
            props.addProperty("version", p.get("hardwareVersion") + "_1");
            host.add("props", props);
            try {
                if (s.hub != null) s.hub.announce(host);
            } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
                throw new RuntimeException(e);
            }
            return new JsonObject();
        });
        s.routes.put("setHost", p -> {
            for (JsonObject i : s.items.values()) {
                if (p.get("hostId").equals(CloudServer.str(i, "device"))) props(i).addProperty("status", p.get("status"));
            }
            return new JsonObject();
        });
        // 网关详情：ip、设备数、情景数、版本、信道、状态取自网关的属性和帐号下的 item
        Function<Map<String, String>, Object> device = s.routes.get("device");
        s.routes.put("device", p -> {
            JsonObject item = ((JsonObject) device.apply(p)).deepCopy();
            if (!"talteria-host".equals(CloudServer.str(item, "deviceType"))) return item;
            JsonObject props = props(item);
            int devnum = 0, scnnum = 0;
            for (JsonObject i : s.items.values()) {
                if (!CloudServer.str(item, "device").equals(CloudServer.str(i, "host"))) continue;
                if (i.has("scene")) scnnum++;
                else if (!CloudServer.str(item, "device").equals(CloudServer.str(i, "device"))) devnum++;
            }
            item.addProperty("ip", props.has("ipaddr") ? props.get("ipaddr").getAsString() : "127.0.0.1");
            item.addProperty("devnum", String.valueOf(devnum));
            item.addProperty("scnnum", String.valueOf(scnnum));
            item.addProperty("version", CloudServer.str(props, "version"));
            item.addProperty("channel", props.has("channel") ? props.get("channel").getAsString() : "11");
            item.addProperty("status", props.has("status") ? props.get("status").getAsString() : "offline");
            return item;
        });
        // 授权服务器替身：这里不存任何授权码，所以每个授权码都无效
        s.routes.put("newDevice", p -> {
            s.account(null, p.get("owner"));
            throw new CloudServer.Fail("1027");
        });
        s.routes.put("host/ver.php", p -> {
            String latest;
            synchronized (LATEST_FIRMWARE) {
                latest = LATEST_FIRMWARE.get(p.get("edi"));
            }
            return latest == null ? p.get("ver") : latest;
        });
    }

    /** 固件服务器放上一个系列的新版本（测试给替身） */
    public static void firmware(String edition, String latest) {
        synchronized (LATEST_FIRMWARE) {
            LATEST_FIRMWARE.put(edition, latest);
        }
    }

    static JsonObject props(JsonObject item) {
        if (!item.has("props")) item.add("props", new JsonObject());
        return item.getAsJsonObject("props");
    }

    /** 新设备的 item：放在 area（"#zoneId" / "$columnId"）所指的栏目，标为新 */
    static JsonObject newItem(CloudServer s, String owner, String deviceType, String deviceId, String hostId, String area) {
        JsonObject item = new JsonObject();
        item.addProperty("_id", s.newId());
        item.addProperty("type", "device");
        item.addProperty("owner", owner);
        item.addProperty("device", deviceId);
        item.addProperty("deviceType", deviceType);
        if (hostId != null) item.addProperty("host", hostId);
        item.add("name", CloudServer.name(deviceType + "-" + deviceId.substring(Math.max(0, deviceId.length() - 4)),
                deviceType + "-" + deviceId.substring(Math.max(0, deviceId.length() - 4)), deviceType));
        item.addProperty("new", true);
        JsonObject column = area.startsWith("$") ? s.columns.get(area.substring(1)) : HouseEditRoutes.common(s, area.substring(1));
        item.addProperty("column", CloudServer.str(column, "_id"));
        item.addProperty("zone", CloudServer.str(column, "zone"));
        s.items.put(CloudServer.str(item, "_id"), item);
        return item;
    }
}
