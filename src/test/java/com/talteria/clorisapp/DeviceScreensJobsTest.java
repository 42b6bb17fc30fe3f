/*
 * Drives each device detail screen end to end under Robolectric. Every test puts a device item
 * into the home's device column on the harness server, launches the app and opens the device from
 * its home card. It then presses views, drags bars or has the harness hub report values. Results
 * are read back from two places: the props and users the server stores for the item, and what the
 * screen shows. waitFor ties the two together by running the harness in short steps until a
 * condition holds or ten seconds of wall-clock time pass.
 */
package com.talteria.clorisapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talteria.clorisapp.mvp.device.ct.CtLightActivity;
import com.talteria.clorisapp.mvp.device.curtain.CurtainActivity;
import com.talteria.clorisapp.mvp.device.laundry.LaundryActivity;
import com.talteria.clorisapp.mvp.device.lock.view.LockActivity;
import com.talteria.clorisapp.mvp.device.lock.view.LockUserManagerActivity;
import com.talteria.clorisapp.mvp.device.manipulator.ManipulatorActivity;
import com.talteria.clorisapp.mvp.device.onemotor.OneMotorActivity;
import com.talteria.clorisapp.mvp.device.rgb.view.RgbwLightActivity;
import com.talteria.clorisapp.mvp.device.sensor.doorsensor.DoorSensorActivity;
import com.talteria.clorisapp.mvp.device.sensor.motionsensor.MotionSensorActivity;
import com.talteria.clorisapp.mvp.device.sensor.temphumiditysensor.TempHumiditySensorActivity;
import com.talteria.clorisapp.mvp.home.view.HomeActivity;
import com.talteria.clorisapp.mvp.messagelist.device.PropertyTimelineActivity;
import com.talteria.clorisapp.widget.CurtainView;
import com.talteria.clorisapp.widget.HumidityView;
import com.talteria.clorisapp.widget.colorpicker.ColorSeekBar;
import com.zhhjia.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.server.HomeRoutes;

