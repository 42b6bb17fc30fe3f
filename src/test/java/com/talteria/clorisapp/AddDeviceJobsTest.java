/*
 * End-to-end tests of the add-device flows, run on the app under Robolectric through AppHarness
 * and helper devices that answer over the network. Each test builds the house on the server,
 * launches the app and walks drawer, catalogue and guide screens through chooseDeviceType. It then
 * polls with waitFor until home or a device screen shows the result, and checks the items the
 * server holds for the owner. Scanner input is fed through QRCodeView.showToCamera, and the
 * phone's Wi-Fi state is driven through Robolectric shadows. tearDown clears the scanner feed and
 * the speaker singleton before stopping the harness.
 */
package com.talteria.clorisapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talteria.clorisapp.manager.AccountManager;
import com.talteria.clorisapp.mvp.home.view.HomeActivity;
import com.talteria.clorisapp.mvp.login.view.LoginActivity;
import com.talteria.clorisapp.ui.AddDeviceActivity;
import com.talteria.clorisapp.ui.AddDeviceDetailedActivity;
import com.talteria.clorisapp.ui.AddSmallZhiActivity;
import com.talteria.clorisapp.ui.AddVstaActivity;
import com.talteria.clorisapp.ui.MusicLicenseInputActivity;
import com.talteria.clorisapp.ui.ScanActivity;
import com.talteria.clorisapp.ui.SearchDeviceActivity;
import com.talteria.clorisapp.ui.UpdateHostActivity;
import com.talteria.clorisapp.util.common.CacheStore;
import com.talteria.clorisapp.util.smallzhi.Smallzhi;
import com.talteria.clorisapp.mvp.device.host.HostActivity;
import com.zhhjia.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;
import stubs.server.AddDeviceRoutes;
import stubs.server.Gateway;
import stubs.server.HomeRoutes;
import stubs.server.ShareRoutes;
import stubs.server.Speaker;

