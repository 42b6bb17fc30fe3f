package com.talteria.clorisapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talteria.clorisapp.mvp.home.view.HomeActivity;
import com.talteria.clorisapp.mvp.sceneedit.SceneEditActivity;
import com.talteria.clorisapp.ui.AddActionMenuActivity;
import com.talteria.clorisapp.ui.AddConditionMenuActivity;
import com.talteria.clorisapp.ui.AddSceneItemListActivity;
import com.talteria.clorisapp.ui.AddSimpleSceneItemActivity;
import com.talteria.clorisapp.ui.DelayActivity;
import com.talteria.clorisapp.ui.MessagePushActivity;
import com.talteria.clorisapp.ui.SceneNameActivity;
import com.talteria.clorisapp.ui.TimerActivity;
import com.zhhjia.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubs.server.HomeRoutes;
import stubs.server.SceneRoutes;

/** Scenes: built in the editor from the app's start, kept by the stand-in hub, run from the home cards. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")   // a tall screen: every row of the editor is laid out
public class SceneJobsTest {
    private static final String HOST = "H000000000000001";
    private static final String LIGHT = "L000000000000001";
    private static final String DOOR = "D000000000000001";
    private static final String ON_OFF = "{\"0\":{\"name\":{\"zh\":\"关\"},\"onclick\":\"1\"},\"1\":{\"name\":{\"zh\":\"开\"},\"onclick\":\"0\"}}";

    private AppHarness harness;
    private String owner;
    private String column;

    @Before
    public void setUp() throws Exception {
        harness = new AppHarness().start();
        owner = harness.saveAccount("13800000010", "secret10");
        column = HomeRoutes.column(harness.server, HomeRoutes.defaultZone(harness.server, owner), null);
        HomeRoutes.item(harness.server, column, "{\"type\":\"device\",\"deviceType\":\"talteria-host\",\"device\":\"" + HOST
                + "\",\"host\":\"" + HOST + "\",\"name\":{\"zh\":\"网关\"},\"hver\":\"C\",\"props\":{\"status\":\"online\"}}");
        HomeRoutes.item(harness.server, column, "{\"type\":\"device\",\"deviceType\":\"switch-1-way\",\"device\":\"" + LIGHT
                + "\",\"host\":\"" + HOST + "\",\"name\":{\"zh\":\"客厅灯\"},\"prop\":\"power\",\"value\":\"0\",\"values\":" + ON_OFF + "}");
        HomeRoutes.item(harness.server, column, "{\"type\":\"device\",\"deviceType\":\"door-sensor\",\"device\":\"" + DOOR
                + "\",\"host\":\"" + HOST + "\",\"name\":{\"zh\":\"大门\"},\"prop\":\"state\",\"value\":\"0\",\"values\":"
                + "{\"0\":{\"name\":{\"zh\":\"关闭\"}},\"1\":{\"name\":{\"zh\":\"打开\"}}}}");
    }

    @After
    public void tearDown() {
        harness.stop();
    }

    @Test
    public void createManualSceneFromTheDrawer() throws Exception {
        SceneEditActivity editor = openEditor();
        name(editor, "回家");
        addLightAction(editor, "开关: 开");
        click(editor, R.id.iv_overflow, null);
        harness.runUntil(HomeActivity.class, 10000);

        JsonObject scene = onlyScene();
        assertEquals("回家", scene.get("name").getAsString());
        assertEquals(HOST, scene.get("host").getAsString());
        assertEquals("[[\"0000000000000000/0:0\",\"" + LIGHT + "/power:1\"]]", scene.get("lns").toString());
        assertTrue(scene.get("tag").getAsString().startsWith("#"));
        waitText(harness.top(), "回家");
    }

    @Test
    public void triggerSceneKeepsConditionsRelationAndPeriod() throws Exception {
        SceneEditActivity editor = openEditor();
        name(editor, "开门亮灯");
        click(editor, R.id.group_scene_type, null);
        clickDialogText("自动");
        // condition: the door opens
        click(editor, R.id.tv_add_scene_option_footer, null);
        pick(AddConditionMenuActivity.class, R.id.group_add_condition_zone_name, "我的家");
        pick(AddSceneItemListActivity.class, R.id.group_add_scene_item, "大门");
        Activity values = pick(AddSimpleSceneItemActivity.class, R.id.group_ticking, "状态: 打开");
        click(values, R.id.btn_add_scene_item_confirm, null);
        harness.runUntil(SceneEditActivity.class, 5000);
        // condition: a timer
        click(editor, R.id.tv_add_scene_option_footer, null);
        Activity menu = harness.runUntil(AddConditionMenuActivity.class, 5000);
        click(menu, R.id.group_add_scene_timer, null);
        Activity timer = harness.runUntil(TimerActivity.class, 5000);
        click(timer, R.id.btn_period_confirm, null);
        harness.runUntil(SceneEditActivity.class, 5000);
        addLightAction(editor, "开关: 开");
        // the timer is not first under "all conditions": refused
        click(editor, R.id.iv_overflow, null);
        harness.runFor(300);
        assertEquals("“定时器”只能作为第一个条件使用", ShadowToast.getTextOfLatestToast());
        // "any condition" allows it
        click(editor, R.id.tv_add_scene_option_header_condition, null);
        clickDialogText("任意条件满足时");
        click(editor, R.id.iv_overflow, null);
        harness.runUntil(HomeActivity.class, 10000);

        JsonObject scene = onlyScene();
        assertEquals("or", scene.get("oper").getAsString());
        String lns = scene.get("lns").toString();
        assertTrue(lns, lns.startsWith("[[\"" + DOOR + "/state=1\",\"" + LIGHT + "/power:1\"],[\"timer/time="));
    }

    @Test
    public void editASavedSceneLoadsItAndSavesTheChange() throws Exception {
        createManualSceneFromTheDrawer();
        JsonObject item = null;
        for (JsonObject i : HomeRoutes.itemsOfOwner(harness.server, owner)) if (i.has("scene")) item = i;
        assertNotNull(item);
        // the editor opened on a saved scene (as ItemSettingActivity's "edit scene" does) loads it from the server
        Activity home = harness.top();
        android.os.Bundle b = new android.os.Bundle();
        com.talteria.clorisapp.data.bean.response.Item scene = new com.google.gson.Gson().fromJson(item, com.talteria.clorisapp.data.bean.response.Item.class);
        b.putParcelable("data", scene);
        home.startActivity(new android.content.Intent(home, SceneEditActivity.class).putExtra("param", b));
        SceneEditActivity editor = (SceneEditActivity) harness.runUntil(SceneEditActivity.class, 5000);
        waitText(editor, "开关: 开");
        // add a delay after the light
        clickLast(editor, R.id.tv_add_scene_option_footer);
        Activity menu = harness.runUntil(AddActionMenuActivity.class, 5000);
        click(menu, R.id.group_add_scene_delay, null);
        Activity delay = harness.runUntil(DelayActivity.class, 5000);
        click(delay, R.id.btn_period_confirm, null);
        harness.runUntil(SceneEditActivity.class, 5000);
        click(editor, R.id.iv_overflow, null);
        harness.runFor(1500);

        assertEquals(1, SceneRoutes.scenesOf(harness.server, owner).size());
        assertEquals("[[\"" + LIGHT + "/power:1\",\"delay/time:0\"]]", onlyScene().get("lns").toString());
    }

    @Test
    public void pushActionCreatesATemplate() throws Exception {
        SceneEditActivity editor = openEditor();
        name(editor, "提醒");
        clickLast(editor, R.id.tv_add_scene_option_footer);
        Activity menu = harness.runUntil(AddActionMenuActivity.class, 5000);
        click(menu, R.id.group_add_scene_msg_push, null);
        Activity push = harness.runUntil(MessagePushActivity.class, 5000);
        ((EditText) push.findViewById(R.id.edit_msg_push)).setText("有人回家了");
        click(push, R.id.btn_message_push, null);
        harness.runUntil(SceneEditActivity.class, 5000);
        click(editor, R.id.iv_overflow, null);
        harness.runUntil(HomeActivity.class, 10000);

        String point = onlyScene().getAsJsonArray("lns").get(0).getAsJsonArray().get(1).getAsString();
        assertTrue(point, point.startsWith("push/msg:"));
        JsonObject template = SceneRoutes.template(harness.server, point.substring("push/msg:".length()));
        assertEquals("有人回家了", template.get("content").getAsString());
        assertEquals(onlyScene().get("id").getAsString(), template.get("scene").getAsString());
    }

    @Test
    public void withoutAnActionTheSceneIsNotSent() throws Exception {
        SceneEditActivity editor = openEditor();
        name(editor, "空情景");
        click(editor, R.id.iv_overflow, null);
        harness.runFor(300);
        assertEquals(0, SceneRoutes.scenesOf(harness.server, owner).size());
        assertTrue(harness.top() instanceof SceneEditActivity);
    }

    @Test
    public void runAManualSceneFromItsCard() throws Exception {
        createManualSceneFromTheDrawer();
        Activity home = harness.top();
        click(home, View.NO_ID, "回家");
        harness.runFor(1500);
        assertEquals("1", HomeRoutes.stored(harness.server, lightItem()).get("value").getAsString());
    }

    // ---------------------------------------------------------------- steps

    private SceneEditActivity openEditor() throws Exception {
        harness.launch();
        Activity home = harness.runUntil(HomeActivity.class, 30000);
        waitText(home, "客厅灯");
        // the drawer, opened at once (Robolectric's clock does not run its slide)
        ((android.support.v4.widget.DrawerLayout) home.findViewById(R.id.drawer_home)).openDrawer(android.view.Gravity.START, false);
        harness.runFor(300);
        if (!AppHarness.visibleTexts(home).contains("添加情景")) {
            // the account panel shows on first opening: unfold the switcher and fold it again
            click(home, View.NO_ID, "活动账号:13800000010");
            click(home, View.NO_ID, "收起");
        }
        click(home, View.NO_ID, "添加情景");
        SceneEditActivity editor = (SceneEditActivity) harness.runUntil(SceneEditActivity.class, 5000);
        waitText(editor, "网关");   // the only host is chosen
        return editor;
    }

    private void name(SceneEditActivity editor, String name) throws Exception {
        click(editor, R.id.group_scene_name, null);
        Activity names = harness.runUntil(SceneNameActivity.class, 5000);
        ((EditText) names.findViewById(R.id.edit_scene_name)).setText(name);
        click(names, R.id.btn_scene_name_confirm, null);
        harness.runUntil(SceneEditActivity.class, 5000);
        waitText(editor, name);
    }

    private void addLightAction(SceneEditActivity editor, String value) throws Exception {
        clickLast(editor, R.id.tv_add_scene_option_footer);
        pick(AddActionMenuActivity.class, R.id.group_add_condition_zone_name, "我的家");
        pick(AddSceneItemListActivity.class, R.id.group_add_scene_item, "客厅灯");
        Activity values = pick(AddSimpleSceneItemActivity.class, R.id.group_ticking, value);
        click(values, R.id.btn_add_scene_item_confirm, null);
        harness.runUntil(SceneEditActivity.class, 5000);
        waitText(editor, value);
    }

    private Activity pick(Class<? extends Activity> screen, int id, String text) throws Exception {
        Activity a = harness.runUntil(screen, 5000);
        waitText(a, text);
        click(a, id, text);
        return a;
    }

    private JsonObject onlyScene() {
        List<JsonObject> scenes = SceneRoutes.scenesOf(harness.server, owner);
        assertEquals(1, scenes.size());
        return scenes.get(0);
    }

    private String lightItem() {
        for (JsonObject i : HomeRoutes.itemsOfOwner(harness.server, owner)) if (LIGHT.equals(i.has("device") ? i.get("device").getAsString() : null)) return i.get("_id").getAsString();
        return null;
    }

    // ---------------------------------------------------------------- views

    private void waitText(Activity a, String text) throws Exception {
        long deadline = System.currentTimeMillis() + 5000;
        while (!AppHarness.visibleTexts(a).contains(text)) {
            assertTrue(text + " not in " + AppHarness.visibleTexts(a), System.currentTimeMillis() < deadline);
            harness.runFor(50);
        }
    }

    /** Clicks the view with id (any id for View.NO_ID) whose row shows text (any row for null). */
    private void click(Activity a, int id, String text) throws Exception {
        List<View> found = new ArrayList<>();
        find(a.getWindow().getDecorView(), id, text, found);
        assertFalse("no view " + id + " with " + text + " in " + AppHarness.visibleTexts(a), found.isEmpty());
        found.get(0).performClick();
        // screens opened after a short delay (the drawer's 300 ms): let the looper's clock run
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        harness.runFor(100);
    }

    /** The last view with id (the action section's footer comes after the conditions'). */
    private void clickLast(Activity a, int id) throws Exception {
        List<View> found = new ArrayList<>();
        find(a.getWindow().getDecorView(), id, null, found);
        assertFalse("no view " + id, found.isEmpty());
        found.get(found.size() - 1).performClick();
        harness.runFor(100);
    }

    private static void find(View v, int id, String text, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (id != View.NO_ID && v.getId() == id && (text == null || rowShows(v, text))) out.add(v);
        if (id == View.NO_ID && v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            View c = v;
            while (c != null && !c.hasOnClickListeners()) c = c.getParent() instanceof View ? (View) c.getParent() : null;
            if (c != null) out.add(c);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), id, text, out);
        }
    }

    /** The view, or the list row it belongs to, shows text. */
    private static boolean rowShows(View v, String text) {
        View row = v;
        while (row.getParent() instanceof View && !(row.getParent() instanceof android.support.v7.widget.RecyclerView)) row = (View) row.getParent();
        List<View> texts = new ArrayList<>();
        find(row instanceof ViewGroup ? row : v, View.NO_ID, text, texts);
        return !texts.isEmpty() || v instanceof TextView && text.contentEquals(((TextView) v).getText());
    }

    private void clickDialogText(String text) throws Exception {
        for (View root : org.robolectric.shadows.ShadowDialog.getShownDialogs().isEmpty() ? new ArrayList<View>()
                : java.util.Collections.singletonList(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView())) {
            List<View> found = new ArrayList<>();
            find(root, View.NO_ID, text, found);
            if (!found.isEmpty()) {
                found.get(0).performClick();
                harness.runFor(100);
                return;
            }
        }
        throw new AssertionError("no dialog showing " + text);
    }
}
