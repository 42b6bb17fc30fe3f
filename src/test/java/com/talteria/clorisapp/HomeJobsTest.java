/*
 * Drives the whole app under Robolectric through AppHarness. setUp seeds the stub CloudServer
 * through HomeRoutes: this account's house has two zones, and a second account shares one kitchen
 * item with it. setUp then launches the app and waits until HomeActivity shows the plug card. The
 * tests act as a person would, through clicks, synthetic touches and drawer slides. They check the
 * screen, the commands the hub received, or the JSON the server stored. Helpers find views by
 * their shown text and climb to the owning card or row. waitFor polls in 100 ms harness steps for
 * up to 10 s of wall time.
 */
package com.talteria.clorisapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.talteria.clorisapp.abandon.ShareManagerActivity;
import com.talteria.clorisapp.data.bean.aux.MultiEntity;
import com.talteria.clorisapp.data.bean.local.MenuItem;
import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.manager.WeatherManager;
import com.talteria.clorisapp.mvp.device.sensor.doorsensor.DoorSensorActivity;
import com.talteria.clorisapp.mvp.home.view.HomeActivity;
import com.talteria.clorisapp.mvp.sceneedit.SceneEditActivity;
import com.talteria.clorisapp.mvp.setzone.view.SetZoneActivity;
import com.talteria.clorisapp.mvp.zoneedit.ZoneEditActivity;
import com.talteria.clorisapp.ui.AboutUsActivity;
import com.talteria.clorisapp.ui.AddDeviceActivity;
import com.talteria.clorisapp.ui.CityActivity;
import com.talteria.clorisapp.ui.ProvinceActivity;
import com.talteria.clorisapp.ui.SettingActivity;
import com.talteria.clorisapp.ui.ShareTrialActivity;
import com.zhhjia.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.CloudServer;
import stubs.server.HomeRoutes;