/** Adding devices from the home screen: through a hub, a gateway by UDP, a camera, a music licence, a speaker's Wi-Fi, a QR code. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceJobsTest {
    /**
     * Serial of the hub placed in the house; new devices are expected to join under it.
     */
    private static final String HUB = "HUB0000000000001";
    private AppHarness harness;
    /**
     * Account id returned by saveAccount, used to find the house's zone and its items on the
     * server.
     */
    private String owner;

    @Before
    public void setUp() throws Exception {
        harness = new AppHarness().start();
        owner = harness.saveAccount("13800000007", "secret7");
    }

    @After
    public void tearDown() {
        // Clears the code fed to the scanner so a later test doesn't scan it.
        QRCodeView.showToCamera(null);
        if (Smallzhi.instance != null) {   // the app's singleton keeps the Application it was made with: a fresh one per test
            Smallzhi.instance.release();
            Smallzhi.instance = null;
        }
        harness.stop();
    }

    /** The house holds one hub in the default zone; the app starts and shows home. */
    private HomeActivity homeWithHub() throws Exception {
        // Adds the hub, online with version 2.1.5_3, to a column of the owner's default zone. The
        // firmware test compares against that version.
        HomeRoutes.item(harness.server, HomeRoutes.column(harness.server, HomeRoutes.defaultZone(harness.server, owner), null),
                "{\"type\":\"device\",\"device\":\"" + HUB + "\",\"host\":\"" + HUB + "\",\"deviceType\":\"talteria-host\","
                        + "\"name\":{\"zh\":\"客厅网关\"},\"props\":{\"status\":\"online\",\"version\":\"2.1.5_3\"}}");
        harness.launch();
        HomeActivity home = (HomeActivity) harness.runUntil(HomeActivity.class, 30000);
        waitFor("home shows the hub", () -> texts(home).contains("客厅网关"));
        return home;
    }

    /** Drawer "添加设备", then a device type of the catalogue, then the guide screen's button. */
    private <T extends Activity> T chooseDeviceType(HomeActivity home, String typeName, Class<T> next) throws Exception {
        click(home, "添加设备");
        Activity catalogue = harness.runUntil(AddDeviceActivity.class, 5000);
        RecyclerView list = catalogue.findViewById(R.id.rv_common_fragment);
        int count = list.getAdapter().getItemCount();
        // Scrolls in steps of six until the type name is on screen. With count 20 it visits
        // positions 0, 6, 12, 18 and 19, the last because Math.min clamps 24 to 19, and stops at p
        // = 30 since the bound is count + 6 = 26.
        for (int p = 0; find(list, typeName) == null && p < count + 6; p += 6) {
            list.scrollToPosition(Math.min(p, count - 1));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        click(catalogue, typeName);
        Activity guide = harness.runUntil(AddDeviceDetailedActivity.class, 5000);
        // The guide button is pressed directly, without the text search.
        guide.findViewById(R.id.btn_add_device_detailed).performClick();
        // A null class skips the wait, for flows that leave the next screen too quickly to catch.
        return next == null ? null : next.cast(harness.runUntil(next, 10000));
    }

    @Test
    public void aDeviceJoinsThroughTheHubAndShowsAtHome() throws Exception {
        HomeActivity home = homeWithHub();
        chooseDeviceType(home, "智能插座", SearchDeviceActivity.class);
        // the hub opened its join window, the plug joined and the server put it in the default zone
        waitFor("home shows the new plug", () -> harness.top() == home && texts(home).stream().anyMatch(t -> t.startsWith("wall-plug-")));
        // The plug must be marked new, joined under the hub and placed in the default zone.
        JsonObject plug = newItem("wall-plug");
        assertEquals(HUB, plug.get("host").getAsString());
        assertEquals(HomeRoutes.defaultZone(harness.server, owner), plug.get("zone").getAsString());
    }

    @Test
    public void aGatewayJoinsByUdpAndShowsAtHome() throws Exception {
        harness.launch();
        HomeActivity home = (HomeActivity) harness.runUntil(HomeActivity.class, 30000);
        Gateway gateway = new Gateway("HUB00000000000AB", "3", false);
        gateway.start();
        try {
            chooseDeviceType(home, "智能网关", SearchDeviceActivity.class);
            waitFor("home shows the new gateway", () -> harness.top() == home && texts(home).contains("talteria-host-00AB"));
        } finally {
            // Stopped in finally so its socket is released even when the wait times out.
            gateway.finish();
        }
        // the gateway was handed the broker of the balance answer, and the server holds its hardware version
        assertEquals("127.0.0.1,18830,zhhjia", gateway.broker);
        assertEquals("app,app", gateway.credentials);
        assertEquals("3", newItem("talteria-host").get("hver").getAsString());
    }

    @Test
    public void aScannedCameraIdAddsAVstarcamCamera() throws Exception {
        HomeActivity home = homeWithHub();
        AddVstaActivity vsta = chooseDeviceType(home, "摄像头", AddVstaActivity.class);
        EditText id = vsta.findViewById(R.id.edit_add_camera_id);
        assertFalse(vsta.findViewById(R.id.btn_add_camera).isEnabled());
        ((EditText) vsta.findViewById(R.id.edit_add_camera_psw)).setText("888888");
        // without a camera id the add button stays off
        assertFalse(vsta.findViewById(R.id.btn_add_camera).isEnabled());
        // Encodes a camera id as a QR image; the scanner opened by the icon tap reads it.
        QRCodeView.showToCamera(QRCodeEncoder.syncEncodeQRCode("{\"ID\":\"VSTC123456ABCDE\"}", 240));
        vsta.findViewById(R.id.iv_camera_qr_code).performClick();
        waitFor("the scanned id is filled in", () -> harness.top() == vsta && id.getText().toString().equals("VSTC123456ABCDE"));
        vsta.findViewById(R.id.btn_add_camera).performClick();
        waitFor("the camera is added", () -> harness.top() == home);
        JsonObject camera = newItem("vstarcam");
        assertEquals("VSTC123456ABCDE", camera.get("camera").getAsString());
        // The user name is never typed, so the app supplies "admin" by itself.
        assertEquals("admin", camera.get("user").getAsString());
        assertEquals("888888", camera.get("password").getAsString());
    }

    @Test
    public void theLicenceServerRefusesAMusicLicence() throws Exception {
        HomeActivity home = homeWithHub();
        MusicLicenseInputActivity licence = chooseDeviceType(home, "背景音乐", MusicLicenseInputActivity.class);
        // an empty licence can't be sent
        assertFalse(licence.findViewById(R.id.btn_music_license_next).isEnabled());
        ((EditText) licence.findViewById(R.id.edit_music_license)).setText("LIC-0001");
        QRCodeView.showToCamera(QRCodeEncoder.syncEncodeQRCode("{\"type\":\"background-music\",\"id\":\"BGM0001\",\"ip\":\"10.0.0.9\"}", 240));
        licence.findViewById(R.id.btn_music_license_next).performClick();
        // String.valueOf keeps the comparison null-safe while no toast has shown yet.
        waitFor("the licence server's refusal shows", () -> "无效的授权码".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // A refused licence leaves the licence screen on top.
        assertTrue(harness.top() == licence);
    }

    @Test
    public void theGatewayScreenShowsTheHubAndUpgradesItsFirmware() throws Exception {
        // Sets up the newer firmware before launch, so the app finds it when the gateway screen
        // opens.
        AddDeviceRoutes.firmware("zhhjia.2", ".1.6");
        HomeActivity home = homeWithHub();
        click(home, "客厅网关");
        Activity host = harness.runUntil(HostActivity.class, 5000);
        // The details include status, version and the hub's address.
        waitFor("the hub's details show", () -> texts(host).containsAll(Arrays.asList("在线", "2.1.5_3", "127.0.0.1")));
        // the hub answered with its version; the firmware server has a newer one, so the app offers it
        waitFor("the upgrade is offered", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        // The tap targets the popup's content, not the activity's window.
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "升级");
        harness.runUntil(UpdateHostActivity.class, 5000);
        // the hub downloads, installs and restarts; back on the gateway screen the new version shows
        waitFor("the new version shows", () -> harness.top() == host && texts(host).contains("2.1.6"));
        assertEquals("更新成功", String.valueOf(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aScannedControllerCodeAddsACentralAcController() throws Exception {
        HomeActivity home = homeWithHub();
        // the scanner reads the controller's code at once: wait for the controller, not for the scan screen
        QRCodeView.showToCamera(QRCodeEncoder.syncEncodeQRCode("CACSN0001", 240));
        chooseDeviceType(home, "中央空调控制器", null);
        waitFor("home shows the controller", () -> harness.top() == home && texts(home).stream().anyMatch(t -> t.startsWith("cac-controller-")));
        // the scanned serial went to the binding, and the controller joined under the hub
        JsonObject bind = harness.hub.received().stream().filter(m -> m.has("cmd") && "bind".equals(m.get("cmd").getAsString())).findFirst().get();
        assertEquals("CACSN0001", bind.get("sn").getAsString());
        JsonObject controller = newItem("cac-controller");
        // The controller id sent in the bind must equal the device id of the new item, which must
        // sit under the hub.
        assertEquals(bind.get("controller").getAsString(), controller.get("device").getAsString());
        assertEquals(HUB, controller.get("host").getAsString());
    }

    @Test
    public void aShareCodeScannedOnTheLoginScreenStartsATrial() throws Exception {
        new CacheStore().put("101", "");   // no saved password: the app starts at the login screen
        harness.launch();
        LoginActivity login = (LoginActivity) harness.runUntil(LoginActivity.class, 20000);
        // The scanned text is the share URL followed by what ShareRoutes.trial returns for the
        // owner.
        QRCodeView.showToCamera(QRCodeEncoder.syncEncodeQRCode("http://service.smarthome.example:8000/redirect/account-share.php?zhhjia?"
                + ShareRoutes.trial(harness.server, owner, 3600), 240));
        // This link on the login screen opens the scanner.
        login.findViewById(R.id.tv_login_timelimit).performClick();
        // the scan screen hands the code back to the login screen, which logs in as the trial of the owner's house
        harness.runUntil(HomeActivity.class, 20000);
        // The trial logs in as the owner's account.
        assertEquals(owner, AccountManager.getInstance().getAccountId());
    }

    @Test
    public void theSpeakerTakesThePhonesWifiAndJoinsTheHouse() throws Exception {
        // The phone has to be on Wi-Fi before the speaker screen opens, since that screen shows
        // the current network.
        phoneOnWifi("HomeNet");
        Speaker speaker = new Speaker("SZ0000000000F00D");
        speaker.start();
        try {
            harness.launch();
            HomeActivity home = (HomeActivity) harness.runUntil(HomeActivity.class, 30000);
            AddSmallZhiActivity add = chooseDeviceType(home, "小智语音助手", AddSmallZhiActivity.class);
            assertEquals("WiFi账号: HomeNet", ((TextView) add.findViewById(R.id.tv_robot_wifi_name)).getText().toString());
            ((EditText) add.findViewById(R.id.edit_robot_wifi_psw)).setText("home-pass");
            add.findViewById(R.id.btn_add_robot).performClick();
            // the phone joins the speaker's hotspot, hands it the Wi-Fi, comes back, confirms the speaker's hello; then newSmallzhi
            waitFor("home shows the speaker", () -> {
                // Each round moves the phone to the network the app enabled last: the speaker's
                // hotspot first, then the home network.
                wifiFollowsTheApp();
                return harness.top() == home && texts(home).contains("smallzhi-F00D");
            }, 40000);
        } finally {
            speaker.finish();
        }
        assertEquals("HomeNet", speaker.wifi.get("SSID").getAsString());
        assertEquals("home-pass", speaker.wifi.get("password").getAsString());
        assertEquals("13800000007", speaker.wifi.get("phoneNumber").getAsString());
        assertEquals(810, speaker.confirmed.get("errorCode").getAsInt());
        assertEquals("SZ0000000000F00D", newItem("smallzhi").get("device").getAsString());
        // The phone must end up back on the home network; WifiInfo returns the SSID in quotes.
        assertEquals("\"HomeNet\"", wifi().getConnectionInfo().getSSID());
    }

    @Test
    public void anEmptyWifiPasswordIsRefusedBeforeTheSetupStarts() throws Exception {
        phoneOnWifi("HomeNet");
        harness.launch();
        HomeActivity home = (HomeActivity) harness.runUntil(HomeActivity.class, 30000);
        AddSmallZhiActivity add = chooseDeviceType(home, "小智语音助手", AddSmallZhiActivity.class);
        add.findViewById(R.id.btn_add_robot).performClick();
        assertEquals("WiFi密码不能为空", String.valueOf(ShadowToast.getTextOfLatestToast()));
        // No progress dialog may show, so setup never started.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(harness.top() == add);
    }

    // ---------------------------------------------------------------- helpers

    private static WifiManager wifi() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    /** The phone (Robolectric's Wi-Fi shadow) is on a saved WPA network; that network and the speaker's hotspot are in range. */
    private void phoneOnWifi(String ssid) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports an active, connected Wi-Fi network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiConfiguration saved = new WifiConfiguration();
        // WifiConfiguration expects the SSID and key wrapped in quotes.
        saved.SSID = "\"" + ssid + "\"";
        saved.preSharedKey = "\"home-pass\"";
        // Two networks are in range: the home network and the hotspot named "smallzhi-ap".
        shadowOf(wifi()).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance(ssid, "02:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -40, 2412),
                ShadowScanResult.newInstance("smallzhi-ap", "02:00:00:00:00:02", "[WPA2-PSK-CCMP][ESS]", -50, 2437)));
        // addNetwork returns the new network id, and joining it makes it the current connection.
        join(wifi().addNetwork(saved));
    }

    /** As the phone does: it joins the network the app enabled last (while that network is still saved). */
    private void wifiFollowsTheApp() {
        Pair<Integer, Boolean> last = shadowOf(wifi()).getLastEnabledNetwork();
        // Rejoins only when the network differs from the current one and is still saved, so join
        // never reads a removed configuration.
        if (last != null && last.first != wifi().getConnectionInfo().getNetworkId() && shadowOf(wifi()).getWifiConfiguration(last.first) != null) {
            join(last.first);
        }
    }

    private void join(int networkId) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // Strips the quotes that WifiConfiguration keeps, since WifiInfo is set with the bare
        // SSID.
        shadowOf(info).setSSID(shadowOf(wifi()).getWifiConfiguration(networkId).SSID.replace("\"", ""));
        shadowOf(info).setNetworkId(networkId);
        shadowOf(wifi()).setConnectionInfo(info);
    }


    private JsonObject newItem(String deviceType) {
        for (JsonObject i : HomeRoutes.itemsOfOwner(harness.server, owner)) {
            // Items without a deviceType compare against null and never match; only items flagged
            // "new" count, and the first match wins.
            if (deviceType.equals(i.has("deviceType") ? i.get("deviceType").getAsString() : null) && i.has("new")) return i;
        }
        throw new AssertionError("no new " + deviceType);
    }

    private static List<String> texts(Activity a) {
        return AppHarness.visibleTexts(a);
    }

    private void waitFor(String what, java.util.function.BooleanSupplier cond) throws Exception {
        // 15 seconds by default.
        waitFor(what, cond, 15000);
    }

    private void waitFor(String what, java.util.function.BooleanSupplier cond, long ms) throws Exception {
        // Wall-clock deadline; each round lets the harness run 200 ms. A failure reports the top
        // screen, its texts and the latest toast.
        long deadline = System.currentTimeMillis() + ms;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out: " + what + "; on top " + harness.top() + ": " + texts(harness.top()) + " toast " + ShadowToast.getTextOfLatestToast());
            }
            harness.runFor(200);
        }
    }

    /** Taps the view that shows text (the nearest clickable one around it), then lets delayed taps run. */
    private static void click(Activity a, String text) {
        click(a.getWindow().getDecorView(), text);
    }

    private static void click(View root, String text) {
        View v = find(root, text);
        assertNotNull("no view shows " + text, v);
        // Climbs from the matched text to the nearest ancestor with a click listener, which is the
        // row or button a person would tap.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private static View find(View v, String text) {
        // Requires an exact text match and returns the first hit in depth-first order.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
