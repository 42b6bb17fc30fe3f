// Stand-in for the vendor's cloud REST server (a server that commands other machines): the account's network cameras.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static stubs.server.CloudServer.str;

/**
 * 网络摄像头列表（cameras）：帐号自己的、带 camera（P2P 序列号）的条目，附上所在区域的名称 zoneName。
 */
public final class CameraRoutes {

    private CameraRoutes() {
    }

    static void register(CloudServer s) {
        s.routes.put("cameras", p -> {
            String owner = str(s.account(null, p.get("userId")), "accountid");
            JsonArray out = new JsonArray();
            for (JsonObject i : s.items.values()) {
                if (!owner.equals(str(i, "owner")) || !i.has("camera")) continue;
                JsonObject camera = i.deepCopy();
                JsonObject zone = s.zones.get(str(i, "zone"));
                if (zone != null) camera.add("zoneName", zone.get("name"));
                out.add(camera);
            }
            return out;
        });
    }
}
