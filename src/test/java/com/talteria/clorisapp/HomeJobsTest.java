package com.talteria.clorisapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.manager.WeatherManager;
import com.talteria.clorisapp.mvp.device.sensor.doorsensor.DoorSensorActivity;
import com.talteria.clorisapp.mvp.home.view.HomeActivity;
import com.talteria.clorisapp.ui.CityActivity;
import com.talteria.clorisapp.ui.ProvinceActivity;
import com.zhhjia.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.CloudServer;
import stubs.server.HomeRoutes;

/** The home screen's jobs, from the app's start, on a house of two zones given to the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    private AppHarness harness;
    private String me;
    private String plug;

    @Before
    public void setUp() throws Exception {
        harness = new AppHarness().start();
        WeatherManager.getInstance().setWeather(null);   // kept in memory only: a new process starts without
        me = harness.saveAccount("13800000051", "secret51");
        CloudServer s = harness.server;
        String home = HomeRoutes.defaultZone(s, me);
        String lights = HomeRoutes.column(s, home, "灯光");
        plug = HomeRoutes.item(s, lights, "{type:'device',name:{zh:'客厅插座',en:'Plug',jp:'Plug'},device:'PLUG1',deviceType:'wall-plug',"
                + "prop:'power',value:'0',host:'HOST1',hasDetail:false,values:{'0':{onclick:'1'},'1':{onclick:'0'}}}");
        HomeRoutes.item(s, lights, "{name:{zh:'回家',en:'Home',jp:'Home'},scene:'SCENE1',sceneType:'trigger',status:'enabled',host:'HOST1'}");
        HomeRoutes.item(s, HomeRoutes.column(s, home, null), "{type:'device',name:{zh:'大门',en:'Door',jp:'Door'},device:'DOOR1',"
                + "deviceType:'door-sensor',prop:'state',value:'0',host:'HOST1',hasDetail:true}");
        String bedroom = HomeRoutes.zone(s, me, "卧室");
        HomeRoutes.item(s, HomeRoutes.column(s, bedroom, "床头"), "{type:'device',name:{zh:'床头灯',en:'Lamp',jp:'Lamp'},device:'LAMP1',"
                + "deviceType:'wall-plug',prop:'power',value:'1',host:'HOST1',hasDetail:false,values:{'0':{onclick:'1'},'1':{onclick:'0'}}}");
        HomeRoutes.weather(s, "深圳", "{type:'晴',temp:'26',tempLow:22,tempHigh:30,quality:'良'}");
        HomeRoutes.weather(s, "杭州", "{type:'小雨',temp:'18',tempLow:15,tempHigh:20,quality:'优'}");
        harness.launch();
        harness.runUntil(HomeActivity.class, 30000);
        waitForText("客厅插座");
    }

    @After
    public void tearDown() {
        harness.stop();
    }

    @Test
    public void theHouseShowsEveryZoneItsColumnsAndCardsKeptLive() throws Exception {
        List<String> texts = AppHarness.visibleTexts(harness.top());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("灯光", "客厅插座", "关", "回家", "已启用", "常用", "大门")));
        assertEquals(2, ((ViewPager) harness.top().findViewById(R.id.vp_home)).getAdapter().getCount());
        // the door opens: its hub reports it and the card follows
        harness.hub.report("DOOR1", "{state:'1'}");
        waitForText("开");
        assertEquals("开", cardStatus("大门"));
    }

    @Test
    public void tappingASwitchCardSetsItThroughTheHubAndShowsTheNewValue() throws Exception {
        View card = card("客厅插座");
        card.findViewById(R.id.group_card_control_panel_status).performClick();
        waitFor(() -> "开".equals(cardStatus("客厅插座")));
        assertEquals("1", HomeRoutes.stored(harness.server, plug).get("value").getAsString());
    }

    @Test
    public void tappingATriggerSceneCardDisablesItAndARunCommandReachesTheHub() throws Exception {
        card("回家").findViewById(R.id.group_card_control_panel_status).performClick();
        waitFor(() -> "已停用".equals(cardStatus("回家")));
        JsonObject last = harness.hub.received().get(harness.hub.received().size() - 1);
        assertEquals("disable", last.get("cmd").getAsString());
        assertEquals("SCENE1", last.get("id").getAsString());
    }

    @Test
    public void thePointIconOpensTheDeviceScreenWithTheItem() throws Exception {
        card("大门").findViewById(R.id.iv_card_control_panel_point).performClick();
        Activity door = harness.runUntil(DoorSensorActivity.class, 10000);
        Item item = door.getIntent().getExtras().getBundle("param").getParcelable("data");
        assertEquals("DOOR1", item.getDeviceId());
    }

    @Test
    public void theZonePopupSwitchesToAnotherZone() throws Exception {
        HomeActivity home = (HomeActivity) harness.top();
        View indicator = home.findViewById(R.id.horizontal_selected_view_home);
        tap(indicator, indicator.getWidth() / 2f);
        harness.runFor(300);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        tapIn(find(popup.getContentView(), "卧室"));
        harness.runFor(300);
        assertEquals(1, ((ViewPager) home.findViewById(R.id.vp_home)).getCurrentItem());
        assertEquals("卧室", HomeActivity.currentZone.getName().getZh());
        waitForText("床头灯");
    }

    @Test
    public void theDefaultZoneShowsWeatherAndAnotherCityCanBeChosen() throws Exception {
        waitForText("深圳 晴 | 22~30℃ | 室外空气 良");
        View header = harness.top().findViewById(R.id.tv_weather_description);
        clickUp(header);
        Activity provinces = harness.runUntil(ProvinceActivity.class, 10000);
        clickUp(find(provinces.getWindow().getDecorView(), "浙江"));
        Activity cities = harness.runUntil(CityActivity.class, 10000);
        clickUp(find(cities.getWindow().getDecorView(), "杭州"));
        harness.runUntil(HomeActivity.class, 10000);
        waitForText("杭州 小雨 | 15~20℃ | 室外空气 优");
        assertTrue(AppHarness.visibleTexts(harness.top()).contains("18"));
    }

    // ---------------------------------------------------------------- helpers

    private interface Check {
        boolean ok() throws Exception;
    }

    private void waitFor(Check check) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!check.ok()) {
            assertTrue("timed out; on screen: " + AppHarness.visibleTexts(harness.top()), System.currentTimeMillis() < deadline);
            harness.runFor(100);
        }
    }

    private void waitForText(String text) throws Exception {
        waitFor(() -> AppHarness.visibleTexts(harness.top()).contains(text));
    }

    /** The card (a row of the page's grid) that shows this name. */
    private View card(String name) {
        View v = find(harness.top().getWindow().getDecorView(), name);
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    private String cardStatus(String name) {
        return ((TextView) card(name).findViewById(R.id.tv_card_control_panel_status)).getText().toString();
    }

    /** The first shown TextView with this text. */
    private static View find(View root, String text) {
        List<View> out = new ArrayList<>();
        collect(root, text, out);
        assertTrue("no " + text, !out.isEmpty());
        return out.get(0);
    }

    private static void collect(View v, String text, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), text, out);
            }
        }
    }

    /** Clicks the view, or the nearest ancestor that takes clicks. */
    private static void clickUp(View v) {
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** Taps a view inside a RecyclerView row, where the row's clicks are read from the list's touches. */
    private static void tapIn(View child) {
        View row = child;
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        RecyclerView list = (RecyclerView) row.getParent();
        Rect r = new Rect();
        child.getDrawingRect(r);
        list.offsetDescendantRectToMyCoords(child, r);
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.exactCenterX(), r.exactCenterY(), 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, r.exactCenterX(), r.exactCenterY(), 0));
    }

    private static void tap(View v, float x) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, v.getHeight() / 2f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, v.getHeight() / 2f, 0));
    }
}
