/*
 * Drives each device screen end to end under Robolectric. setUp starts an AppHarness, saves an
 * account, seeds the server through HomeRoutes and Devices2Routes and the hub through
 * harness.hub.devices2, then launches the app and waits for the home list. Each test opens its
 * screen with the point icon on the device's home card and acts on views by click or by
 * synthesized touch. It then polls with waitFor until the server's stored items, the hub's
 * recorded unit state, a toast or the visible texts show the result. App time moves on only
 * through settle, which advances both the harness and the main looper, so every wait depends on
 * it.
 */
package com.talteria.clorisapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talteria.clorisapp.mvp.device.air.AirActivity;
import com.talteria.clorisapp.mvp.device.cac.CacAirActivity;
import com.talteria.clorisapp.mvp.device.cac.CacAirControllerActivity;
import com.talteria.clorisapp.mvp.device.customir.view.CustomIrActivity;
import com.talteria.clorisapp.mvp.device.ircontroller.IrControllerActivity;
import com.talteria.clorisapp.mvp.device.jdmusic.view.BackgroudMusicActivity;
import com.talteria.clorisapp.mvp.device.none.GowildActivity;
import com.talteria.clorisapp.mvp.device.none.IrDeviceListActivity;
import com.talteria.clorisapp.mvp.device.smallzhi.SmallzhiActivity;
import com.talteria.clorisapp.mvp.home.view.HomeActivity;
import com.talteria.clorisapp.mvp.ircover.ChooseIrCoverActivity;
import com.talteria.clorisapp.ui.AddDeviceDetailedActivity;
import com.talteria.clorisapp.ui.CombinationActivity;
import com.talteria.clorisapp.ui.SearchDeviceActivity;
import com.zhhjia.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.CloudServer;
import stubs.server.Devices2Routes;
import stubs.server.HomeRoutes;

