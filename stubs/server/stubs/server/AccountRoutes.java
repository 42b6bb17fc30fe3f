// Stand-in for the cloud server's account push: after a password or profile change it tells the account's other devices over MQTT.
package stubs.server;

import com.google.gson.JsonObject;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.Function;

/**
 * 帐号改动的推送：setPassword / setProfile 成功后，在 examplehome/user/&lt;帐号 id&gt; 上发
 * {"cmd":"refresh","profile":true,"resetPassword":…,"uuid":发起请求的设备}，同一帐号的其它设备据此刷新资料或重新登录。
 */
final class AccountRoutes {

    private AccountRoutes() {
    }

    static void register(CloudServer s) {
        String broker = "tcp://" + s.mqttHost + ":" + s.mqttPort;
        MqttClient[] client = new MqttClient[1];
        Function<Map<String, String>, Object> setPassword = s.routes.get("setPassword");
        Function<Map<String, String>, Object> setProfile = s.routes.get("setProfile");
        s.routes.put("setPassword", p -> {
            Object out = setPassword.apply(p);
            publish(broker, client, CloudServer.id(s.account(p.get("phone"), null)), p.get("uuid@header"), true);
            return out;
        });
        s.routes.put("setProfile", p -> {
            Object out = setProfile.apply(p);
            publish(broker, client, p.get("userId"), p.get("uuid@header"), false);
            return out;
        });
    }

    private static void publish(String broker, MqttClient[] client, String accountId, String uuid, boolean resetPassword) {
        JsonObject msg = CloudServer.obj("cmd", "refresh");
        msg.addProperty("profile", true);
        msg.addProperty("resetPassword", resetPassword);
        msg.addProperty("uuid", uuid);
        try {
            if (client[0] == null || !client[0].isConnected()) {
                client[0] = new MqttClient(broker, "cloud_" + System.nanoTime(), new MemoryPersistence());
                client[0].connect();
            }
            client[0].publish("examplehome/user/" + accountId, msg.toString().getBytes(StandardCharsets.UTF_8), 1, false);
        } catch (MqttException e) {
            System.out.println("[cloud] no broker for the account push: " + e);
        }
    }
}
