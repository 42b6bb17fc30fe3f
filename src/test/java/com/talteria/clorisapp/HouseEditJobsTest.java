/*
 * Exercises house editing against the stub server: the home screen's edit mode, the zone screens,
 * batch zones, item settings and the scene's zone choice. setUp seeds an owner's default zone,
 * with a common column and a 灯光 column, and a bedroom with a 床头 column. Five items share host H1,
 * one of them the host device itself. The app is launched only by start(), so a test can add
 * server data first. Pages are found through HomeFragment's private zone field, and outcomes are
 * read back as server JSON through HomeRoutes and HouseEditRoutes. Drags call ItemTouchHelper's
 * callback directly, since no real finger movement or drawing happens.
 */
package com.talteria.clorisapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.mvp.home.view.HomeActivity;
import com.talteria.clorisapp.mvp.home.view.HomeFragment;
import com.talteria.clorisapp.mvp.sceneedit.SceneEditActivity;
import com.talteria.clorisapp.mvp.setzone.view.ChooseZoneActivity;
import com.talteria.clorisapp.mvp.setzone.view.SetZoneActivity;
import com.talteria.clorisapp.mvp.zoneedit.ZoneEditActivity;
import com.talteria.clorisapp.mvp.zoneeditdetailed.ZoneEditDetailedActivity;
import com.talteria.clorisapp.ui.BatchZonesActivity;
import com.talteria.clorisapp.ui.ItemSettingActivity;
import com.talteria.clorisapp.ui.ShareItemActivity;
import com.zhhjia.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.server.HomeRoutes;
import stubs.server.HouseEditRoutes;