/** The home screen's jobs, from the app's start, on a house of two zones given to the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    private AppHarness harness;
    /**
     * Id returned by saveAccount, used as the owner of this account's zones and to find the copy
     * in aSharedItemIsCopiedIntoMyHouse.
     */
    private String me;
    /**
     * Server id of the plug item, read back after a tap to check the value the server stored.
     */
    private String plug;
    /**
     * kitchenLamp is the other account's shared item, matched against a copy's originItem; bedside
     * is the column that copy must land in.
     */
    private String kitchenLamp, bedside;

    @Before
    public void setUp() throws Exception {
        harness = new AppHarness().start();
        WeatherManager.getInstance().setWeather(null);   // kept in memory only: a new process starts without
        // The returned id is what HomeRoutes takes as the owner of zones below.
        me = harness.saveAccount("13800000051", "secret51");
        CloudServer s = harness.server;
        String home = HomeRoutes.defaultZone(s, me);
        // A titled column; the null title used for the other columns gives the zone's common
        // column, which the first test expects to see shown as 常用.
        String lights = HomeRoutes.column(s, home, "灯光");
        // values maps each value to the one a click sends: '0' goes to '1' and back, so one tap on
        // this card should turn 关 into 开.
        plug = HomeRoutes.item(s, lights, "{type:'device',name:{zh:'客厅插座',en:'Plug',jp:'Plug'},device:'PLUG1',deviceType:'wall-plug',"
                + "prop:'power',value:'0',host:'HOST1',hasDetail:false,values:{'0':{onclick:'1'},'1':{onclick:'0'}}}");
        // An enabled trigger scene, shown as 已启用; the scene test expects one tap to disable it.
        HomeRoutes.item(s, lights, "{name:{zh:'回家',en:'Home',jp:'Home'},scene:'SCENE1',sceneType:'trigger',status:'enabled',host:'HOST1'}");
        // Unlike the plug, this item sets hasDetail to true, and its card's point icon is the one
        // the device-screen test taps.
        HomeRoutes.item(s, HomeRoutes.column(s, home, null), "{type:'device',name:{zh:'大门',en:'Door',jp:'Door'},device:'DOOR1',"
                + "deviceType:'door-sensor',prop:'state',value:'0',host:'HOST1',hasDetail:true}");
        // The value is already the display text; the first test expects a later report to change
        // it to 18℃ 56%.
        HomeRoutes.item(s, HomeRoutes.column(s, home, null), "{type:'device',name:{zh:'温湿度',en:'Humiture',jp:'Humiture'},device:'HUMI1',"
                + "deviceType:'humiture-sensor',value:'26℃ 56%',host:'HOST1',hasDetail:true}");
        // This second zone is why the home pager should hold two pages; the zone popup test
        // switches to it.
        String bedroom = HomeRoutes.zone(s, me, "卧室");
        bedside = HomeRoutes.column(s, bedroom, "床头");
        HomeRoutes.item(s, bedside, "{type:'device',name:{zh:'床头灯',en:'Lamp',jp:'Lamp'},device:'LAMP1',"
                + "deviceType:'wall-plug',prop:'power',value:'1',host:'HOST1',hasDetail:false,values:{'0':{onclick:'1'},'1':{onclick:'0'}}}");
        // another account shares one item of its house with me (its fridge and its study it keeps to itself)
        String other = s.addAccount("13800000052", "secret52");
        String kitchen = HomeRoutes.column(s, HomeRoutes.defaultZone(s, other), "厨房");
        kitchenLamp = HomeRoutes.item(s, kitchen, "{type:'device',name:{zh:'厨房灯',en:'Kitchen',jp:'Kitchen'},device:'KLAMP1',"
                + "deviceType:'wall-plug',prop:'power',value:'0',host:'HOST2',hasDetail:false,values:{'0':{onclick:'1'},'1':{onclick:'0'}}}");
        // Only this item is shared, so the shared view should show just the zone holding it,
        // without the fridge or the study.
        HomeRoutes.share(s, kitchenLamp, me);
        HomeRoutes.item(s, kitchen, "{type:'device',name:{zh:'冰箱',en:'Fridge',jp:'Fridge'},device:'FRIDGE1',deviceType:'wall-plug',"
                + "prop:'power',value:'1',host:'HOST2',values:{'0':{onclick:'1'},'1':{onclick:'0'}}}");
        HomeRoutes.item(s, HomeRoutes.column(s, HomeRoutes.zone(s, other, "书房"), "台面"), "{type:'device',name:{zh:'台灯',en:'Desk',jp:'Desk'},"
                + "device:'DESK1',deviceType:'wall-plug',prop:'power',value:'1',host:'HOST2'}");
        // Waits up to 30 s for HomeActivity and then for the plug's name, so every test starts
        // with the first page loaded.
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
        // 关 comes from the plug's value '0' and 已启用 from the scene's enabled status.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("灯光", "客厅插座", "关", "回家", "已启用", "常用", "大门")));
        // One page per zone of this account: the default zone and the bedroom.
        assertEquals(2, ((ViewPager) harness.top().findViewById(R.id.vp_home)).getAdapter().getCount());
        // the door opens: its hub reports it and the card follows
        harness.hub.report("DOOR1", "{state:'1'}");
        // waitForText only sees that some text reads 开; the next line pins it to the door card.
        waitForText("开");
        assertEquals("开", cardStatus("大门"));
        // a report with both readings shows both
        harness.hub.report("HUMI1", "{temp:'1810',humidity:'5550'}");
        // Polled rather than asserted once, because the report reaches the card asynchronously.
        waitFor(() -> "18℃ 56%".equals(cardStatus("温湿度")));
    }

    @Test
    public void tappingASwitchCardSetsItThroughTheHubAndShowsTheNewValue() throws Exception {
        View card = card("客厅插座");
        card.findViewById(R.id.group_card_control_panel_status).performClick();
        waitFor(() -> "开".equals(cardStatus("客厅插座")));
        // The server's stored value is checked as well, so a change that only reaches the screen
        // fails the test.
        assertEquals("1", HomeRoutes.stored(harness.server, plug).get("value").getAsString());
    }

    @Test
    public void tappingATriggerSceneCardDisablesItAndARunCommandReachesTheHub() throws Exception {
        card("回家").findViewById(R.id.group_card_control_panel_status).performClick();
        waitFor(() -> "已停用".equals(cardStatus("回家")));
        // The newest command the hub received must be the disable for this scene.
        JsonObject last = harness.hub.received().get(harness.hub.received().size() - 1);
        assertEquals("disable", last.get("cmd").getAsString());
        assertEquals("SCENE1", last.get("id").getAsString());
    }

    @Test
    public void thePointIconOpensTheDeviceScreenWithTheItem() throws Exception {
        card("大门").findViewById(R.id.iv_card_control_panel_point).performClick();
        Activity door = harness.runUntil(DoorSensorActivity.class, 10000);
        // The device screen gets the item as a Parcelable under "data" inside the "param" bundle
        // of its extras.
        Item item = door.getIntent().getExtras().getBundle("param").getParcelable("data");
        assertEquals("DOOR1", item.getDeviceId());
    }

    @Test
    public void theZonePopupSwitchesToAnotherZone() throws Exception {
        HomeActivity home = (HomeActivity) harness.top();
        View indicator = home.findViewById(R.id.horizontal_selected_view_home);
        // A DOWN/UP pair at the indicator's middle; the 300 ms that follow let the popup appear.
        tap(indicator, indicator.getWidth() / 2f);
        harness.runFor(300);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The popup lists zones in a RecyclerView whose row clicks come from touches, so tapIn
        // sends a touch rather than calling performClick.
        tapIn(find(popup.getContentView(), "卧室"));
        harness.runFor(300);
        // Page index 1 is the bedroom, the second zone created in setUp.
        assertEquals(1, ((ViewPager) home.findViewById(R.id.vp_home)).getCurrentItem());
        assertEquals("卧室", HomeActivity.currentZone.getName().getZh());
        waitForText("床头灯");
    }

    @Test
    public void theDefaultZoneShowsWeatherAndAnotherCityCanBeChosen() throws Exception {
        // setUp cleared the in-memory weather, so this line has to come from a new fetch.
        waitForText("深圳 晴 | 22~30℃ | 室外空气 良");
        View header = harness.top().findViewById(R.id.tv_weather_description);
        // The weather text may have no listener of its own; clickUp climbs to the first ancestor
        // that has one.
        clickUp(header);
        Activity provinces = harness.runUntil(ProvinceActivity.class, 10000);
        clickUp(find(provinces.getWindow().getDecorView(), "浙江"));
        Activity cities = harness.runUntil(CityActivity.class, 10000);
        clickUp(find(cities.getWindow().getDecorView(), "杭州"));
        // Picking a city returns to HomeActivity, where the header must show the new city.
        harness.runUntil(HomeActivity.class, 10000);
        waitForText("杭州 小雨 | 15~20℃ | 室外空气 优");
        assertTrue(AppHarness.visibleTexts(harness.top()).contains("18"));
    }

    @Test
    public void eachDrawerEntryOpensItsScreen() throws Exception {
        HomeActivity home = (HomeActivity) harness.top();
        DrawerLayout drawer = home.findViewById(R.id.drawer_home);
        // titles and screens are paired by index, so both arrays must keep the same order and
        // length.
        String[] titles = {"添加设备", "添加情景", "分享管理", "限时体验", "区域编辑", "设置", "关于"};
        List<Class<? extends Activity>> screens = Arrays.asList(AddDeviceActivity.class, SceneEditActivity.class,
                ShareManagerActivity.class, ShareTrialActivity.class, ZoneEditActivity.class, SettingActivity.class, AboutUsActivity.class);
        for (int i = 0; i < titles.length; i++) {
            openDrawer(home);
            tapMenu(home, titles[i]);
            // Closing the opened screen and waiting for HomeActivity again lets the next round
            // open the drawer from the home screen.
            harness.runUntil(screens.get(i), 10000).finish();
            harness.runUntil(HomeActivity.class, 10000);
            assertFalse(titles[i], drawer.isDrawerOpen(Gravity.START));   // it closed before the screen opened
        }
    }

    @Test
    public void aSharedHouseIsShownReadOnlyAndMyOwnComesBack() throws Exception {
        HomeActivity home = (HomeActivity) harness.top();
        chooseAccount(home, "13800000052");
        waitForText("厨房灯");
        ViewPager pager = home.findViewById(R.id.vp_home);
        // The other account's study holds nothing shared, so only its default zone is expected to
        // appear.
        assertEquals(1, pager.getAdapter().getCount());   // only the zone with something shared
        List<String> texts = AppHarness.visibleTexts(home);
        assertFalse(texts.toString(), texts.contains("冰箱") || texts.contains("客厅插座"));
        // Only MenuItem entries are compared, so headers and other rows of the menu list do not
        // count.
        assertEquals(Arrays.asList("进入工程模式", "关于"), menuTitles(home));   // nothing to add or edit
        assertTrue(home.findViewById(R.id.iv_avatar_corner_marker).isShown());
        chooseAccount(home, "13800000051");
        waitForText("客厅插座");
        // Back on my own house both zones return, and the menu again holds eight MenuItem entries.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(8, menuTitles(home).size());
    }

    @Test
    public void aSharedItemIsCopiedIntoMyHouse() throws Exception {
        HomeActivity home = (HomeActivity) harness.top();
        chooseAccount(home, "13800000052");
        waitForText("厨房灯");
        openDrawer(home);
        tapMenu(home, "进入工程模式");
        // The confirmation is a DialogFragment added under the tag "show"; it can take a few steps
        // to appear.
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("show") != null);   // asks once to confirm
        DialogFragment check = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("show");
        check.getDialog().findViewById(R.id.tv_engineer_check_confirm).performClick();
        // Edit mode closes the drawer, which only moves while frames are drawn, so slide draws
        // until the done button is shown.
        slide(home, () -> home.findViewById(R.id.tv_home_done).isShown());
        assertTrue(AppHarness.visibleTexts(home).containsAll(Arrays.asList("删除", "复制")));   // the shared house's edit bar
        // The card's checkbox selects it for the edit bar's copy action.
        card("厨房灯").findViewById(R.id.iv_checkbox_card_control_panel).performClick();
        harness.runFor(300);
        home.findViewById(R.id.itemview_share_home_page_copy).performClick();
        Activity set = harness.runUntil(SetZoneActivity.class, 10000);
        waitFor(() -> AppHarness.visibleTexts(set).contains("卧室"));
        // The zone is chosen first, and then its 床头 column, before confirming.
        clickUp(find(set.getWindow().getDecorView(), "卧室"));
        harness.runFor(300);
        clickUp(find(set.getWindow().getDecorView(), "床头"));
        harness.runFor(300);
        set.findViewById(R.id.btn_place_option_confirm).performClick();
        harness.runUntil(HomeActivity.class, 10000);
        assertEquals("复制到我的区域成功!", ShadowToast.getTextOfLatestToast());
        JsonObject copy = null;
        // Scans every item the server holds for me and keeps the one whose originItem is the
        // shared lamp; if several match, the last one wins.
        for (JsonObject i : HomeRoutes.itemsOfOwner(harness.server, me)) {
            if (i.has("originItem") && kitchenLamp.equals(i.get("originItem").getAsString())) copy = i;
        }
        assertTrue("no copy", copy != null);
        // The copy must sit in the bedside column chosen above and keep the source item's Chinese
        // name.
        assertEquals(bedside, copy.get("column").getAsString());
        assertEquals("厨房灯", copy.getAsJsonObject("name").get("zh").getAsString());
    }

    // ---------------------------------------------------------------- helpers

    /** Taps the title bar's avatar, as a person does, and lets the drawer slide open. */
    private void openDrawer(HomeActivity home) throws Exception {
        harness.runFor(600);   // the avatar takes one tap per 500 ms
        home.findViewById(R.id.iv_home_avatar).performClick();
        DrawerLayout drawer = home.findViewById(R.id.drawer_home);
        slide(home, () -> drawer.isDrawerOpen(Gravity.START));
    }

    /** Lets the drawer slide until done: a window draws a frame each vsync, and the drawer moves as it is drawn (here the test draws). */
    private void slide(HomeActivity home, Check done) throws Exception {
        // A 1×1 bitmap is enough, because only the draw calls move the drawer and the pixels are
        // never read.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        waitFor(() -> {
            // Each poll draws one frame, and waitFor's 100 ms step advances the clock between
            // frames, so the drawer moves until done holds or 10 s pass.
            home.getWindow().getDecorView().draw(canvas);
            return done.ok();
        });
    }

    private RecyclerView menuList(HomeActivity home) {
        // Takes the nav view's second child as the menu list; this index follows the layout of
        // nav_view_home.
        return (RecyclerView) ((ViewGroup) home.findViewById(R.id.nav_view_home)).getChildAt(1);
    }

    private List<String> menuTitles(HomeActivity home) {
        List<String> out = new ArrayList<>();
        // The adapter holds MultiEntity wrappers, and only those carrying a MenuItem are titles.
        for (Object e : ((BaseQuickAdapter<?, ?>) menuList(home).getAdapter()).getData()) {
            Object data = ((MultiEntity<?>) e).getData();
            if (data instanceof MenuItem) out.add(((MenuItem) data).getName());
        }
        return out;
    }

    /** Taps an entry of the open drawer's menu (scrolled into view first). */
    private void tapMenu(HomeActivity home, String title) throws Exception {
        RecyclerView menu = menuList(home);
        List<?> entries = ((BaseQuickAdapter<?, ?>) menu.getAdapter()).getData();
        int at = 0;
        // Walks to the index of the MenuItem with this title; a title that is missing runs past
        // the end and makes get throw.
        while (!(((MultiEntity<?>) entries.get(at)).getData() instanceof MenuItem)
                || !title.equals(((MenuItem) ((MultiEntity<?>) entries.get(at)).getData()).getName())) {
            at++;
        }
        // findViewByPosition only returns rows that are laid out, so the list is scrolled and
        // given 100 ms to lay the row out first.
        menu.scrollToPosition(at);
        harness.runFor(100);
        menu.getLayoutManager().findViewByPosition(at).findViewById(R.id.group_nav_menu).performClick();
        if (!"进入工程模式".equals(title)) {   // the one entry that leaves the drawer open
            slide(home, () -> !((DrawerLayout) home.findViewById(R.id.drawer_home)).isDrawerOpen(Gravity.START));
        }
        harness.runFor(300);
    }

    /** Opens the drawer's account switcher and picks an account by its name. */
    private void chooseAccount(HomeActivity home, String name) throws Exception {
        openDrawer(home);
        home.findViewById(R.id.group_nav_header_switcher).performClick();
        RecyclerView accounts = home.findViewById(R.id.nav_rv_account_list);
        // collect is used here instead of find, because find would fail its assertion while the
        // account list is still loading.
        waitFor(() -> {
            List<View> rows = new ArrayList<>();
            collect(accounts, name, rows);
            return !rows.isEmpty();
        });
        View row = find(accounts, name);
        // The text sits inside the row; the click listener is on the ancestor with id
        // group_share_account.
        while (row.getId() != R.id.group_share_account) {
            row = (View) row.getParent();
        }
        row.performClick();
        // Picking an account closes the drawer; slide draws until it is fully shut.
        slide(home, () -> !((DrawerLayout) home.findViewById(R.id.drawer_home)).isDrawerOpen(Gravity.START));
    }

    /**
     * Like a BooleanSupplier, but the check may throw checked exceptions, such as those from the
     * slide draws.
     */
    private interface Check {
        boolean ok() throws Exception;
    }

    private void waitFor(Check check) throws Exception {
        // The deadline is wall time, not harness time. The check runs before each 100 ms step, so
        // a condition that is already true returns at once. On timeout the assertion lists what is
        // on screen.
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
        // Climbs from the first matching text to the direct child of a RecyclerView, the card's
        // row; the name must be unique among the shown texts or the wrong card is taken.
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
        // Matches come in depth-first order, and the assertion fails when no shown TextView has
        // the text.
        List<View> out = new ArrayList<>();
        collect(root, text, out);
        assertTrue("no " + text, !out.isEmpty());
        return out.get(0);
    }

    private static void collect(View v, String text, List<View> out) {
        // A view that is not VISIBLE is skipped along with its whole subtree.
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
        // Starts with the view itself, so a text with its own listener is clicked directly.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** Taps a view inside a RecyclerView row, where the row's clicks are read from the list's touches. */
    private static void tapIn(View child) {
        // Climbs to the row, the RecyclerView's direct child, to find the list that should receive
        // the touches.
        View row = child;
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        RecyclerView list = (RecyclerView) row.getParent();
        Rect r = new Rect();
        // The child's rectangle is moved into the list's coordinates so the touch lands on the
        // child's centre.
        child.getDrawingRect(r);
        list.offsetDescendantRectToMyCoords(child, r);
        long t = SystemClock.uptimeMillis();
        // DOWN and UP at the same point, 50 ms apart, so the list reads it as a tap and not a
        // move.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.exactCenterX(), r.exactCenterY(), 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, r.exactCenterX(), r.exactCenterY(), 0));
    }

    private static void tap(View v, float x) {
        long t = SystemClock.uptimeMillis();
        // The tap's x is given; y is always the view's vertical middle.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, v.getHeight() / 2f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, v.getHeight() / 2f, 0));
    }
}