/**
 * Device screens (2): IR air conditioner, central AC, background music, IR controller, custom IR remote, speaker, robot.
 * Each opens from its home card, from the app's start, on a house given to the stand-ins (one hub, HOST1).
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceScreens2JobsTest {
    /**
     * Owns the server, the hub and the launched app; setUp creates it and tearDown stops it.
     */
    private AppHarness harness;
    /**
     * Account id returned by saveAccount; the owner whose items props, itemOf and appliances
     * search.
     */
    private String me;
    /**
     * Server id of the IR controller's item, read by irCode for the last code sent.
     */
    private String irController;

    @Before
    public void setUp() throws Exception {
        harness = new AppHarness().start();
        me = harness.saveAccount("13800000091", "secret91");
        CloudServer s = harness.server;
        // The default zone gets two columns: a null-named one for the lamp and scene, and one
        // named "设备" for the devices.
        String common = HomeRoutes.column(s, HomeRoutes.defaultZone(s, me), null);
        String devices = HomeRoutes.column(s, HomeRoutes.defaultZone(s, me), "设备");
        // The air conditioner and the custom remote below point at this controller through
        // 'ir-controller':'IRC1', which is what appliances filters on.
        irController = HomeRoutes.item(s, devices, device("红外控制器", "IRC1", "ir-controller", ""));
        HomeRoutes.item(s, devices, device("空调", "AIR1", "air-conditioner", ",'ir-controller':'IRC1'"));
        HomeRoutes.item(s, devices, device("电视遥控", "CIR1", "custom-ir", ",'ir-controller':'IRC1'"));
        // K1 and K2 are plain keys with codeType '05' (codes '1' and '2'); K3 is a combo with
        // codeType '06' whose code '1,2' joins both.
        Devices2Routes.customKeys(s, "CIR1", "{K1:{code:'1',codeType:'05',name:'电源',icon:'',order:1},"
                + "K2:{code:'2',codeType:'05',name:'音量',icon:'',order:2},"
                + "K3:{code:'1,2',codeType:'06',name:'开机组合',icon:'',order:1,type:'combo'}}");
        HomeRoutes.item(s, devices, device("中央空调", "CAC1", "cac-controller", ""));
        // U1 is expected in the list as "26℃ | 制冷 | 中风 | 正常", so wind '2' shows as medium and
        // state '0' as normal; U2 has state '1', and one fault is expected in the summary.
        harness.hub.devices2.aircon("CAC1", "[{id:'U1',power:'1',mode:'1',wind:'2',temp:'26',currentTemp:'27',state:'0'},"
                + "{id:'U2',power:'0',mode:'8',wind:'4',temp:'22',currentTemp:'19',state:'1'}]");
        // Starts paused (playState '0') at volume 40 with song 'a' current.
        HomeRoutes.item(s, devices, device("背景音乐", "MUSIC1", "background-music", ",props:{playState:'0',volume:'40',songId:'a',"
                + "songTitle:'晴天',singer:'周杰伦'}"));
        // Song 'b' has no singer, which is why its title is later awaited as "稻香-" with nothing
        // after the dash.
        harness.hub.devices2.library("MUSIC1", "{'local-songs':[{songId:'a',songTitle:'晴天',singer:'周杰伦'},{songId:'b',songTitle:'稻香'}],"
                + "scenes:[{songId:'s1',songTitle:'晚餐'}]}");
        HomeRoutes.item(s, devices, device("小智", "ZHI1", "smallzhi", ""));
        HomeRoutes.item(s, devices, device("机器人", "GW1", "gowild", ""));
        // The speaker test expects this card uploaded as "LAMP1_power_1" and "打开客厅灯": device, prop
        // and the onclick value '1' of the '0' state, and that entry's name before the card's
        // name.
        HomeRoutes.item(s, common, "{type:'device',name:{zh:'客厅灯',en:'Lamp',jp:'Lamp'},device:'LAMP1',deviceType:'wall-plug',"
                + "prop:'power',value:'0',host:'HOST1',hasDetail:false,values:{'0':{onclick:'1',name:{zh:'打开'}},'1':{onclick:'0',name:{zh:'关闭'}}}}");
        HomeRoutes.item(s, common, "{name:{zh:'回家',en:'Home',jp:'Home'},scene:'SCENE1',sceneType:'manual',status:'enabled',host:'HOST1'}");
        // Waiting for the controller's card text as well makes sure the home list has loaded
        // before any test runs.
        harness.launch();
        harness.runUntil(HomeActivity.class, 30000);
        waitForText("红外控制器");
    }

    /**
     * Builds a device card in single-quoted JSON; more is spliced in just before the closing
     * brace, so it must be empty or start with a comma.
     */
    private static String device(String name, String id, String type, String more) {
        return "{type:'device',name:{zh:'" + name + "',en:'" + name + "',jp:'" + name + "'},device:'" + id + "',deviceType:'" + type
                + "',host:'HOST1',hostName:{zh:'主机',en:'Hub',jp:'Hub'},hasDetail:true" + more + "}";
    }

    @After
    public void tearDown() {
        harness.stop();
    }

    @Test
    public void irAirConditionerSendsItsWholeStateAsOneCodeAndShowsItAgainWhenReopened() throws Exception {
        Activity air = open("空调", AirActivity.class);
        air.findViewById(R.id.itemview_air_hot).performClick();
        // hot (2), swing auto (0), fan auto (0), 16 ℃ (0): 2*120 + 3
        waitFor(() -> "01,243".equals(irCode()));
        // One tap on wind speed moves the code from 243 to 258, a step of 15.
        air.findViewById(R.id.itemview_air_wind_speed).performClick();
        waitFor(() -> "01,258".equals(irCode()));
        assertEquals(Arrays.asList("制热", "风速高"), shown(air, R.id.tv_air_mode, R.id.tv_air_wind_speed));
        air.findViewById(R.id.iv_air_power_close).performClick();
        // Power off sends code 001 whatever the mode is.
        waitFor(() -> "01,001".equals(irCode()));

        back(air);
        // The reopened screen still shows the mode and wind set before power off, so that state
        // outlives closing the screen.
        Activity again = open("空调", AirActivity.class);
        assertEquals(Arrays.asList("制热", "风速高", "自动扫风"),
                shown(again, R.id.tv_air_mode, R.id.tv_air_wind_speed, R.id.tv_air_wind_direction));
    }

    @Test
    public void centralAcListsItsUnitsPinsAndUnpinsOneAndControlsAUnit() throws Exception {
        Activity controller = open("中央空调", CacAirControllerActivity.class);
        // The unit count "2" is its own text, checked below, so the summary is matched from its
        // next part.
        waitForText("台已连接 / 1台故障");
        assertTrue(texts(controller).toString(), texts(controller).containsAll(Arrays.asList("2", "U1", "26℃ | 制冷 | 中风 | 正常", "U2")));

        // pin U1 to the home screen: the hub makes its item and says so on the user topic
        row(controller, "U1").findViewById(R.id.iv_air_display).performClick();
        waitFor(() -> "已将此空调固定在主界面！".equals(ShadowToast.getTextOfLatestToast()));
        // Looks the unit up among the owner's items on the server, where pinning made a
        // cac-conditioner item.
        JsonObject pinned = itemOf("U1");
        assertEquals("cac-conditioner", pinned.get("deviceType").getAsString());
        assertEquals("CAC1", pinned.get("controller").getAsString());
        // unpin it (confirm in the popup)
        row(controller, "U1").findViewById(R.id.iv_air_display).performClick();
        // The popup opens after the tap, so it is read only once time has moved on; clickUp
        // reaches the clickable parent of the "确认" text.
        settle(300);
        clickUp(find(latestPopup().getContentView(), "确认"));
        waitFor(() -> itemOf("U1") == null);

        // a unit's own screen: its state, then power off through the controller
        row(controller, "U1").findViewById(R.id.group_abbr_air).performClick();
        Activity unit = harness.runUntil(CacAirActivity.class, 10000);
        waitForText("室内温度：27℃");
        assertTrue(texts(unit).contains("设备状态：正常"));
        unit.findViewById(R.id.iv_cac_air_power).performClick();
        // U1 started with power '1', so the tap toggles it to '0' on the hub.
        waitFor(() -> "0".equals(unitState("U1", "power")));
        settle(600);
        unit.findViewById(R.id.itemview_cac_air_hot).performClick();
        // The hot button sets mode '8', the same value U2 was seeded with.
        waitFor(() -> "8".equals(unitState("U1", "mode")));
        unit.findViewById(R.id.itemview_cac_air_wind_high).performClick();
        // Wind high is '1', against the '2' that shows as medium.
        waitFor(() -> "1".equals(unitState("U1", "wind")));
    }

    @Test
    public void backgroundMusicPlaysSkipsSetsVolumeAndPlaysASongAndAScene() throws Exception {
        Activity music = open("背景音乐", BackgroudMusicActivity.class);
        waitForText("晴天-周杰伦");
        SeekBar volume = music.findViewById(R.id.progress_volumn);
        assertEquals(40, 100 * volume.getProgress() / volume.getMax());   // volume 40 shows at 40 %

        music.findViewById(R.id.iv_music_play).performClick();
        // Compares the resource id the play button's drawable came from, so the button has
        // switched to its pause image.
        waitFor(() -> R.drawable.selector_music_pause == shadowOf(((ImageView) music.findViewById(R.id.iv_music_play)).getDrawable()).getCreatedFromResId());
        // Playing is recorded on the server's item as playState '1'.
        assertEquals("1", props("MUSIC1").get("playState").getAsString());
        music.findViewById(R.id.iv_music_next).performClick();
        waitForText("稻香-");
        music.findViewById(R.id.iv_music_previous).performClick();
        waitForText("晴天-");
        music.findViewById(R.id.iv_increase_volumn).performClick();
        // At the start 100 * progress / max = 40, and one tap gives 5; with progress 4 and max 10
        // both hold (100 * 4 / 10 = 40).
        waitFor(() -> volume.getProgress() == 5);
        // a drag to 30 % of the bar sets volume 30
        long t = SystemClock.uptimeMillis();
        // Measured inside the padding, so 0.3 is taken of the track alone: left padding plus 30 %
        // of the width between the paddings.
        float x = volume.getPaddingLeft() + 0.3f * (volume.getWidth() - volume.getPaddingLeft() - volume.getPaddingRight());
        volume.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, volume.getHeight() / 2f, 0));
        // Down and up at the same x, 50 ms apart, make a tap on the bar rather than a drag across
        // it.
        volume.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, volume.getHeight() / 2f, 0));
        waitFor(() -> "30".equals(props("MUSIC1").get("volume").getAsString()));

        music.findViewById(R.id.tv_local).performClick();
        // Rows in the list carry a two-digit index before the title, so the first song shows as
        // "00 晴天".
        waitForText("00 晴天");
        tapItem(find(music.getWindow().getDecorView(), "00 晴天"));
        waitForText("晴天-");
        music.findViewById(R.id.tv_song_list).performClick();
        waitForText("00 晚餐");
        tapItem(find(music.getWindow().getDecorView(), "00 晚餐"));
        // Choosing a scene row only selects it; tv_play is what plays it.
        music.findViewById(R.id.tv_play).performClick();
        waitForText("晚餐-");

        settle(600);
        music.findViewById(R.id.iv_music_play).performClick();
        // A second tap on the play button pauses, and playState goes back to '0'.
        waitFor(() -> "0".equals(props("MUSIC1").get("playState").getAsString()));
    }

    @Test
    public void irControllerCountsAndListsItsAppliancesAndAddsAnAirConditionerAndARemote() throws Exception {
        Activity ir = open("红外控制器", IrControllerActivity.class);
        // Two appliances point at IRC1 from setUp: AIR1 and CIR1.
        waitFor(() -> "2".equals(((TextView) ir.findViewById(R.id.tv_ir_device_count)).getText().toString()));
        ir.findViewById(R.id.group_ir_device_count).performClick();
        Activity list = harness.runUntil(IrDeviceListActivity.class, 10000);
        waitFor(() -> texts(list).containsAll(Arrays.asList("空调", "电视遥控")));
        back(list);

        ir.findViewById(R.id.btn_add_air).performClick();
        Activity guide = harness.runUntil(AddDeviceDetailedActivity.class, 10000);
        // The add flow runs through the search screen and then back to home by itself; each
        // runUntil waits for the next screen in turn.
        guide.findViewById(R.id.btn_add_device_detailed).performClick();
        harness.runUntil(SearchDeviceActivity.class, 10000);
        harness.runUntil(HomeActivity.class, 15000);
        // appliances sorts the types, so the new air conditioner sits next to the one from setUp
        // whatever order the server keeps.
        assertEquals(Arrays.asList("air-conditioner", "air-conditioner", "custom-ir"), appliances());

        // A new controller screen is opened from home, where the count now reads 3.
        Activity ir2 = open("红外控制器", IrControllerActivity.class);
        waitFor(() -> "3".equals(((TextView) ir2.findViewById(R.id.tv_ir_device_count)).getText().toString()));
        ir2.findViewById(R.id.btn_add_custom_ir).performClick();
        harness.runUntil(AddDeviceDetailedActivity.class, 10000).findViewById(R.id.btn_add_device_detailed).performClick();
        harness.runUntil(SearchDeviceActivity.class, 10000);
        harness.runUntil(HomeActivity.class, 15000);
        assertEquals(Arrays.asList("air-conditioner", "air-conditioner", "custom-ir", "custom-ir"), appliances());
    }

    @Test
    public void customRemotePressesAKeyAndLearnsANewOne() throws Exception {
        Activity remoteScreen = open("电视遥控", CustomIrActivity.class);
        waitForText("音量");
        tapItem(find(remoteScreen.getWindow().getDecorView(), "电源"));
        // A plain key sends its codeType, a comma and its code: K1 gives "05,1".
        waitFor(() -> "05,1".equals(irCode()));

        editMode(remoteScreen);
        // This entry shows only in edit mode.
        tapItem(find(remoteScreen.getWindow().getDecorView(), "学习新按键"));
        settle(300);
        tapItem(find(latestPopup().getContentView(), "其他设备"));
        // the hub learns code 3 (the next free one on the controller), the server keeps the key
        waitForText("自定义红外按键");
        // Found by exact name among the server's keys for CIR1.
        JsonObject learned = key("自定义红外按键");
        assertEquals("3", learned.get("code").getAsString());
        assertEquals("05", learned.get("codeType").getAsString());
    }

    @Test
    public void customRemoteKeysAreRenamedGivenAnIconReLearnedAndDeleted() throws Exception {
        Activity remoteScreen = open("电视遥控", CustomIrActivity.class);
        waitForText("音量");
        editMode(remoteScreen);
        // 音量 is dragged before 电源: each action below acts on the key chosen, now shown first or second
        dragKey(remoteScreen, "音量", "电源");

        keyMenu(remoteScreen, "音量", "重命名");
        // The rename dialog is a DialogFragment reached by its tag "rename".
        DialogFragment rename = (DialogFragment) ((FragmentActivity) remoteScreen).getSupportFragmentManager().findFragmentByTag("rename");
        ((EditText) rename.getDialog().findViewById(R.id.edit_input_dialog)).setText("音量加");
        rename.getDialog().findViewById(R.id.tv_input_dialog_confirm).performClick();
        waitForText("音量加");
        // Renaming keeps K2's code '2'.
        assertEquals("2", key("音量加").get("code").getAsString());

        keyMenu(remoteScreen, "音量加", "更换图标");
        Activity covers = harness.runUntil(ChooseIrCoverActivity.class, 10000);
        settle(300);
        // Picks the cover at list position 5; the server then records its icon as
        // "customir_4.png".
        tapItem(((RecyclerView) covers.findViewById(R.id.rv_common_fragment)).getLayoutManager().findViewByPosition(5));
        clickOverIcon(covers);
        harness.runUntil(CustomIrActivity.class, 10000);
        waitFor(() -> "customir_4.png".equals(key("音量加").get("icon").getAsString()));

        // the first key of the grid can be re-learned too
        keyMenu(remoteScreen, "电源", "重新学习");
        waitFor(() -> "重新学习成功".equals(ShadowToast.getTextOfLatestToast()));
        // Re-learning keeps the key's code '1'.
        assertEquals("1", key("电源").get("code").getAsString());

        keyMenu(remoteScreen, "电源", "删除");
        waitFor(() -> key("电源") == null);
        assertFalse(texts(remoteScreen).contains("电源"));
        // Only the deleted key goes; the renamed one is still on the server.
        assertNotNull(key("音量加"));
    }

    @Test
    public void comboKeyIsMadeFromTwoKeysAndPressed() throws Exception {
        Activity remoteScreen = open("电视遥控", CustomIrActivity.class);
        waitForText("音量");
        editMode(remoteScreen);
        // The combo starts from 电源 (code 1); tapping 音量 (code 2) adds it, which gives the "1,2"
        // checked below.
        keyMenu(remoteScreen, "电源", "组合");
        Activity combo = harness.runUntil(CombinationActivity.class, 10000);
        settle(300);
        tapItem(find(combo.getWindow().getDecorView(), "音量"));
        combo.findViewById(R.id.btn_combo).performClick();
        settle(300);
        DialogFragment name = (DialogFragment) ((FragmentActivity) combo).getSupportFragmentManager().findFragmentByTag("rename");
        ((EditText) name.getDialog().findViewById(R.id.edit_input_dialog)).setText("看电视");
        name.getDialog().findViewById(R.id.tv_input_dialog_confirm).performClick();
        harness.runUntil(CustomIrActivity.class, 10000);
        waitFor(() -> key("看电视") != null);
        assertEquals("1,2", key("看电视").get("code").getAsString());
        assertEquals("combo", key("看电视").get("type").getAsString());

        // the combo page: press the new combo (back in normal mode)
        ((android.support.v4.view.ViewPager) remoteScreen.findViewById(R.id.vp_custom_ir)).setCurrentItem(1, false);
        waitForText("看电视");
        tapItem(find(remoteScreen.getWindow().getDecorView(), "看电视"));
        // In both presses in this test the combo's codes appear joined without commas at the end
        // of a nine-character string: 1,2 gives "000000012" and 1,2,2 gives "000000122".
        waitFor(() -> "000000012".equals(irCode()));

        // 开机组合 edited from 1,2 to 1,2,2 and saved, then renamed: the rename keeps the edited code
        editMode(remoteScreen);
        keyMenu(remoteScreen, "开机组合", "编辑");
        Activity edit = harness.runUntil(CombinationActivity.class, 10000);
        settle(300);
        // Adding 音量 again appends code 2, so 1,2 becomes 1,2,2.
        tapItem(find(edit.findViewById(R.id.rv_combination), "音量"));
        edit.findViewById(R.id.btn_combo).performClick();
        settle(300);
        ((DialogFragment) ((FragmentActivity) edit).getSupportFragmentManager().findFragmentByTag("rename"))
                .getDialog().findViewById(R.id.tv_input_dialog_confirm).performClick();
        harness.runUntil(CustomIrActivity.class, 10000);
        waitFor(() -> "1,2,2".equals(key("开机组合").get("code").getAsString()));
        editMode(remoteScreen);
        keyMenu(remoteScreen, "开机组合", "重命名");
        DialogFragment rename = (DialogFragment) ((FragmentActivity) remoteScreen).getSupportFragmentManager().findFragmentByTag("rename");
        ((EditText) rename.getDialog().findViewById(R.id.edit_input_dialog)).setText("开机");
        rename.getDialog().findViewById(R.id.tv_input_dialog_confirm).performClick();
        waitFor(() -> key("开机") != null);
        // A rename after an edit must not bring back the old "1,2".
        assertEquals("1,2,2", key("开机").get("code").getAsString());
        // The test keeps tapping on the same screen afterwards, so back here leaves edit mode
        // rather than closing the screen.
        back(remoteScreen);
        tapItem(find(remoteScreen.getWindow().getDecorView(), "开机"));
        waitFor(() -> "000000122".equals(irCode()));
    }

    @Test
    public void speakerStudyUploadsTheHousesDevicesAndScenes() throws Exception {
        Activity speaker = open("小智", SmallzhiActivity.class);
        speaker.findViewById(R.id.tv_smallzhi_study).performClick();
        waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // What the hub received for HOST1 when the screen uploaded.
        JsonObject got = harness.hub.devices2.speaker("HOST1");
        assertTrue(got.toString(), got.get("devices").toString().contains("\"LAMP1_power_1\""));
        assertTrue(got.toString(), got.get("devices").toString().contains("\"打开客厅灯\""));
        assertTrue(got.toString(), got.get("scenes").toString().contains("\"回家\""));
        // The study button is enabled again once the upload is done.
        assertTrue(speaker.findViewById(R.id.tv_smallzhi_study).isEnabled());
    }

    @Test
    public void robotScreenShowsNotLicensedWhenTheLicenceServerRefuses() throws Exception {
        Activity robot = open("机器人", GowildActivity.class);
        // The licence server refuses, so only the not-licensed text may show.
        waitForText("设备未认证");
        assertFalse(texts(robot).contains("设备已认证"));
    }

    // ---------------------------------------------------------------- helpers

    private interface Check {
        /**
         * Like Callable<Boolean>, so that checks may throw checked exceptions.
         */
        boolean ok() throws Exception;
    }

    private void waitFor(Check check) throws Exception {
        // The deadline is wall-clock time, while each loop also moves the app on by 100 ms; on
        // timeout the message lists what the top screen shows.
        long deadline = System.currentTimeMillis() + 10000;
        while (!check.ok()) {
            assertTrue("timed out; on screen: " + texts(harness.top()), System.currentTimeMillis() < deadline);
            settle(100);
        }
    }

    /** Lets the app run for ms, its clock (frames, layout, delayed posts) moving on too. */
    private void settle(long ms) throws Exception {
        // Both clocks must advance: the harness's work alone would leave posts on the main looper
        // waiting, and the reverse leaves the harness's work undone.
        harness.runFor(ms);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void waitForText(String text) throws Exception {
        // Prefix match on any visible text of the top activity, so "稻香-" matches a title with an
        // empty singer.
        waitFor(() -> texts(harness.top()).stream().anyMatch(t -> t.startsWith(text)));
    }

    /**
     * Texts in the order of the ids given; each id must be a TextView.
     */
    private static List<String> shown(Activity a, int... ids) {
        List<String> shown = new ArrayList<>();
        for (int id : ids) {
            shown.add(((TextView) a.findViewById(id)).getText().toString());
        }
        return shown;
    }

    private static List<String> texts(Activity a) {
        return AppHarness.visibleTexts(a);
    }

    /** Opens a device screen with the "point" icon of its home card. */
    private Activity open(String name, Class<? extends Activity> cls) throws Exception {
        // A card may be off screen, so the list is scrolled to the top and then down by a third of
        // its height, at most 20 times, until a visible text starting with the name shows.
        View root = harness.top().getWindow().getDecorView();
        RecyclerView page = root.findViewById(R.id.rv_home_page_edit_option);
        List<View> shown = new ArrayList<>();
        page.scrollToPosition(0);
        settle(50);
        collect(root, name, shown);
        for (int i = 0; i < 20 && shown.isEmpty(); i++) {
            page.scrollBy(0, page.getHeight() / 3);
            settle(50);
            collect(root, name, shown);
        }
        // Prefix match, first in view order: "空调" does not match "中央空调", since the match is from
        // the start of the text.
        View v = find(root, name);
        // Climbs to the card, the direct child of the RecyclerView, where the point icon is.
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        v.findViewById(R.id.iv_card_control_panel_point).performClick();
        return harness.runUntil(cls, 10000);
    }

    private void back(Activity a) throws Exception {
        a.onBackPressed();
        settle(300);
    }

    /** The IR code the hub last sent through the IR controller. */
    private String irCode() {
        JsonObject props = HomeRoutes.stored(harness.server, irController).getAsJsonObject("props");
        // Null until the hub has sent a code, since the controller was seeded without props.
        return props == null || !props.has("ctrl") ? null : props.get("ctrl").getAsString();
    }

    private JsonObject props(String device) {
        for (JsonObject i : HomeRoutes.itemsOfOwner(harness.server, me)) {
            // Returns the first matching item's props, which may itself be null.
            if (device.equals(i.has("device") ? i.get("device").getAsString() : null)) return i.getAsJsonObject("props");
        }
        return null;
    }

    private JsonObject itemOf(String device) {
        for (JsonObject i : HomeRoutes.itemsOfOwner(harness.server, me)) {
            if (i.has("device") && device.equals(i.get("device").getAsString())) return i;
        }
        return null;
    }

    private String unitState(String unit, String key) {
        // Reads the unit's state as the hub holds it, not as the server does.
        return harness.hub.devices2.airconUnit("CAC1", unit).get(key).getAsString();
    }

    /** Device types of the appliances of the IR controller the server holds. */
    private List<String> appliances() {
        List<String> out = new ArrayList<>();
        for (JsonObject i : HomeRoutes.itemsOfOwner(harness.server, me)) {
            // Only items pointing at IRC1 count, which leaves out the controller itself, the lamp
            // and the other devices.
            if (i.has("ir-controller") && "IRC1".equals(i.get("ir-controller").getAsString())) out.add(i.get("deviceType").getAsString());
        }
        // A null comparator sorts by natural String order.
        out.sort(null);
        return out;
    }

    /** The remote's key with this name, as the server keeps it. */
    private JsonObject key(String name) {
        // Keys are held by id; the first whose name equals the given one exactly is returned, and
        // null if none does.
        JsonObject keys = Devices2Routes.customKeys(harness.server, "CIR1");
        for (String id : keys.keySet()) {
            if (name.equals(keys.getAsJsonObject(id).get("name").getAsString())) return keys.getAsJsonObject(id);
        }
        return null;
    }

    private View row(Activity a, String name) {
        // Returns the list row holding the text, the direct child of its RecyclerView.
        View v = find(a.getWindow().getDecorView(), name);
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    private void editMode(Activity remoteScreen) throws Exception {
        clickUp(find(remoteScreen.getWindow().getDecorView(), "编辑"));
        // The edit-only entry showing is the sign that edit mode is on.
        waitForText("学习新按键");
    }

    /** In edit mode: taps the key, then the entry of its menu. */
    private void keyMenu(Activity remoteScreen, String key, String entry) throws Exception {
        // Settling before each tap lets the previous popup or animation appear before the next
        // lookup.
        settle(300);
        tapItem(find(remoteScreen.getWindow().getDecorView(), key));
        settle(300);
        tapItem(find(latestPopup().getContentView(), entry));
        settle(300);
    }

    /** Drags the key onto another through the grid's own drag callback, as ItemTouchHelper does, then drops. */
    private void dragKey(Activity remoteScreen, String from, String to) throws Exception {
        RecyclerView grid = (RecyclerView) row(remoteScreen, from).getParent();
        // The callback is a private field of ItemTouchHelper, read by reflection to reach the
        // grid's own move and drop logic.
        java.lang.reflect.Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        for (int i = 0; i < grid.getItemDecorationCount(); i++) {
            if (grid.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                ItemTouchHelper.Callback cb = (ItemTouchHelper.Callback) callback.get(grid.getItemDecorationAt(i));
                // Both holders are read before any move, so the move goes from one key's row to
                // the other's.
                cb.onMove(grid, grid.getChildViewHolder(row(remoteScreen, from)), grid.getChildViewHolder(row(remoteScreen, to)));
                // Going back to idle is the drop that ends the drag.
                cb.onSelectedChanged(null, ItemTouchHelper.ACTION_STATE_IDLE);
            }
        }
        settle(300);
    }

    private void clickOverIcon(Activity a) throws Exception {
        View over = a.findViewById(R.id.iv_overflow);
        over.performClick();
        settle(300);
    }

    private static PopupWindow latestPopup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Fails if the newest popup is not showing, rather than acting on a closed one.
        assertTrue(popup.isShowing());
        return popup;
    }

    /** Taps the list row showing this view, as a finger does (the lists take touches, not clicks). */
    private void tapItem(View v) throws Exception {
        View child = v;
        while (!(child.getParent() instanceof RecyclerView)) {
            child = (View) child.getParent();
        }
        // The touch is sent to the list itself, since the rows react to the list's touch handling
        // and not to clicks.
        RecyclerView list = (RecyclerView) child.getParent();
        Rect r = new Rect();
        v.getDrawingRect(r);
        // The view's own rectangle is turned into the list's coordinates so the tap lands on its
        // centre.
        list.offsetDescendantRectToMyCoords(v, r);
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 0));
        settle(200);
    }

    /** The first shown TextView whose text starts with this text. */
    private static View find(View root, String text) {
        List<View> out = new ArrayList<>();
        collect(root, text, out);
        List<View> all = new ArrayList<>();
        // An empty prefix matches every visible TextView; these texts are gathered only for the
        // failure message.
        collect(root, "", all);
        List<String> seen = new ArrayList<>();
        for (View v : all) seen.add(((TextView) v).getText().toString());
        assertTrue("no " + text + " in " + seen, !out.isEmpty());
        // The first match in depth-first view order.
        return out.get(0);
    }

    private static void collect(View v, String text, List<View> out) {
        // Views that are not VISIBLE are skipped with their whole subtree, so hidden pages and
        // gone rows never match.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(text)) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), text, out);
            }
        }
    }

    private static void clickUp(View v) {
        // The text itself often has no listener, so this climbs to the nearest parent that has
        // one.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }
}