/** Editing the house from the home screen's edit mode, the zone screens and the item settings, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class HouseEditJobsTest {
    private AppHarness harness;
    /**
     * Server ids from setUp: zones, columns and items that tests act on and then read back by id.
     */
    private String owner, homeZone, bedroom, commonCol, lightsCol, bedCol, host, plug, lamp, lamp2, sensor;
    /**
     * Set by start(); page(), clickDrawerMenu and the other steps that use it need start() to have
     * run.
     */
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        harness = new AppHarness().start();
        owner = harness.saveAccount("13800000601", "pw601");
        homeZone = HomeRoutes.defaultZone(harness.server, owner);
        commonCol = HomeRoutes.column(harness.server, homeZone, null);
        lightsCol = HomeRoutes.column(harness.server, homeZone, "灯光");
        bedroom = HomeRoutes.zone(harness.server, owner, "卧室");
        bedCol = HomeRoutes.column(harness.server, bedroom, "床头");
        host = HomeRoutes.item(harness.server, commonCol, device("网关", "talteria-host", "H1"));
        plug = HomeRoutes.item(harness.server, commonCol, device("插座", "wall-plug", "D1"));
        lamp = HomeRoutes.item(harness.server, lightsCol, device("台灯", "wall-plug", "D2"));
        lamp2 = HomeRoutes.item(harness.server, lightsCol, device("吊灯", "wall-plug", "D3"));
        sensor = HomeRoutes.item(harness.server, bedCol, device("门磁", "door-sensor", "D4"));
    }

    @After
    public void tearDown() {
        harness.stop();
    }

    /**
     * Uses one name for zh, en and jp. Every item names H1 as its host and 网关 as hostName, with
     * prop state, value "0" and hasDetail true. The host item is given device id H1, so the other
     * four items depend on it.
     */
    private static String device(String name, String type, String id) {
        return "{\"type\":\"device\",\"name\":{\"zh\":\"" + name + "\",\"en\":\"" + name + "\",\"jp\":\"" + name + "\"},"
                + "\"device\":\"" + id + "\",\"deviceType\":\"" + type + "\",\"host\":\"H1\","
                + "\"hostName\":{\"zh\":\"网关\",\"en\":\"网关\",\"jp\":\"网关\"},\"prop\":\"state\",\"value\":\"0\",\"hasDetail\":true}";
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void editModeNeedsConfirmingOnceAndDoneLeavesIt() throws Exception {
        start();
        enterEditMode();
        assertTrue(home.findViewById(R.id.tv_home_done).isShown());
        assertTrue(home.findViewById(R.id.iv_home_selected_all).isShown());
        assertTrue(page(homeZone).getView().findViewById(R.id.cardview_home_page_menu).isShown());
        assertTrue(texts(page(homeZone).getView()).containsAll(names("重命名", "分享", "删除", "设置区域", "更多")));
        click(home.findViewById(R.id.tv_home_done));
        idle();
        assertFalse(home.findViewById(R.id.tv_home_done).isShown());
        assertFalse(page(homeZone).getView().findViewById(R.id.cardview_home_page_menu).isShown());
        // the second time no confirmation is asked
        clickDrawerMenu("进入工程模式");
        advance(600);
        assertNull(home.getSupportFragmentManager().findFragmentByTag("show"));
        assertTrue(home.findViewById(R.id.tv_home_done).isShown());
    }

    @Test
    public void selectOneItemAWholeColumnOrEverything() throws Exception {
        start();
        enterEditMode();
        View page = page(homeZone).getView();
        // with nothing selected, delete and hide do nothing
        click(page.findViewById(R.id.itemview_home_page_delete));
        confirmPopup();
        click(page.findViewById(R.id.itemview_home_page_more));
        clickMenu("设为隐藏");
        // Still all five items, so delete and hide with an empty selection removed or changed
        // nothing.
        assertEquals(5, HomeRoutes.itemsOfOwner(harness.server, owner).size());
        clickInRow(page, "台灯", R.id.iv_checkbox_card_control_panel);
        assertEquals(1, selectedItems().size());
        // With exactly one card selected the rename entry is marked selected.
        assertTrue(page.findViewById(R.id.itemview_home_page_rename).isSelected());
        clickInRow(page, "灯光", R.id.group_card_control_panel_column);
        // Selecting the 灯光 column picks both of its lamps. 台灯 was already selected, so the count
        // becomes 2, not 3. With two items selected, rename is no longer marked selected.
        assertEquals(2, selectedItems().size());
        assertFalse(page.findViewById(R.id.itemview_home_page_rename).isSelected());
        click(home.findViewById(R.id.iv_home_selected_all));
        idle();
        // Select-all covers the four items on this page: 网关, 插座, 台灯 and 吊灯. The bedroom's 门磁 is
        // not counted.
        assertEquals(4, selectedItems().size());
    }

    @Test
    public void renamingTheHostRenamesItOnItsDependants() throws Exception {
        start();
        enterEditMode();
        View page = page(homeZone).getView();
        clickInRow(page, "网关", R.id.iv_checkbox_card_control_panel);
        click(page.findViewById(R.id.itemview_home_page_rename));
        idle();
        input("rename", "主网关");
        waitFor("rename stored", () -> "主网关".equals(nameOf(HomeRoutes.stored(harness.server, host))));
        // The lamp's host is H1, the renamed host's device id, so its stored hostName must follow
        // the new name.
        assertEquals("主网关", HomeRoutes.stored(harness.server, lamp).getAsJsonObject("hostName").get("zh").getAsString());
        waitFor("card renamed", () -> texts(page).contains("主网关"));
    }

    @Test
    public void deletingTheHostDeletesItsDependantsToo() throws Exception {
        // Swapping the quoted "H1" changes only the host field, giving an item on another host
        // that must survive the delete.
        String other = HomeRoutes.item(harness.server, bedCol, device("空调", "wall-plug", "D9").replace("\"H1\"", "\"H2\""));
        start();
        enterEditMode();
        View page = page(homeZone).getView();
        clickInRow(page, "网关", R.id.iv_checkbox_card_control_panel);
        click(page.findViewById(R.id.itemview_home_page_delete));
        confirmPopup();
        waitFor("host removed", () -> HomeRoutes.stored(harness.server, host) == null);
        assertNull(HomeRoutes.stored(harness.server, lamp));
        // The sensor is in the bedroom, so the host's dependants are removed whatever zone they
        // sit in.
        assertNull(HomeRoutes.stored(harness.server, sensor));
        assertNotNull(HomeRoutes.stored(harness.server, other));
        waitFor("page reloaded", () -> !texts(page).contains("台灯") && !texts(page).contains("插座"));
    }

    @Test
    public void moveItemsIntoAnotherZonesColumn() throws Exception {
        start();
        enterEditMode();
        View page = page(homeZone).getView();
        clickInRow(page, "台灯", R.id.iv_checkbox_card_control_panel);
        click(page.findViewById(R.id.itemview_home_page_set));
        SetZoneActivity set = (SetZoneActivity) harness.runUntil(SetZoneActivity.class, 10000);
        waitFor("zones listed", () -> texts(set.getWindow().getDecorView()).contains("卧室"));
        clickInRow(set.getWindow().getDecorView(), "卧室", R.id.group_place_option_major);
        clickInRow(set.getWindow().getDecorView(), "床头", R.id.tv_place_option_minor);
        click(set.findViewById(R.id.btn_place_option_confirm));
        waitFor("moved", () -> bedCol.equals(str(HomeRoutes.stored(harness.server, lamp), "column")));
        // Moving to another zone's column updates the item's zone as well as its column.
        assertEquals(bedroom, str(HomeRoutes.stored(harness.server, lamp), "zone"));
        waitFor("the screen says so", () -> ShadowToast.showedToast("设置区域成功!"));
        harness.runUntil(HomeActivity.class, 10000);
    }

    @Test
    public void moveAColumnIntoAnotherZone() throws Exception {
        start();
        enterEditMode();
        View page = page(homeZone).getView();
        // After this switch the page's rows are columns, selected through
        // cardview_home_page_edit_normal.
        click(page.findViewById(R.id.btn_home_page_switch));
        idle();
        clickInRow(page, "灯光", R.id.cardview_home_page_edit_normal);
        click(page.findViewById(R.id.itemview_home_page_set));
        SetZoneActivity set = (SetZoneActivity) harness.runUntil(SetZoneActivity.class, 10000);
        waitFor("zones listed", () -> texts(set.getWindow().getDecorView()).contains("卧室"));
        clickInRow(set.getWindow().getDecorView(), "卧室", R.id.group_place_option_major);
        // Several shown rows can read 不放入分栏; the last in depth-first order is the one clicked.
        List<View> extras = withText(set.getWindow().getDecorView(), "不放入分栏");
        clickRowOf(extras.get(extras.size() - 1), R.id.tv_place_option_minor);
        click(set.findViewById(R.id.btn_place_option_confirm));
        waitFor("column moved", () -> columnNames(bedroom).contains("灯光"));
        // Moving the column carries its items, so the lamp's zone becomes the bedroom.
        assertEquals(bedroom, str(HomeRoutes.stored(harness.server, lamp), "zone"));
    }

    @Test
    public void hideShowAndMoveToCommonFromTheMoreMenu() throws Exception {
        start();
        enterEditMode();
        View page = page(homeZone).getView();
        clickInRow(page, "台灯", R.id.iv_checkbox_card_control_panel);
        click(page.findViewById(R.id.itemview_home_page_more));
        clickMenu("设为隐藏");
        // hidden() reads the stored flag, so these waits check the server and not the screen.
        waitFor("hidden", () -> hidden(lamp));
        click(page.findViewById(R.id.itemview_home_page_more));
        clickMenu("设为显示");
        waitFor("shown", () -> !hidden(lamp));
        click(page.findViewById(R.id.itemview_home_page_more));
        clickMenu("移动到常用");
        waitFor("in common", () -> commonCol.equals(str(HomeRoutes.stored(harness.server, lamp), "column")));
    }

    @Test
    public void dragAnItemBeforeAnother() throws Exception {
        start();
        enterEditMode();
        HomeFragment f = page(homeZone);
        RecyclerView list = f.getView().findViewById(R.id.rv_home_page_edit_option);
        // setUp stored 台灯 before 吊灯 in 灯光, and dragging 吊灯 onto 台灯 should swap them.
        longPressDrag(field(f, "itemDragHelper"), list, rowOf(list, "吊灯"), rowOf(list, "台灯"));
        waitFor("reordered", () -> itemNames(lightsCol).equals(names("吊灯", "台灯")));
        // the last card of a column dropped onto another column's card goes into that column
        longPressDrag(field(f, "itemDragHelper"), list, rowOf(list, "台灯"), rowOf(list, "插座"));
        // After the first drag 台灯 is the last card of 灯光, which is the case the comment above
        // describes.
        waitFor("moved to the other column", () -> commonCol.equals(str(HomeRoutes.stored(harness.server, lamp), "column")));
    }

    @Test
    public void columnsAddRenameReorderAndDeleteButNotACommonOrFullOne() throws Exception {
        start();
        enterEditMode();
        HomeFragment f = page(homeZone);
        View page = f.getView();
        click(page.findViewById(R.id.btn_home_page_switch));
        idle();
        // a column with items, or the common column, is not deleted
        clickInRow(page, "灯光", R.id.cardview_home_page_edit_normal);
        click(page.findViewById(R.id.itemview_home_page_delete));
        // 灯光 holds two lamps, so the delete is refused with a toast and nothing changes.
        confirmPopup();
        waitFor("refused", () -> ShadowToast.showedToast("不能删除非空栏目“灯光”"));
        // Clicking 灯光 again clears its selection before 常用 is picked, and 常用 is cleared the same
        // way after its refusal.
        clickInRow(page, "灯光", R.id.cardview_home_page_edit_normal);
        clickInRow(page, "常用", R.id.cardview_home_page_edit_normal);
        click(page.findViewById(R.id.itemview_home_page_delete));
        confirmPopup();
        waitFor("refused", () -> ShadowToast.showedToast("不能删除常用栏目"));
        clickInRow(page, "常用", R.id.cardview_home_page_edit_normal);
        clickInRow(page, "+ 添加栏目", R.id.cardview_home_page_edit_add);
        input("new colomn", "窗帘");
        waitFor("column added", () -> columnNames(homeZone).equals(names("常用", "灯光", "窗帘")));
        waitFor("column listed", () -> texts(page).contains("窗帘"));
        clickInRow(page, "窗帘", R.id.cardview_home_page_edit_normal);
        click(page.findViewById(R.id.itemview_home_page_rename));
        idle();
        input("rename", "纱帘");
        waitFor("column renamed", () -> columnNames(homeZone).equals(names("常用", "灯光", "纱帘")));
        waitFor("column renamed on screen", () -> texts(page).contains("纱帘"));
        RecyclerView columns = page.findViewById(R.id.rv_home_page_edit_column);
        // Dropping 纱帘 onto 灯光 should put it between 常用 and 灯光.
        drag(field(f, "columnDragHelper"), columns, rowOf(columns, "纱帘"), rowOf(columns, "灯光"));
        waitFor("column reordered", () -> columnNames(homeZone).equals(names("常用", "纱帘", "灯光")));
        // 纱帘 stays selected from the rename and holds no items, so this delete goes through.
        click(page.findViewById(R.id.itemview_home_page_delete));
        confirmPopup();
        waitFor("column deleted", () -> columnNames(homeZone).equals(names("常用", "灯光")));
    }

    @Test
    public void zoneListReorderDefaultAndQuickAdd() throws Exception {
        start();
        clickDrawerMenu("区域编辑");
        ZoneEditActivity edit = (ZoneEditActivity) harness.runUntil(ZoneEditActivity.class, 10000);
        View root = edit.getWindow().getDecorView();
        waitFor("suggestions", () -> texts(root).contains("+厨房"));
        // This row's option icon makes the bedroom the default zone, and the old default must lose
        // the flag.
        clickInRow(root, "卧室", R.id.iv_zone_edit_option);
        waitFor("default set", () -> zoneField(bedroom, "isDefault").getAsBoolean());
        assertFalse(zoneField(homeZone, "isDefault").getAsBoolean());
        clickInRow(root, "+厨房", R.id.tv_zone_edit_rec);
        // The suggested zone is appended, and its suggestion chip must then leave the list.
        waitFor("zone added", () -> zoneNames().equals(names("我的家", "卧室", "厨房")));
        waitFor("listed", () -> texts(root).contains("厨房") && !texts(root).contains("+厨房"));
        RecyclerView list = root.findViewById(R.id.rv_common_fragment);
        // Dropping 厨房 onto 卧室 should put it before the bedroom.
        drag(field(edit, "itemTouchHelper"), list, rowOf(list, "厨房"), rowOf(list, "卧室"));
        waitFor("zones reordered", () -> zoneNames().equals(names("我的家", "厨房", "卧室")));
    }

    @Test
    public void zoneAddRenameWithBackgroundAndDelete() throws Exception {
        start();
        clickDrawerMenu("区域编辑");
        ZoneEditActivity edit = (ZoneEditActivity) harness.runUntil(ZoneEditActivity.class, 10000);
        clickInRow(edit.getWindow().getDecorView(), "+ 添加区域", R.id.group_zone_edit_add);
        ZoneEditDetailedActivity add = (ZoneEditDetailedActivity) harness.runUntil(ZoneEditDetailedActivity.class, 10000);
        ((EditText) add.findViewById(R.id.edit_zone_name)).setText("书房");
        click(add.findViewById(R.id.btn_zone_edit_detailed_save));
        waitFor("zone added", () -> zoneNames().equals(names("我的家", "卧室", "书房")));
        waitFor("back on the list", () -> add.isFinishing() && texts(edit.getWindow().getDecorView()).contains("书房"));
        clickInRow(edit.getWindow().getDecorView(), "书房", R.id.group_zone_edit_option);
        ZoneEditDetailedActivity change = (ZoneEditDetailedActivity) harness.runUntil(ZoneEditDetailedActivity.class, 10000);
        ((EditText) change.findViewById(R.id.edit_zone_name)).setText("琴房");
        RecyclerView bgs = change.findViewById(R.id.rv_zone_bg);
        // Picks the list's child at index 2, the third background shown; the stored image is
        // expected to be talteria_zone_03.jpg.
        click(clickableChild(bgs.getChildAt(2)));
        click(change.findViewById(R.id.btn_zone_edit_detailed_save));
        String study = zoneId("琴房");
        waitFor("zone changed", () -> zoneId("琴房") != null);
        assertEquals("talteria_zone_03.jpg", zoneField(zoneId("琴房"), "image").getAsString());
        waitFor("back on the list", () -> change.isFinishing() && texts(edit.getWindow().getDecorView()).contains("琴房"));
        clickInRow(edit.getWindow().getDecorView(), "琴房", R.id.group_zone_edit_option);
        ZoneEditDetailedActivity del = (ZoneEditDetailedActivity) harness.runUntil(ZoneEditDetailedActivity.class, 10000);
        click(del.findViewById(R.id.btn_zone_edit_detailed_delete));
        confirmPopup();
        waitFor("zone deleted", () -> zoneNames().equals(names("我的家", "卧室")));
        assertNull(study);
    }

    @Test
    public void batchZonesDeleteShareAndMove() throws Exception {
        start();
        enterEditMode();
        BatchZonesActivity batch = openBatchZones();
        View root = batch.getWindow().getDecorView();
        click(batch.findViewById(R.id.group_batch_zones_delete));
        // With no zone selected, the batch actions only show a toast.
        assertTrue(ShadowToast.showedToast("请先选择区域"));
        clickInRow(root, "我的家", R.id.group_batch_small_window_item);
        click(batch.findViewById(R.id.group_batch_zones_delete));
        confirmPopup();
        waitFor("refused", () -> ShadowToast.showedToast("不能删除默认的区域“我的家”"));
        // Clicking the default zone again clears its selection before the bedroom is picked.
        clickInRow(root, "我的家", R.id.group_batch_small_window_item);
        clickInRow(root, "卧室", R.id.group_batch_small_window_item);
        click(batch.findViewById(R.id.group_batch_zones_share));
        ShareItemActivity share = (ShareItemActivity) harness.runUntil(ShareItemActivity.class, 10000);
        List<Item> items = (List<Item>) share.getIntent().getBundleExtra("param").getSerializable("data");
        // The share screen receives the selected zone's items; the bedroom holds only the sensor,
        // so the list has one entry.
        assertEquals(1, items.size());
        assertEquals(sensor, items.get(0).getId());
        share.finish();
        click(batch.findViewById(R.id.group_batch_zones_set));
        SetZoneActivity set = (SetZoneActivity) harness.runUntil(SetZoneActivity.class, 10000);
        waitFor("zones listed", () -> texts(set.getWindow().getDecorView()).contains("灯光"));
        clickInRow(set.getWindow().getDecorView(), "灯光", R.id.tv_place_option_minor);
        click(set.findViewById(R.id.btn_place_option_confirm));
        waitFor("zone's contents moved", () -> lightsCol.equals(str(HomeRoutes.stored(harness.server, sensor), "column")));
        // Moving a zone's contents keeps the zone itself in the list, now empty.
        assertEquals(names("我的家", "卧室"), zoneNames());   // the moved zone stays, emptied
        // After its contents move, the bedroom is expected to list only 常用.
        assertEquals(names("常用"), columnNames(bedroom));
        batch.finish();
        harness.runUntil(HomeActivity.class, 10000);
        // cards() reads adapter data, so cards scrolled out of sight count too.
        waitFor("both pages reloaded", () -> cards(homeZone).contains("门磁")
                && !cards(bedroom).contains("门磁") && texts(page(bedroom).getView()).contains("常用"));
    }

    @Test
    public void itemSettingsRenameHideMoveToCommonTestAndDelete() throws Exception {
        start();
        enterEditMode();
        // In edit mode, tapping a card's status opens the item's settings instead of switching the
        // device.
        clickInRow(page(homeZone).getView(), "台灯", R.id.group_card_control_panel_status);
        ItemSettingActivity setting = (ItemSettingActivity) harness.runUntil(ItemSettingActivity.class, 10000);
        click(setting.findViewById(R.id.tv_device_setting_name));
        idle();
        input("rename", "书桌灯");
        waitFor("renamed", () -> "书桌灯".equals(nameOf(HomeRoutes.stored(harness.server, lamp))));
        click(setting.findViewById(R.id.switch_item_setting_hidden));
        waitFor("hidden", () -> hidden(lamp));
        click(setting.findViewById(R.id.tv_move_items_to_common));
        idle();
        // This confirmation uses the popup's bottom button, unlike confirmPopup, which uses the
        // top one.
        click(latestPopup().findViewById(R.id.tv_pop_confirm_bottom_bottom));
        waitFor("in common", () -> commonCol.equals(str(HomeRoutes.stored(harness.server, lamp), "column")));
        click(setting.findViewById(R.id.iv_item_setting_open_test));
        // The open and close test buttons must write value 1 and then 0 to the stored item.
        waitFor("device on", () -> "1".equals(str(HomeRoutes.stored(harness.server, lamp), "value")));
        click(setting.findViewById(R.id.iv_item_setting_close_test));
        waitFor("device off", () -> "0".equals(str(HomeRoutes.stored(harness.server, lamp), "value")));
        click(setting.findViewById(R.id.tv_device_setting_delete));
        confirmPopup();
        waitFor("deleted", () -> HomeRoutes.stored(harness.server, lamp) == null);
        // Deleting the item from its settings closes the settings screen.
        waitFor("closed", setting::isFinishing);
    }

    @Test
    public void itemSettingsSetZone() throws Exception {
        start();
        enterEditMode();
        clickInRow(page(homeZone).getView(), "台灯", R.id.group_card_control_panel_status);
        ItemSettingActivity setting = (ItemSettingActivity) harness.runUntil(ItemSettingActivity.class, 10000);
        click(setting.findViewById(R.id.group_device_setting_set_zone));
        SetZoneActivity set = (SetZoneActivity) harness.runUntil(SetZoneActivity.class, 10000);
        waitFor("zones listed", () -> texts(set.getWindow().getDecorView()).contains("卧室"));
        clickInRow(set.getWindow().getDecorView(), "卧室", R.id.group_place_option_major);
        clickInRow(set.getWindow().getDecorView(), "床头", R.id.tv_place_option_minor);
        click(set.findViewById(R.id.btn_place_option_confirm));
        waitFor("moved", () -> bedCol.equals(str(HomeRoutes.stored(harness.server, lamp), "column")));
        harness.runUntil(HomeActivity.class, 10000);
    }

    @Test
    public void chooseWhereASceneIsStored() throws Exception {
        start();
        clickDrawerMenu("添加情景");
        SceneEditActivity scene = (SceneEditActivity) harness.runUntil(SceneEditActivity.class, 10000);
        click(scene.findViewById(R.id.group_scene_zone));
        ChooseZoneActivity choose = (ChooseZoneActivity) harness.runUntil(ChooseZoneActivity.class, 10000);
        View root = choose.getWindow().getDecorView();
        waitFor("zones listed", () -> texts(root).contains("灯光"));
        clickInRow(root, "灯光", R.id.tv_place_option_minor);
        click(choose.findViewById(R.id.btn_place_option_confirm));
        // Confirming finishes the chooser with a result intent carrying an Item with the chosen
        // column and zone.
        assertTrue(choose.isFinishing());
        Intent result = shadowOf(choose).getResultIntent();
        Item item = result.getBundleExtra("param").getParcelable("data");
        assertEquals(lightsCol, item.getColumnId());
        assertEquals(homeZone, item.getZoneId());
        assertEquals("灯光", item.getColumnName().getZh());
        assertEquals("我的家", item.getZoneName().getZh());
        // Robolectric does not hand results between activities by itself, so the chooser's result
        // is fed back to the scene screen by hand.
        shadowOf(scene).receiveResult(shadowOf(scene).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
        idle();
        // The scene screen shows the chosen place as zone name and column name joined by a slash.
        assertTrue(texts(scene.getWindow().getDecorView()).contains("我的家/灯光"));
    }

    // ---------------------------------------------------------------- steps

    private void start() throws Exception {
        // Launching allows 30 s. The wait then needs the page fragment, its view and the 台灯 card,
        // because fragments appear only after the pager builds them.
        harness.launch();
        home = (HomeActivity) harness.runUntil(HomeActivity.class, 30000);
        waitFor("home page", () -> page(homeZone) != null && page(homeZone).getView() != null
                && texts(page(homeZone).getView()).contains("台灯"));
    }

    private void enterEditMode() throws Exception {
        clickDrawerMenu("进入工程模式");
        // Asserts that the confirmation dialog appeared, so this step fits only the first entry
        // into edit mode in a test.
        DialogFragment check = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("show");
        assertNotNull("confirmation asked", check);
        click(check.getDialog().findViewById(R.id.tv_engineer_check_confirm));
        // Moves the main looper's clock past delayed tasks before waiting for the done button.
        advance(600);
        waitFor("edit mode", () -> home.findViewById(R.id.tv_home_done).isShown());
    }

    private void clickDrawerMenu(String text) throws Exception {
        click(home.findViewById(R.id.iv_home_avatar));
        // the slide animation runs on drawing, which does not happen here: end it
        ((android.support.v4.widget.DrawerLayout) home.findViewById(R.id.drawer_home)).openDrawer(android.view.Gravity.START, false);
        idle();
        View nav = home.findViewById(R.id.nav_view_home);
        // The first shown entry with this text is climbed to its group_nav_menu row, which takes
        // the click.
        clickRowOf(withText(nav, text).get(0), R.id.group_nav_menu);
        advance(400);
    }

    private BatchZonesActivity openBatchZones() throws Exception {
        // A DOWN/UP pair at the middle of the zone indicator; this test only sends it in edit
        // mode, where it opens BatchZonesActivity.
        View v = home.findViewById(R.id.horizontal_selected_view_home);
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        return (BatchZonesActivity) harness.runUntil(BatchZonesActivity.class, 10000);
    }

    private HomeFragment page(String zoneId) {
        // Scans every fragment of the activity for the HomeFragment whose private zone field has
        // this id. It returns null until that fragment exists, which start()'s wait relies on.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                com.talteria.clorisapp.data.bean.response.Zone z = field(f, "zone");
                if (z.getId().equals(zoneId)) return (HomeFragment) f;
            }
        }
        return null;
    }

    /** The names of the cards a zone's page holds (shown or scrolled out of sight). */
    private List<String> cards(String zoneId) {
        List<String> out = new ArrayList<>();
        RecyclerView list = page(zoneId).getView().findViewById(R.id.rv_home_page_edit_option);
        // Only Item entries are names of cards; other entries of the adapter's data are skipped.
        for (Object o : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) if (o instanceof Item) out.add(((Item) o).getName().getZh());
        return out;
    }

    private List<?> selectedItems() {
        // The selection lives in the page's presenter, reached through its private field.
        com.talteria.clorisapp.mvp.home.presenter.HomePagePresenter p = field(page(homeZone), "presenter");
        return p.getSelectedItems();
    }

    /** Types into the input dialog shown under tag and confirms. */
    private void input(String tag, String text) throws Exception {
        // Idles first so the dialog is attached. The lookup uses the top activity, so this also
        // works on ItemSettingActivity.
        idle();
        Activity top = harness.top();
        DialogFragment d = (DialogFragment) ((AppCompatActivity) top).getSupportFragmentManager().findFragmentByTag(tag);
        ((EditText) d.getDialog().findViewById(R.id.edit_input_dialog)).setText(text);
        click(d.getDialog().findViewById(R.id.tv_input_dialog_confirm));
    }

    private void confirmPopup() throws Exception {
        idle();
        // Clicks the top button of the most recently shown popup.
        click(latestPopup().findViewById(R.id.tv_pop_confirm_bottom_top));
    }

    private void clickMenu(String text) throws Exception {
        idle();
        clickRowOf(withText(latestPopup(), text).get(0), R.id.tv_option_menu);
    }

    private View latestPopup() {
        // Robolectric records the last popup shown; if none was shown, p is null and
        // getContentView throws.
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return p.getContentView();
    }

    /** Long-presses the card from, which starts the screen's drag; moves it onto to as ItemTouchHelper does, then lifts the finger. */
    private void longPressDrag(ItemTouchHelper helper, RecyclerView list, View from, View to) throws Exception {
        // The long click on the card's status area starts the drag, and the helper's mSelected
        // must then be this row's holder.
        from.findViewById(R.id.group_card_control_panel_status).performLongClick();
        RecyclerView.ViewHolder dragged = field(helper, "mSelected");
        assertEquals(list.getChildViewHolder(from), dragged);
        ItemTouchHelper.Callback cb = field(helper, "mCallback");
        // Moving the dragged holder onto the target's holder goes through the screen's own
        // callback.
        cb.onMove(list, dragged, list.getChildViewHolder(to));
        long t = android.os.SystemClock.uptimeMillis();
        // An UP on the list ends the drag; the idle that follows lets the new order reach the
        // server.
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
    }

    /** Drags from onto to through the screen's own drag callback, as ItemTouchHelper does, then drops. */
    private void drag(ItemTouchHelper helper, RecyclerView list, View from, View to) throws Exception {
        ItemTouchHelper.Callback cb = field(helper, "mCallback");
        // Skips the long press and calls the callback's move directly.
        cb.onMove(list, list.getChildViewHolder(from), list.getChildViewHolder(to));
        // Reporting the idle state with no holder is how ItemTouchHelper signals a drop.
        cb.onSelectedChanged(null, ItemTouchHelper.ACTION_STATE_IDLE);
        idle();
    }

    // ---------------------------------------------------------------- stand-in's house

    private List<String> columnNames(String zoneId) {
        List<String> out = new ArrayList<>();
        // Names come back in the server's stored order, which is what the reorder tests compare.
        for (JsonObject c : HouseEditRoutes.columns(harness.server, zoneId)) out.add(nameOf(c));
        return out;
    }

    private List<String> itemNames(String columnId) {
        List<String> out = new ArrayList<>();
        // Only the columns of the zone that currently holds the lamp are searched, so a column in
        // another zone yields an empty list.
        for (JsonObject c : HouseEditRoutes.columns(harness.server, str(HomeRoutes.stored(harness.server, lamp), "zone"))) {
            if (str(c, "_id").equals(columnId)) for (JsonElement i : c.getAsJsonArray("items")) out.add(nameOf(i.getAsJsonObject()));
        }
        return out;
    }

    private List<String> zoneNames() {
        List<String> out = new ArrayList<>();
        for (JsonObject z : HouseEditRoutes.zones(harness.server, owner)) out.add(nameOf(z));
        return out;
    }

    private String zoneId(String name) {
        // Returns the first zone whose Chinese name matches, or null when none does.
        for (JsonObject z : HouseEditRoutes.zones(harness.server, owner)) if (name.equals(nameOf(z))) return str(z, "_id");
        return null;
    }

    private JsonElement zoneField(String zoneId, String key) {
        for (JsonObject z : HouseEditRoutes.zones(harness.server, owner)) if (str(z, "_id").equals(zoneId)) return z.get(key);
        return null;
    }

    private boolean hidden(String itemId) {
        JsonObject i = HomeRoutes.stored(harness.server, itemId);
        // An item with no hidden key counts as shown.
        return i.has("hidden") && i.get("hidden").getAsBoolean();
    }

    private static String nameOf(JsonObject o) {
        // A deleted item reads as null, so waits on names fail softly instead of throwing.
        return o == null ? null : o.getAsJsonObject("name").get("zh").getAsString();
    }

    private static String str(JsonObject o, String key) {
        // Returns null for a missing object, a missing key or a JSON null.
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? null : o.get(key).getAsString();
    }

    private static List<String> names(String... n) {
        return java.util.Arrays.asList(n);
    }

    // ---------------------------------------------------------------- views

    private void idle() throws Exception {
        harness.runFor(300);
    }

    private void advance(long ms) throws Exception {
        // idleFor runs the main looper's tasks due within ms, and the harness then idles for
        // another 300 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        idle();
    }

    private void waitFor(String what, java.util.function.BooleanSupplier cond) throws Exception {
        // Wall-clock limit of 10 s. The condition is checked before each 50 ms harness step, and a
        // timeout throws with the waited-for label.
        long deadline = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting for " + what);
            harness.runFor(50);
        }
    }

    private static void click(View v) {
        // A missing id fails here as an assertion instead of as a NullPointerException.
        assertNotNull(v);
        v.performClick();
    }

    private void clickInRow(View root, String text, int id) throws Exception {
        List<View> found = withText(root, text);
        // On failure the message lists every text shown under the root.
        assertFalse("no " + text + " in " + texts(root), found.isEmpty());
        clickRowOf(found.get(0), id);
    }

    private void clickRowOf(View v, int id) throws Exception {
        View row = v;
        while (row.getId() != id && row.findViewById(id) == null) row = (View) row.getParent();
        click(row.getId() == id ? row : row.findViewById(id));
        idle();
    }

    private static View rowOf(RecyclerView list, String text) {
        // Climbs from the first shown match to the list's direct child.
        View v = withText(list, text).get(0);
        while (v.getParent() != list) v = (View) v.getParent();
        return v;
    }

    private static View clickableChild(View v) {
        // Depth-first: the view itself first, then each child's subtree in order. Returns null
        // when nothing below has a listener.
        if (v.hasOnClickListeners()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View c = clickableChild(((ViewGroup) v).getChildAt(i));
                if (c != null) return c;
            }
        }
        return null;
    }

    private static List<View> withText(View root, String text) {
        List<View> out = new ArrayList<>();
        find(root, text, out);
        return out;
    }

    private static void find(View v, String text, List<View> out) {
        // A subtree that is not VISIBLE is skipped, so hidden pages and rows never match.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), text, out);
        }
    }

    private static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        // Every visible TextView adds its text, empty ones included.
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object o, String name) {
        // Walks up the class chain so private fields declared in a superclass are found too.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                // The cast is unchecked; a wrong T shows up as a ClassCastException where the
                // caller uses the value.
                return (T) f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }
}