/** The device screens' jobs, each opened from its home card, against the stand-in server and hub. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScreensJobsTest {
    /**
     * Created and started fresh in setUp for each test and stopped in tearDown, so no stored item
     * or open screen carries over between tests.
     */
    private AppHarness harness;
    /**
     * Id of the home's "设备" column; add places every device item into it.
     */
    private String column;
    /**
     * Maps a device id such as "RGB1" to the server's item id, filled by add and read by prop and
     * userName; a second add with the same device id replaces the earlier entry.
     */
    private final Map<String, String> itemOf = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        harness = new AppHarness().start();
        String me = harness.saveAccount("13800000081", "secret81");
        // The account is saved first because the default zone, and so the column, is looked up for
        // that account.
        column = HomeRoutes.column(harness.server, HomeRoutes.defaultZone(harness.server, me), "设备");
    }

    @After
    public void tearDown() {
        harness.stop();
    }

    @Test
    public void rgbwLightPowerPresetColourTemperatureAndBrightnessGoToTheHubAndThePowerShows() throws Exception {
        Activity a = open(RgbwLightActivity.class, "{name:{zh:'彩灯'},device:'RGB1',deviceType:'rgbw-light',prop:'power',value:'0',props:{power:'0'}}");
        ImageView power = a.findViewById(R.id.btn_rgbw);
        power.performClick();
        waitFor(() -> resId(power) == R.drawable.img_light_power_open);
        assertEquals("1", prop("RGB1", "power"));
        // the first preset ("日常") goes out as hue / saturation / brightness
        child(a.findViewById(R.id.rv_rgb_recommend), 0).findViewById(R.id.group_light_recommend_color).performClick();
        float[] hsv = new float[3];
        Color.colorToHSV(ContextCompat.getColor(a, R.color.color_light_rec_01), hsv);
        // Hue and saturation go out on a 0..254 scale and are cast down to an int: a preset hue of
        // 180 degrees would be sent as 180 / 360 * 254 = 127.
        waitFor(() -> String.valueOf((int) (hsv[0] / 360 * 254)).equals(prop("RGB1", "hue")));
        assertEquals(String.valueOf((int) (hsv[1] * 254)), prop("RGB1", "saturation"));
        // the daylight page's bars: colour temperature and brightness
        a.findViewById(R.id.tv_light_daylight).performClick();
        idle();
        ColorSeekBar temp = a.findViewById(R.id.colorseek_colortemp);
        ColorSeekBar bright = a.findViewById(R.id.colorseek_brightness);
        drag(temp, 0.25f);
        drag(bright, 0.75f);
        // Brightness uses a 0..255 scale instead, taken from the bar's own progress, so a progress
        // of 0.75 would give 191.
        waitFor(() -> String.valueOf((int) (255 * bright.getCurrentProgress())).equals(prop("RGB1", "brightness")));
        int kelvin = Integer.parseInt(prop("RGB1", "color-temp"));
        assertTrue(String.valueOf(kelvin), kelvin > 3500 && kelvin <= 6500);   // the cool half of the bar
        // the warm half falls steadily from 3500 to 2700 (0.75 gives about 3100)
        drag(temp, 0.75f);
        waitFor(() -> Integer.parseInt(prop("RGB1", "color-temp")) <= 3500);
        // The expected value comes from getCurrentProgress rather than from the 0.75 that was
        // dragged to, so it matches whatever progress the bar settled on.
        assertEquals(String.valueOf((int) (3500 - 800 * (temp.getCurrentProgress() - 0.5) * 2)), prop("RGB1", "color-temp"));
        // A power '0' report from the hub, with no press, must switch the button back to its off
        // drawable.
        harness.hub.report("RGB1", "{power:'0'}");
        waitFor(() -> resId(power) == R.drawable.img_light_power_off);
        // the colour-picker page: a pick on the palette sends that colour (left edge cyan, right edge red)
        a.findViewById(R.id.tv_light_colorma).performClick();
        idle();
        View picker = a.findViewById(R.id.colorpicker);
        drag(picker, 0.1f);
        // 127 is half of the 0..254 hue scale, the value the left part of the palette is expected
        // to give.
        waitFor(() -> hueNear(127));
        assertTrue(prop("RGB1", "saturation"), Integer.parseInt(prop("RGB1", "saturation")) > 200);
        drag(picker, 0.9f);
        waitFor(() -> hueNear(0));
        // the colour the hub reports shows around the power button
        harness.hub.report("RGB1", "{hue:'212',saturation:'180',brightness:'230'}");
        // The reported values are scaled back to Color's ranges, hue and saturation from 0..254
        // and brightness from 0..255: 212 becomes about 300.5 degrees, 180 about 0.709 and 230
        // about 0.902, at full alpha.
        int reported = Color.HSVToColor(255, new float[]{212f / 254 * 360, 180f / 254, 230f / 255});
        waitFor(() -> power.getBackground() instanceof ColorDrawable && ((ColorDrawable) power.getBackground()).getColor() == reported);
    }

    @Test
    public void ctLightOpensFromItsCardAndItsPowerFollowsTheHub() throws Exception {
        Activity a = open(CtLightActivity.class, "{name:{zh:'暖光灯'},device:'CT1',deviceType:'ct-light',prop:'power',value:'0',props:{power:'0'}}");
        // the device says it is on: the switch then turns it off, and once that is reported, on again
        harness.hub.report("CT1", "{power:'1'}");
        harness.runFor(500);
        // The report arrives while the screen is open, and the switch must show the open drawable
        // without any press.
        assertEquals(R.drawable.img_light_power_open, resId(a.findViewById(R.id.iv_ct_switch)));
        a.findViewById(R.id.iv_ct_switch).performClick();
        waitFor(() -> "0".equals(prop("CT1", "power")));
        waitFor(() -> resId(a.findViewById(R.id.iv_ct_switch)) == R.drawable.img_light_power_off);
        harness.runFor(500);
        a.findViewById(R.id.iv_ct_switch).performClick();
        waitFor(() -> "1".equals(prop("CT1", "power")));
        ColorSeekBar bright = a.findViewById(R.id.colorseek_ct_brightness);
        drag(bright, 0.5f);
        drag(a.findViewById(R.id.colorseek_ct_colortemp), 0.1f);
        waitFor(() -> String.valueOf((int) (bright.getCurrentProgress() * 255)).equals(prop("CT1", "brightness")));
        // A bar at 0.1 lies in the cool half, so the sent value is expected above 6000.
        waitFor(() -> prop("CT1", "color-temp") != null && Integer.parseInt(prop("CT1", "color-temp")) > 6000);
        // the warm half falls steadily from 3500 to 2700 (0.75 gives about 3100)
        ColorSeekBar temp = a.findViewById(R.id.colorseek_ct_colortemp);
        drag(temp, 0.75f);
        waitFor(() -> Integer.parseInt(prop("CT1", "color-temp")) <= 3500);
        assertEquals(String.valueOf((int) (3500 - 800 * (temp.getCurrentProgress() - 0.5) * 2)), prop("CT1", "color-temp"));
    }

    @Test
    public void curtainOpensClosesPausesTurnsAndFollowsTheReportedLevel() throws Exception {
        Activity a = open(CurtainActivity.class, "{name:{zh:'窗帘'},device:'CUR1',deviceType:'built-in-motor',prop:'level',value:'30',props:{level:'30',direction:'1'}}");
        TextView percent = a.findViewById(R.id.tv_curtain_progress);
        TextView direction = a.findViewById(R.id.tv_curtain_direction);
        // The item's direction '1' must show as "方向：正向" before any press.
        waitFor(() -> "方向：正向".equals(direction.getText().toString()));
        assertEquals("30", percent.getText().toString());
        a.findViewById(R.id.iv_curtain_open).performClick();
        waitFor(() -> "100".equals(prop("CUR1", "level")));
        a.findViewById(R.id.iv_curtain_pause).performClick();
        // Pause is sent as a level of 255, not as a position.
        waitFor(() -> "255".equals(prop("CUR1", "level")));
        a.findViewById(R.id.iv_curtain_close).performClick();
        waitFor(() -> "0".equals(prop("CUR1", "level")));
        // moved by hand: the hub reports 40 and the curtain goes there
        harness.hub.report("CUR1", "{level:'40'}");
        harness.runFor(500);
        // Idling the main looper for four seconds gives the curtain view time to settle on the
        // reported level before its progress is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("40", percent.getText().toString());
        // For level 40 the drawn progress is expected to be 0.6, that is 1 - 40 / 100.
        assertEquals(0.6f, ((CurtainView) a.findViewById(R.id.curtainview)).getCurrentDataProgress(), 0.001f);
        // refresh asks the hub for the device's values and moves nothing
        int heard = harness.hub.received().size();
        a.findViewById(R.id.group_curtain_refresh).performClick();
        waitFor(() -> harness.hub.received().size() > heard);
        harness.runFor(500);
        List<JsonObject> sent = harness.hub.received().subList(heard, harness.hub.received().size());
        for (JsonObject m : sent) {
            assertFalse("refresh sent " + m, "set".equals(m.get("cmd").getAsString()));
        }
        assertTrue(sent.toString(), sent.stream().anyMatch(m -> "get".equals(m.get("cmd").getAsString()) && "CUR1".equals(m.get("id").getAsString())));
        assertEquals("40", percent.getText().toString());
        // direction: the text's link opens the choice, "反向" goes out and comes back
        ((Spanned) direction.getText()).getSpans(0, direction.length(), ClickableSpan.class)[0].onClick(direction);
        idle();
        dialog(a, "direction").findViewById(R.id.tv_any_condition).performClick();
        waitFor(() -> "方向：反向".equals(direction.getText().toString()));
        // The choice "反向" is stored as direction '0'.
        assertEquals("0", prop("CUR1", "direction"));
    }

    @Test
    public void motorAndManipulatorOpenClosePauseAndHighlightTheReportedState() throws Exception {
        // The manipulator is added before launch, so its card is already on the home page when the
        // test returns there.
        add("{name:{zh:'机械手'},device:'ARM1',deviceType:'manipulator',prop:'power',value:'0'}");
        Activity a = open(OneMotorActivity.class, "{name:{zh:'开窗器'},device:'MOT1',deviceType:'motor-control-1-way',prop:'state1',value:'0'}");
        ImageView open = a.findViewById(R.id.iv_one_motor_open);
        ImageView pause = a.findViewById(R.id.iv_one_motor_pause);
        open.performClick();
        waitFor(() -> resId(open) == R.drawable.img_motor_open_pressed);
        assertEquals("1", prop("MOT1", "state1"));
        pause.performClick();
        waitFor(() -> resId(pause) == R.drawable.img_motor_pause_pressed);
        // Pause releases open: the open image goes back to its plain drawable.
        assertEquals(R.drawable.img_motor_open, resId(open));
        a.onBackPressed();
        harness.runUntil(HomeActivity.class, 10000);
        Activity arm = openCard("机械手", ManipulatorActivity.class);
        ImageView close = arm.findViewById(R.id.iv_one_motor_close);
        arm.findViewById(R.id.iv_one_motor_open).performClick();
        waitFor(() -> "1".equals(prop("ARM1", "power")));
        close.performClick();
        waitFor(() -> resId(close) == R.drawable.img_motor_close_pressed);
        waitFor(() -> "0".equals(prop("ARM1", "power")));
    }

    @Test
    public void airerCommandsGoOutAndItsStateShowsWithHeatingAndAirDryingExclusive() throws Exception {
        Activity a = open(LaundryActivity.class, "{name:{zh:'晾衣架'},device:'AIR1',deviceType:'airer',prop:'motor',value:'0',"
                + "props:{motor:'0',light:'0',sterilize:'0',heat:'0',air:'0'}}");
        a.findViewById(R.id.group_laundry_up).performClick();
        waitFor(() -> resId(a.findViewById(R.id.iv_laundry_up)) == R.drawable.img_laundry_up_pressed);
        a.findViewById(R.id.group_laundry_lighting).performClick();
        waitFor(() -> resId(a.findViewById(R.id.iv_laundry_lighting)) == R.drawable.img_laundry_lighting_pressed);
        assertEquals(ContextCompat.getColor(a, R.color.colorPrimary), ((TextView) a.findViewById(R.id.tv_laundry_lighting)).getCurrentTextColor());
        a.findViewById(R.id.group_laundry_dry).performClick();
        waitFor(() -> resId(a.findViewById(R.id.iv_laundry_dry)) == R.drawable.img_laundry_dry_pressed);
        // air drying is asked for while heating: the hub takes it, the screen keeps it off
        a.findViewById(R.id.group_laundry_air_dry).performClick();
        waitFor(() -> "1".equals(prop("AIR1", "air")));
        harness.runFor(500);
        assertEquals(R.drawable.img_laundry_air_dry, resId(a.findViewById(R.id.iv_laundry_air_dry)));
        // Lighting, turned on earlier, stays '1' through the air-dry request.
        assertEquals("1", prop("AIR1", "light"));
    }

    @Test
    public void lockShowsItsStateOpensAfterTheDoorbellAndItsLogListsTheEvents() throws Exception {
        // With lock '0' and battery '1', the screen must show the lock closed and the battery
        // abnormal, and the open button stays disabled until a doorbell.
        Activity a = open(LockActivity.class, "{name:{zh:'门锁'},device:'LOCK1',deviceType:'lock',prop:'lock',value:'0',props:{lock:'0',battery:'1'},users:[]}");
        TextView state = a.findViewById(R.id.tv_lock_state);
        TextView openButton = a.findViewById(R.id.btn_lock_open);
        waitFor(() -> "已关锁".equals(state.getText().toString()));
        assertEquals("电池: 异常", ((TextView) a.findViewById(R.id.tv_lock_battery_state)).getText().toString());
        assertFalse(openButton.isEnabled());
        harness.hub.report("LOCK1", "{doorbell:'1'}");
        waitFor(() -> openButton.isEnabled() && openButton.getText().toString().startsWith("门铃响，请开锁"));
        openButton.performClick();
        idle();
        // The button opens a dialog tagged "doorbell", whose unlock-now view sets lock to '1'.
        dialog(a, "doorbell").findViewById(R.id.tv_unlock_now).performClick();
        waitFor(() -> "已开锁".equals(state.getText().toString()));
        assertEquals("1", prop("LOCK1", "lock"));
        a.findViewById(R.id.btn_lock_log).performClick();
        Activity log = harness.runUntil(PropertyTimelineActivity.class, 10000);
        waitFor(() -> AppHarness.visibleTexts(log).contains("已开锁"));
        // The log screen lists both the unlock and the doorbell events.
        assertTrue(AppHarness.visibleTexts(log).contains("门铃响了"));
    }

    @Test
    public void lockUsersAreListedRenamedDeletedAndAddedByTheNextUnlock() throws Exception {
        Activity lock = open(LockActivity.class, "{name:{zh:'门锁'},device:'LOCK1',deviceType:'lock',prop:'lock',value:'0',props:{lock:'0'},"
                + "users:[{id:'1',name:{zh:'爸爸'}},{id:'2',name:{zh:'妈妈'}}]}");
        harness.runFor(1000);
        lock.findViewById(R.id.iv_overflow).performClick();
        Activity a = harness.runUntil(LockUserManagerActivity.class, 10000);
        waitForText("妈妈");
        RecyclerView list = a.findViewById(R.id.rv_lock_user);
        // rename 妈妈
        child(list, 1).findViewById(R.id.iv_lock_user_rename).performClick();
        idle();
        confirmInput(a, "rename", "外婆");
        waitForText("外婆");
        assertEquals("外婆", userName("LOCK1", "2"));
        // delete 爸爸
        child(list, 0).findViewById(R.id.iv_lock_user_del).performClick();
        idle();
        // Row 0 is user id 1; the deletion is confirmed by the "删除" text in the newest popup
        // window.
        find(shadowOf(a.getApplication()).getLatestPopupWindow().getContentView(), "删除").performClick();
        waitFor(() -> !AppHarness.visibleTexts(a).contains("爸爸"));
        // userName gives null once the user is gone from the stored users array.
        assertEquals(null, userName("LOCK1", "1"));
        // add: wait for the next unlock, then name that user
        a.findViewById(R.id.btn_add_lock_user).performClick();
        idle();
        find(shadowOf(a.getApplication()).getLatestPopupWindow().getContentView(), "确定").performClick();
        idle();
        // The unlock reports user '3', whom the lock does not have yet, and that is what opens the
        // "newname" dialog.
        harness.hub.report("LOCK1", "{unlock:'3'}");
        waitFor(() -> ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag("newname") != null);
        idle();
        confirmInput(a, "newname", "小明");
        waitForText("小明");
        assertEquals("小明", userName("LOCK1", "3"));
    }

    @Test
    public void sensorsShowStateBatteryTamperTemperatureAndHumidityAsTheHubReports() throws Exception {
        // a humiture sensor that has not reported yet (no value) opens too
        add("{name:{zh:'温湿度'},device:'TH1',deviceType:'humiture-sensor',prop:'temp'}");
        Activity door = open(DoorSensorActivity.class, "{name:{zh:'大门'},device:'DOOR1',deviceType:'door-sensor',prop:'state',value:'0'}");
        assertTrue(AppHarness.visibleTexts(door).contains("门窗被关闭"));
        // Keys with a hyphen are quoted in the lenient JSON.
        harness.hub.report("DOOR1", "{state:'1','battery-alarm':'1',tamper:'1'}");
        waitForText("门窗被开启");
        assertTrue(AppHarness.visibleTexts(door).contains("电池: 异常"));
        assertTrue(AppHarness.visibleTexts(door).contains("防拆: 异常"));
        door.onBackPressed();
        harness.runUntil(HomeActivity.class, 10000);
        Activity th = openCard("温湿度", TempHumiditySensorActivity.class);
        harness.hub.report("TH1", "{temp:'2650',humidity:'5120','battery-alarm':'1'}");
        // The temperature view's private "text" field is read by reflection; a report of 2650 is
        // expected to show as 27, and a humidity of 5120 as 51.
        waitFor(() -> "27".equals(field(th.findViewById(R.id.temperature_view), "text")));
        assertEquals("51", field(th.findViewById(R.id.humidity_view), "text"));
        assertEquals("电池: 异常", ((TextView) th.findViewById(R.id.tv_temp_humidity_battery_state)).getText().toString());
        // the water settles at its first level of 50 % and the wave scrolls; a level of 30 fills 30 %
        HumidityView humidity = th.findViewById(R.id.humidity_view);
        waitFor(() -> Math.abs(Float.parseFloat(field(humidity, "waterLevelRatio")) - 0.5f) < 0.01f);
        // String.valueOf of a float zero is "0.0", so this waits for the wave shift to leave zero.
        waitFor(() -> !"0.0".equals(field(humidity, "waveShiftRatio")));
        // A progress of 30 is expected to give a water level ratio of 0.3.
        humidity.setProgress(30);
        waitFor(() -> Math.abs(Float.parseFloat(field(humidity, "waterLevelRatio")) - 0.3f) < 0.01f);
    }

    @Test
    public void historyPagesTheRecordedEventsAndAnEmptyHistoryShowsItsNotice() throws Exception {
        add("{name:{zh:'走廊'},device:'PIR1',deviceType:'motion-sensor',prop:'state',value:'0'}");
        Activity door = open(DoorSensorActivity.class, "{name:{zh:'大门'},device:'DOOR1',deviceType:'door-sensor',prop:'state',value:'0'}");
        // Even i sends state '1' and odd i state '0'; the last, i = 24, is even, so the newest
        // event opens the door.
        for (int i = 0; i < 25; i++) {
            harness.hub.report("DOOR1", i % 2 == 0 ? "{state:'1'}" : "{state:'0'}");
        }
        door.findViewById(R.id.btn_sensor_log).performClick();
        Activity log = harness.runUntil(PropertyTimelineActivity.class, 10000);
        RecyclerView rv = log.findViewById(R.id.rv_common_fragment);
        // The first page holds at least 20 entries; scrolling to the last one must then load the
        // rest, up to all 25.
        waitFor(() -> rv.getAdapter().getItemCount() >= 20);
        assertTrue(AppHarness.visibleTexts(log).contains("门窗被开启"));   // the newest: the 25th report opened it
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        waitFor(() -> ((com.chad.library.adapter.base.BaseQuickAdapter) rv.getAdapter()).getData().size() == 25);
        log.onBackPressed();
        door.onBackPressed();
        // Both back presses are needed to return home before the motion sensor's card is opened.
        harness.runUntil(HomeActivity.class, 10000);
        openCard("走廊", MotionSensorActivity.class).findViewById(R.id.btn_sensor_log).performClick();
        harness.runUntil(PropertyTimelineActivity.class, 10000);
        // The motion sensor never reported, so its history is empty.
        waitForText("暂无任何记录");
    }

    // ---------------------------------------------------------------- helpers

    private interface Check {
        /**
         * Lets the waitFor conditions call code that throws checked exceptions, such as the
         * reflective field reads.
         */
        boolean ok() throws Exception;
    }

    /** Puts a device in the house, starts the app and opens the device from its card. */
    private Activity open(Class<? extends Activity> screen, String item) throws Exception {
        // The item is added before launch so the home page loads with its card.
        add(item);
        harness.launch();
        harness.runUntil(HomeActivity.class, 30000);
        // The card is found by the item's name.zh, read from the same JSON string passed to add.
        return openCard(JsonParser.parseString(item).getAsJsonObject().getAsJsonObject("name").get("zh").getAsString(), screen);
    }

    private Activity openCard(String name, Class<? extends Activity> screen) throws Exception {
        waitForText(name);
        View v = find(harness.top().getWindow().getDecorView(), name);
        // Climbs from the matched text to the view that is a direct child of a RecyclerView, the
        // card row, so the name must sit inside such a row.
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        // Only the control-panel point inside that card is pressed, not the card itself.
        v.findViewById(R.id.iv_card_control_panel_point).performClick();
        Activity a = harness.runUntil(screen, 10000);
        harness.runFor(500);   // the device's answer to get
        return a;
    }

    /** Puts a device (item JSON without its common fields) in the house. */
    private void add(String item) {
        // substring(1) drops the item's opening brace, so "{name:...}" becomes
        // "{type:'device',host:'HOST1',hasDetail:true,name:...}", with the item's own fields after
        // the common ones; the item must start with '{'.
        String id = HomeRoutes.item(harness.server, column, "{type:'device',host:'HOST1',hasDetail:true," + item.substring(1));
        // The device id is read back from the stored item and mapped to the new item id.
        itemOf.put(HomeRoutes.stored(harness.server, id).get("device").getAsString(), id);
    }

    /** The value the stand-in holds for a device's property. */
    private String prop(String deviceId, String key) {
        JsonObject props = HomeRoutes.stored(harness.server, itemOf.get(deviceId)).getAsJsonObject("props");
        // Null when the item has no props object or no such key; otherwise the value as a string.
        return props == null || !props.has(key) ? null : props.get(key).getAsString();
    }

    /** The hue the stand-in holds for the RGBW light is within 2 of this one (0..254 wraps round). */
    private boolean hueNear(int hue) {
        int d = Math.abs(Integer.parseInt(prop("RGB1", "hue")) - hue);
        // The distance is taken both ways round the 0..254 circle: for a target of 0 and a stored
        // 253, d is 253 and 254 - 253 = 1, so it counts as near.
        return Math.min(d, 254 - d) <= 2;
    }

    private void waitFor(Check check) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        // The check runs before each step, so a condition that is already true returns without
        // running the harness. After the deadline passes the check still gets one more try, and
        // then the assertion fails listing the texts on screen.
        while (!check.ok()) {
            assertTrue("timed out; on screen: " + AppHarness.visibleTexts(harness.top()), System.currentTimeMillis() < deadline);
            harness.runFor(100);
        }
    }

    private void waitForText(String text) throws Exception {
        // Looks only at the top activity, which changes as screens open and close.
        waitFor(() -> AppHarness.visibleTexts(harness.top()).contains(text));
    }

    private void idle() throws Exception {
        // A fixed 300 step, used after a press that opens a dialog or popup and before that window
        // is looked up.
        harness.runFor(300);
    }

    private static int resId(View image) {
        // Robolectric's shadow records which resource the drawable was made from, so images are
        // compared by resource id rather than by pixels.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    private static View child(View recycler, int position) {
        // Only positions already bound to a view holder have one; for any other position the
        // holder is null.
        return ((RecyclerView) recycler).findViewHolderForAdapterPosition(position).itemView;
    }

    /** A press and release at this fraction of the bar's width. */
    private static void drag(View bar, float at) {
        long t = SystemClock.uptimeMillis();
        // For a bar 400 wide, at 0.25 gives x = 100; y is always the vertical middle.
        float x = bar.getWidth() * at;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        // DOWN and UP share the same point and down time, and the UP's event time is 50 later, so
        // no move lies between them.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
    }

    private static View dialog(Activity a, String tag) {
        // The fragment must already be added under this tag, which is why callers run idle or
        // waitFor first; the dialog window's decor view is returned for findViewById.
        return ((DialogFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
    }

    private void confirmInput(Activity a, String tag, String text) throws Exception {
        // Fills the input dialog's field, presses its confirm view, then idles so the change can
        // reach the screen and the server.
        View d = dialog(a, tag);
        ((EditText) d.findViewById(R.id.edit_input_dialog)).setText(text);
        d.findViewById(R.id.tv_input_dialog_confirm).performClick();
        idle();
    }

    /** The stand-in's name of a lock user, null when the lock has no such user. */
    private String userName(String deviceId, String userId) {
        // Walks the stored users array, matching on id and returning that user's name.zh.
        for (JsonElement u : HomeRoutes.stored(harness.server, itemOf.get(deviceId)).getAsJsonArray("users")) {
            if (userId.equals(u.getAsJsonObject().get("id").getAsString())) return u.getAsJsonObject().getAsJsonObject("name").get("zh").getAsString();
        }
        return null;
    }

    private static String field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, not its superclasses, so the
        // field must be declared there.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        // String.valueOf turns any value, including floats and null, into text that the callers
        // compare or parse.
        return String.valueOf(f.get(o));
    }

    /** The first shown TextView with this text. */
    private static View find(View root, String text) {
        List<View> out = new ArrayList<>();
        collect(root, text, out);
        // Fails the test, naming the text, when no shown TextView matches.
        assertTrue("no " + text, !out.isEmpty());
        return out.get(0);
    }

    private static void collect(View v, String text, List<View> out) {
        // A view that is not VISIBLE is skipped together with its whole subtree, so a text under a
        // hidden parent is never found.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Matching is exact on the whole text, and a parent is checked before its children, so
        // find returns the first match in depth-first order.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), text, out);
            }
        }
    }
}
