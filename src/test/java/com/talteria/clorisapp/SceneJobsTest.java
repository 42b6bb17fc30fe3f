/*
 * Robolectric tests that drive the app's scene editor screen by screen (name, type, conditions,
 * actions, period, aliases), press save, and then check the scene records and templates held by
 * the harness's server, the items' stored values, and the messages the hub received. setUp gives
 * every test a fresh harness, one saved account and a single column in that account's default zone
 * holding a host, a light switch and a door sensor. Most tests launch the app, open the editor
 * from the home drawer and compare the saved "lns" value, a JSON array of [from, to] point pairs,
 * with an expected string. The helpers at the end find views by id and/or shown text, click them
 * and then advance the harness's clock. Waits poll with a five-second wall-clock deadline.
 */
package com.talteria.clorisapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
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
import com.talteria.clorisapp.ui.ItemSettingActivity;
import com.talteria.clorisapp.ui.MessagePushActivity;
import com.talteria.clorisapp.ui.MessageTtsPushActivity;
import com.talteria.clorisapp.ui.PeriodActivity;
import com.talteria.clorisapp.ui.SceneNameActivity;
import com.talteria.clorisapp.ui.TimerActivity;
import com.talteria.clorisapp.widget.timerpicker.PickerView;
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
    /**
     * Device ids used both in the items created for the house and in the points the tests expect
     * inside "lns", such as HOST and LIGHT + "/power:1".
     */
    private static final String HOST = "H000000000000001";
    private static final String LIGHT = "L000000000000001";
    private static final String DOOR = "D000000000000001";
    private static final String PANEL = "P000000000000001";
    private static final String MUSIC = "M000000000000001";
    /**
     * Values map shared by the light and the fan: keys "0" and "1", each with a zh name and an
     * onclick naming the other key. "power:1" in an expected lns is the key of the value whose
     * name the test picks.
     */
    private static final String ON_OFF = "{\"0\":{\"name\":{\"zh\":\"关\"},\"onclick\":\"1\"},\"1\":{\"name\":{\"zh\":\"开\"},\"onclick\":\"0\"}}";

    /**
     * Replaced in every setUp and stopped in tearDown, so no server, hub or screen state carries
     * over from one test to the next.
     */
    private AppHarness harness;
    /**
     * Id returned by saveAccount. onlyScene and lightItem use it to read back only this account's
     * scenes and items.
     */
    private String owner;
    /**
     * Column in the owner's default zone. Every setUp item goes here, and panel() puts key1 here
     * by default.
     */
    private String column;

    /**
     * Builds the house each test starts from. The order matters: the harness must be started
     * before saveAccount so its server exists, and the column must exist before items are added to
     * it.
     */
    @Before
    public void setUp() throws Exception {
        harness = new AppHarness().start();
        // The phone number reappears in openEditor and engineerMode, where drawer() needs it to
        // find this account's row in the account panel.
        owner = harness.saveAccount("13800000010", "secret10");
        column = HomeRoutes.column(harness.server, HomeRoutes.defaultZone(harness.server, owner), null);
        // The host's status is "online"; the offline-host test builds its own host with "offline"
        // to get the refusal toast instead.
        HomeRoutes.item(harness.server, column, "{\"type\":\"device\",\"deviceType\":\"talteria-host\",\"device\":\"" + HOST
                + "\",\"host\":\"" + HOST + "\",\"name\":{\"zh\":\"网关\"},\"hver\":\"C\",\"props\":{\"status\":\"online\"}}");
        // The light starts at value "0", so a stored "1" after a scene runs shows that the scene
        // changed it.
        HomeRoutes.item(harness.server, column, "{\"type\":\"device\",\"deviceType\":\"switch-1-way\",\"device\":\"" + LIGHT
                + "\",\"host\":\"" + HOST + "\",\"name\":{\"zh\":\"客厅灯\"},\"prop\":\"power\",\"value\":\"0\",\"values\":" + ON_OFF + "}");
        // The door sensor's key "1" is the value addDoorCondition picks, which is why triggers
        // expect DOOR + "/state=1".
        HomeRoutes.item(harness.server, column, "{\"type\":\"device\",\"deviceType\":\"door-sensor\",\"device\":\"" + DOOR
                + "\",\"host\":\"" + HOST + "\",\"name\":{\"zh\":\"大门\"},\"prop\":\"state\",\"value\":\"0\",\"values\":"
                + "{\"0\":{\"name\":{\"zh\":\"关闭\"}},\"1\":{\"name\":{\"zh\":\"打开\"}}}}");
    }

    @After
    public void tearDown() {
        // Stops everything started in setUp, even when the test failed part-way.
        harness.stop();
    }

    @Test
    public void createManualSceneFromTheDrawer() throws Exception {
        // Besides opening the editor, openEditor waits until the single host has been chosen, so
        // the save below is not refused for lacking one.
        SceneEditActivity editor = openEditor();
        name(editor, "回家");
        addLightAction(editor, "开关: 开");
        // iv_overflow acts as the editor's save; on success the editor closes and home comes back
        // within ten seconds.
        click(editor, R.id.iv_overflow, null);
        harness.runUntil(HomeActivity.class, 10000);

        JsonObject scene = onlyScene();
        assertEquals("回家", scene.get("name").getAsString());
        assertEquals(HOST, scene.get("host").getAsString());
        // With no condition, a manual scene's single link starts from the all-zero point
        // "0000000000000000/0:0" and goes to the light's power:1.
        assertEquals("[[\"0000000000000000/0:0\",\"" + LIGHT + "/power:1\"]]", scene.get("lns").toString());
        assertTrue(scene.get("tag").getAsString().startsWith("#"));
        // The home screen gains a card that shows the scene's name.
        waitText(harness.top(), "回家");
    }

    @Test
    public void triggerSceneKeepsConditionsAndRelation() throws Exception {
        SceneEditActivity editor = openEditor();
        name(editor, "开门亮灯");
        // The scene type row opens a dialog; picking the automatic type is what makes the
        // condition section take conditions.
        click(editor, R.id.group_scene_type, null);
        clickDialogText("自动");
        addDoorCondition(editor);
        // condition: a timer
        click(editor, R.id.tv_add_scene_option_footer, null);
        Activity menu = harness.runUntil(AddConditionMenuActivity.class, 5000);
        click(menu, R.id.group_add_scene_timer, null);
        Activity timer = harness.runUntil(TimerActivity.class, 5000);
        // The timer is confirmed with whatever the picker shows by default, so its value is not
        // fixed by this test.
        click(timer, R.id.btn_period_confirm, null);
        harness.runUntil(SceneEditActivity.class, 5000);
        addLightAction(editor, "开关: 开");
        // the timer is not first under "all conditions": refused
        click(editor, R.id.iv_overflow, null);
        // A refusal does not leave the editor, so a short run is enough for the toast to appear;
        // no screen change is waited for.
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
        // Only the prefix is checked: first the door→light link, then a link starting from the
        // timer. The timer's own value depends on the picker's default.
        assertTrue(lns, lns.startsWith("[[\"" + DOOR + "/state=1\",\"" + LIGHT + "/power:1\"],[\"timer/time="));
    }

    @Test
    public void editASavedSceneLoadsItAndSavesTheChange() throws Exception {
        // Reuses the whole first test, so one saved scene exists and home is on top before editing
        // starts.
        createManualSceneFromTheDrawer();
        JsonObject item = null;
        // The last of the owner's items with a "scene" field is the scene's card; the
        // assertNotNull after it catches the case where none was made.
        for (JsonObject i : HomeRoutes.itemsOfOwner(harness.server, owner)) if (i.has("scene")) item = i;
        assertNotNull(item);
        // the editor opened on a saved scene (as ItemSettingActivity's "edit scene" does) loads it from the server
        Activity home = harness.top();
        android.os.Bundle b = new android.os.Bundle();
        // The card's JSON is turned into an Item with Gson and parcelled under "data", inside the
        // "param" extra, which is the same shape the settings screen passes.
        com.talteria.clorisapp.data.bean.response.Item scene = new com.google.gson.Gson().fromJson(item, com.talteria.clorisapp.data.bean.response.Item.class);
        b.putParcelable("data", scene);
        home.startActivity(new android.content.Intent(home, SceneEditActivity.class).putExtra("param", b));
        SceneEditActivity editor = (SceneEditActivity) harness.runUntil(SceneEditActivity.class, 5000);
        // The loaded action row appearing shows the scene was read back before anything is added.
        waitText(editor, "开关: 开");
        // add a delay after the light
        clickLast(editor, R.id.tv_add_scene_option_footer);
        Activity menu = harness.runUntil(AddActionMenuActivity.class, 5000);
        click(menu, R.id.group_add_scene_delay, null);
        Activity delay = harness.runUntil(DelayActivity.class, 5000);
        // The delay is confirmed with its default, which is why the expected point is
        // "delay/time:0".
        click(delay, R.id.btn_period_confirm, null);
        harness.runUntil(SceneEditActivity.class, 5000);
        click(editor, R.id.iv_overflow, null);
        harness.runFor(1500);

        // Still one scene: saving an opened scene updated the stored record instead of adding a
        // second one.
        assertEquals(1, SceneRoutes.scenesOf(harness.server, owner).size());
        // The edited lns has no link from the all-zero start point, unlike the record the first
        // test saved.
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

        // The first link's second entry is the push point. The text after "push/msg:" is the
        // template id looked up on the server.
        String point = onlyScene().getAsJsonArray("lns").get(0).getAsJsonArray().get(1).getAsString();
        assertTrue(point, point.startsWith("push/msg:"));
        JsonObject template = SceneRoutes.template(harness.server, point.substring("push/msg:".length()));
        assertEquals("有人回家了", template.get("content").getAsString());
        // The template points back at the saved scene by its id.
        assertEquals(onlyScene().get("id").getAsString(), template.get("scene").getAsString());
    }

    @Test
    public void withoutAnActionTheSceneIsNotSent() throws Exception {
        SceneEditActivity editor = openEditor();
        name(editor, "空情景");
        click(editor, R.id.iv_overflow, null);
        // With no action the save is refused in place: no scene reaches the server and the editor
        // stays on top.
        harness.runFor(300);
        assertEquals(0, SceneRoutes.scenesOf(harness.server, owner).size());
        assertTrue(harness.top() instanceof SceneEditActivity);
    }

    @Test
    public void runAManualSceneFromItsCard() throws Exception {
        // A second switch in the same column, named fan; its item id is kept so its stored value
        // can be read later.
        String fan = HomeRoutes.item(harness.server, column, "{\"type\":\"device\",\"deviceType\":\"switch-1-way\",\"device\":\"L000000000000002\",\"host\":\""
                + HOST + "\",\"name\":{\"zh\":\"风扇\"},\"prop\":\"power\",\"value\":\"0\",\"values\":" + ON_OFF + "}");
        // two actions: each reaches its device
        SceneEditActivity editor = openEditor();
        name(editor, "回家");
        addLightAction(editor, "开关: 开");
        addAction(editor, "风扇", "开关: 开");
        click(editor, R.id.iv_overflow, null);
        Activity home = harness.runUntil(HomeActivity.class, 10000);
        waitText(home, "回家");
        // A manual scene's card runs the scene when clicked. The 1.5 s run gives the hub time to
        // reach both devices.
        click(home, View.NO_ID, "回家");
        harness.runFor(1500);
        assertEquals("1", HomeRoutes.stored(harness.server, lightItem()).get("value").getAsString());
        assertEquals("1", HomeRoutes.stored(harness.server, fan).get("value").getAsString());
    }

    @Test
    public void validTimePeriodGoesWithTheTriggerScene() throws Exception {
        SceneEditActivity editor = openEditor();
        name(editor, "工作日夜里");
        click(editor, R.id.group_scene_type, null);
        clickDialogText("自动");
        addDoorCondition(editor);
        // the period: workdays, 22:00 to 6:00 the next day
        click(editor, R.id.group_scene_time_slot, null);
        Activity period = harness.runUntil(PeriodActivity.class, 5000);
        // The period screen starts with every day selected here; unselecting Saturday and Sunday
        // leaves the workdays, which the editor later shows as "工作日 " with a trailing space.
        click(period, R.id.tv_period_day, "星期六");
        click(period, R.id.tv_period_day, "星期日");
        turn((PickerView) period.findViewById(R.id.pickerview_timer_front), "22");
        turn((PickerView) period.findViewById(R.id.pickerview_timer_back), "06");
        // The period screen's summary marks an end time earlier than the start as the next day.
        waitText(period, "22:00 - (第二天)6:00");
        click(period, R.id.btn_period_confirm, null);
        harness.runUntil(SceneEditActivity.class, 5000);
        waitText(editor, "工作日 ");
        waitText(editor, "22:00 - (第二天)6:00");
        addLightAction(editor, "开关: 开");
        click(editor, R.id.iv_overflow, null);
        harness.runUntil(HomeActivity.class, 10000);

        JsonObject scene = onlyScene();
        assertEquals("and", scene.get("oper").getAsString());
        // The period sits inside both links: it is the target of the door's link and the source of
        // the light's, and both carry the same value.
        assertEquals("[[\"" + DOOR + "/state=1\",\"period/time=31,22,8\"],[\"period/time=31,22,8\",\"" + LIGHT + "/power:1\"]]",
                scene.get("lns").toString());
        // opened again from its card's settings, the saved scene shows its period, which can be changed
        editor = editFromSettings(engineerMode(harness.top()), "工作日夜里");
        // A loaded period is shown in a different format from the one the period screen gives
        // while it is being picked.
        waitText(editor, "22:00-06:00");
        click(editor, R.id.group_scene_time_slot, null);
        period = harness.runUntil(PeriodActivity.class, 5000);
        // Re-selecting Saturday changes the first field of the period value from 31 to 63; the
        // rest stays the same.
        click(period, R.id.tv_period_day, "星期六");
        click(period, R.id.btn_period_confirm, null);
        harness.runUntil(SceneEditActivity.class, 5000);
        click(editor, R.id.iv_overflow, null);
        // When the editor was opened from settings, saving returns to the settings screen, not to
        // home.
        harness.runUntil(ItemSettingActivity.class, 10000);
        assertEquals("[[\"" + DOOR + "/state=1\",\"period/time=63,22,8\"],[\"period/time=63,22,8\",\"" + LIGHT + "/power:1\"]]",
                onlyScene().get("lns").toString());
    }

    @Test
    public void aliasesAreSavedWithTheScene() throws Exception {
        SceneEditActivity editor = openEditor();
        click(editor, R.id.group_scene_name, null);
        Activity names = harness.runUntil(SceneNameActivity.class, 5000);
        ((EditText) names.findViewById(R.id.edit_scene_name)).setText("回家");
        click(names, R.id.group_alias_add, null);
        // The alias input is a dialog fragment tagged "alias", reached through the support
        // fragment manager.
        android.support.v4.app.DialogFragment alias = (android.support.v4.app.DialogFragment)
                ((android.support.v4.app.FragmentActivity) names).getSupportFragmentManager().findFragmentByTag("alias");
        ((EditText) alias.getDialog().findViewById(R.id.edit_input_dialog)).setText("到家了");
        alias.getDialog().findViewById(R.id.tv_input_dialog_confirm).performClick();
        // The new alias appears in the list before the name screen is confirmed.
        waitText(names, "到家了");
        click(names, R.id.btn_scene_name_confirm, null);
        harness.runUntil(SceneEditActivity.class, 5000);
        addLightAction(editor, "开关: 开");
        click(editor, R.id.iv_overflow, null);
        harness.runUntil(HomeActivity.class, 10000);

        // after the hub's reply the changed aliases go to setScene
        waitFor("aliases saved", () -> onlyScene().has("aliases"));
        // Each alias is stored as an object of language names; the first one's zh is the text
        // typed above.
        assertEquals("到家了", onlyScene().getAsJsonArray("aliases").get(0).getAsJsonObject().get("zh").getAsString());
    }

    @Test
    public void spokenMessageActionCreatesATtsTemplate() throws Exception {
        // A music device, so that the action menu offers a spoken message for it.
        HomeRoutes.item(harness.server, column, "{\"type\":\"device\",\"deviceType\":\"background-music\",\"device\":\"" + MUSIC
                + "\",\"host\":\"" + HOST + "\",\"name\":{\"zh\":\"音箱\"},\"props\":{\"playState\":\"0\",\"volume\":\"40\"}}");
        SceneEditActivity editor = openEditor();
        name(editor, "欢迎");
        clickLast(editor, R.id.tv_add_scene_option_footer);
        pick(AddActionMenuActivity.class, R.id.group_add_condition_zone_name, "我的家");
        pick(AddSceneItemListActivity.class, R.id.group_add_scene_item, "音箱");
        // Picking the spoken value opens the TTS screen directly instead of asking for a confirm
        // on the values screen.
        pick(AddSimpleSceneItemActivity.class, R.id.group_ticking, "语音播报: 播报");
        Activity tts = harness.runUntil(MessageTtsPushActivity.class, 5000);
        ((EditText) tts.findViewById(R.id.edit_msg_push)).setText("欢迎回家");
        ((CheckBox) tts.findViewById(R.id.ck_message_tts_push)).setChecked(true);
        click(tts, R.id.btn_message_push, null);
        harness.runUntil(SceneEditActivity.class, 5000);
        waitText(editor, "语音播报: 欢迎回家 (同时推送)");
        click(editor, R.id.iv_overflow, null);
        harness.runUntil(HomeActivity.class, 10000);

        String point = onlyScene().getAsJsonArray("lns").get(0).getAsJsonArray().get(1).getAsString();
        assertTrue(point, point.startsWith("tts/tts:"));
        // The text after "tts/tts:" is the template id. The template also records the music device
        // and the scene id.
        JsonObject template = SceneRoutes.template(harness.server, point.substring("tts/tts:".length()));
        assertEquals("欢迎回家", template.get("content").getAsString());
        assertEquals(MUSIC, template.get("device").getAsString());
        assertTrue(template.get("push").getAsBoolean());
        assertEquals(onlyScene().get("id").getAsString(), template.get("scene").getAsString());
    }

    @Test
    public void deviceSceneIsBoundToAKeyAndRunsFromIt() throws Exception {
        harness.parcelIntents = true;   // the settings screen holds a copy of the home's card, as on a device
        // The panel card for key1 goes into the test's main column.
        String panel = panel();
        // the panel's other key is a card upstairs, the last one: the reply must still name key1's zone
        panel(HomeRoutes.column(harness.server, HomeRoutes.zone(harness.server, owner, "二楼"), null), "key2", "二楼面板");
        Activity home = engineerMode();
        SceneEditActivity editor = editFromSettings(home, "情景面板");
        // The type row is hidden: a device scene's type is fixed by its key.
        assertFalse(editor.findViewById(R.id.group_scene_type).isShown());
        addLightAction(editor, "开关: 开");
        click(editor, R.id.iv_overflow, null);
        harness.runUntil(ItemSettingActivity.class, 10000);

        JsonObject scene = onlyScene();
        // A device scene is saved hidden and bound to the panel by device and prop. Its lns starts
        // from the key being pressed.
        assertTrue(scene.get("hidden").getAsBoolean());
        assertEquals(PANEL, scene.get("device").getAsString());
        assertEquals("key1", scene.get("prop").getAsString());
        assertEquals("[[\"" + PANEL + "/key1=1\",\"" + LIGHT + "/power:1\"]]", scene.get("lns").toString());
        // The panel item's "scenes" map links key1 to the new scene's id.
        assertEquals(scene.get("id").getAsString(),
                HomeRoutes.stored(harness.server, panel).getAsJsonObject("scenes").get("key1").getAsString());
        // back home (no reload), the key's editor shows its scene at once
        harness.top().finish();
        harness.runUntil(HomeActivity.class, 5000);
        harness.runFor(1000);
        editor = editFromSettings(home, "情景面板");
        waitText(editor, "开关: 开");
        editor.finish();
        harness.runUntil(ItemSettingActivity.class, 5000).finish();
        harness.runUntil(HomeActivity.class, 5000);
        // out of engineer mode, the key runs its scene
        click(home, R.id.tv_home_done, null);
        click(home, View.NO_ID, "情景面板");
        waitFor("light on", () -> "1".equals(HomeRoutes.stored(harness.server, lightItem()).get("value").getAsString()));
    }

    @Test
    public void deviceSceneIsDeletedThroughRemoveHiddenScenes() throws Exception {
        String panel = panel();
        // Arguments in order are column, host, name, type (none for a device scene), device, prop
        // and lns.
        SceneRoutes.scene(harness.server, column, HOST, "面板情景", null, PANEL, "key1",
                "[[\"" + PANEL + "/key1=1\",\"" + LIGHT + "/power:1\"]]");
        SceneEditActivity editor = editFromSettings(engineerMode(), "情景面板");
        waitText(editor, "开关: 开");
        // Delete asks for confirmation in a popup window, reached through Robolectric's latest
        // popup.
        click(editor, R.id.tv_device_scene_delete, null);
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.tv_pop_confirm_bottom_top).performClick();
        harness.runUntil(ItemSettingActivity.class, 10000);

        assertEquals(0, SceneRoutes.scenesOf(harness.server, owner).size());
        // Deleting removes both the scene record and the key's entry in the panel's scenes map.
        assertFalse(HomeRoutes.stored(harness.server, panel).getAsJsonObject("scenes").has("key1"));
    }

    @Test
    public void automaticSceneIsDisabledAndEnabledFromItsCard() throws Exception {
        // An automatic scene seeded directly on the server; its card shows a status label instead
        // of running it.
        SceneRoutes.scene(harness.server, column, HOST, "离家布防", "trigger", null, null,
                "[[\"" + DOOR + "/state=1\",\"" + LIGHT + "/power:1\"]]");
        Activity home = home();
        waitText(home, "已启用");
        // Each click toggles the label and the stored status between "enabled" and "disabled".
        click(home, View.NO_ID, "离家布防");
        waitText(home, "已停用");
        assertEquals("disabled", onlyScene().get("status").getAsString());
        harness.runFor(600);
        click(home, View.NO_ID, "离家布防");
        waitText(home, "已启用");
        assertEquals("enabled", onlyScene().get("status").getAsString());
    }

    @Test
    public void withoutAHostOrWithItOfflineNothingIsSent() throws Exception {
        // an account whose house has no hub yet
        String other = harness.saveAccount("13800000011", "secret11");
        harness.launch();
        Activity home = harness.runUntil(HomeActivity.class, 30000);
        // The drawer is opened with this account's phone, so the account panel step in drawer()
        // matches its row.
        SceneEditActivity editor = drawerEditor(home, "13800000011");
        harness.runFor(500);
        // The host row only gives a toast when no host exists, and a save without a host gets a
        // different toast.
        click(editor, R.id.group_scene_host, null);
        assertEquals("没有可用的网关", ShadowToast.getTextOfLatestToast());
        click(editor, R.id.iv_overflow, null);
        assertEquals("请选择主机", ShadowToast.getTextOfLatestToast());
        editor.finish();
        // its hub is added, but offline
        HomeRoutes.item(harness.server, HomeRoutes.column(harness.server, HomeRoutes.defaultZone(harness.server, other), null),
                "{\"type\":\"device\",\"deviceType\":\"talteria-host\",\"device\":\"H000000000000002\",\"host\":\"H000000000000002\","
                + "\"name\":{\"zh\":\"网关\"},\"hver\":\"C\",\"props\":{\"status\":\"offline\"}}");
        harness.runUntil(HomeActivity.class, 5000);
        editor = drawerEditor(home, "13800000011");
        // The host is now chosen automatically but shown with an offline suffix, and the save is
        // refused because of it.
        waitText(editor, "网关(离线)");
        click(editor, R.id.iv_overflow, null);
        assertEquals("当前主机不在线，请检查您的主机", ShadowToast.getTextOfLatestToast());
        assertEquals(0, SceneRoutes.scenesOf(harness.server, other).size());
    }

    @Test
    public void tooManyItemsOrALockNotFirstAreRefused() throws Exception {
        panel();
        String lock = "K000000000000001";
        HomeRoutes.item(harness.server, column, "{\"type\":\"device\",\"deviceType\":\"lock\",\"device\":\"" + lock + "\",\"host\":\"" + HOST
                + "\",\"name\":{\"zh\":\"大门锁\"},\"prop\":\"lock\",\"value\":\"0\",\"values\":"
                + "{\"0\":{\"name\":{\"zh\":\"关锁\"}},\"1\":{\"name\":{\"zh\":\"开锁\"}}}}");
        // Door→lock, then lock→1 s delay: the lock is the target of one link and the source of the
        // next, so it is not the first condition.
        SceneRoutes.scene(harness.server, column, HOST, "开门开锁", "trigger", null, null,
                "[[\"" + DOOR + "/state=1\",\"" + lock + "/lock=1\"],[\"" + lock + "/lock=1\",\"delay/time:1\"]]");
        // chain(null, 11) gives 11 delays in 10 links. Each seeded scene contains a 1 s delay,
        // which is the row refused() waits for.
        SceneRoutes.scene(harness.server, column, HOST, "十一步", "manual", null, null, chain(null, 11));
        // chain(DOOR + "/state=1", 10) gives one condition and 10 delays, 11 items in all.
        SceneRoutes.scene(harness.server, column, HOST, "开门十步", "trigger", null, null, chain(DOOR + "/state=1", 10));
        // A device scene with 10 actions after its key point.
        SceneRoutes.scene(harness.server, column, HOST, "面板情景", null, PANEL, "key1", chain(PANEL + "/key1=1", 10));
        Activity home = engineerMode();
        refused(home, "十一步", "动作数不能超过10个");
        refused(home, "开门十步", "条件和动作总数不能超过10个");
        refused(home, "情景面板", "设备情景的动作数不能超过9个");
        // under "all conditions" a lock condition must come first
        refused(home, "开门开锁", "\"大门锁\"的\"门锁: 开锁\"只能作为第一个条件使用");
        // No message sent to the hub has cmd "new", so none of the refused scenes reached the hub.
        for (JsonObject m : harness.hub.received()) assertFalse(m.toString(), "new".equals(m.has("cmd") ? m.get("cmd").getAsString() : null));
    }

    @Test
    public void rangeDialogClosesWhenItsScreenIsRecreated() throws Exception {
        // a humiture sensor: its temperature condition is a range
        HomeRoutes.item(harness.server, column, "{\"type\":\"device\",\"deviceType\":\"humiture-sensor\",\"device\":\"T000000000000001\",\"host\":\""
                + HOST + "\",\"name\":{\"zh\":\"温湿度\"},\"prop\":\"temp\",\"suffix\":\"℃\","
                + "\"valueRange\":{\"ranges\":[{\"from\":0,\"to\":50}],\"default\":{\"from\":20,\"to\":30}}}");
        SceneEditActivity editor = openEditor();
        click(editor, R.id.group_scene_type, null);
        clickDialogText("自动");
        click(editor, R.id.tv_add_scene_option_footer, null);
        pick(AddConditionMenuActivity.class, R.id.group_add_condition_zone_name, "我的家");
        pick(AddSceneItemListActivity.class, R.id.group_add_scene_item, "温湿度");
        // Picking the range row opens a dialog fragment tagged with the prop name "temp".
        Activity values = pick(AddSimpleSceneItemActivity.class, R.id.tv_range, "20 ~ 30℃");
        android.support.v4.app.DialogFragment range = (android.support.v4.app.DialogFragment)
                ((android.support.v4.app.FragmentActivity) values).getSupportFragmentManager().findFragmentByTag("temp");
        assertTrue(range.getDialog().isShowing());
        // the screen is recreated (a rotation, a restore): the dialog comes back without its value, and closes
        for (org.robolectric.android.controller.ActivityController<? extends Activity> c : harness.screens) if (c.get() == values) c.recreate();
        Activity again = harness.top();
        assertTrue(again != values && again instanceof AddSimpleSceneItemActivity);
        waitText(again, "20 ~ 30℃");
        android.support.v4.app.FragmentManager fragments = ((android.support.v4.app.FragmentActivity) again).getSupportFragmentManager();
        // After recreation no fragment tagged "temp" remains and the last dialog is closed, while
        // the row keeps its value.
        assertEquals(null, fragments.findFragmentByTag("temp"));
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        // opened again from the new screen, it works: the left thumb dragged to the start, its confirm changes the row
        click(again, R.id.tv_range, "20 ~ 30℃");
        android.app.Dialog dialog = ((android.support.v4.app.DialogFragment) fragments.findFragmentByTag("temp")).getDialog();
        assertTrue(dialog.isShowing());
        View bar = dialog.findViewById(R.id.seekbar_range);
        long t = android.os.SystemClock.uptimeMillis();
        // A touch at x 0, halfway down the bar, moves the left thumb to the range's start, so the
        // row becomes 0 to 30.
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 0, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 0, bar.getHeight() / 2f, 0));
        dialog.findViewById(R.id.tv_range_confirm).performClick();
        waitText(again, "0 ~ 30℃");
        assertFalse(dialog.isShowing());
    }

    // ---------------------------------------------------------------- steps

    private SceneEditActivity openEditor() throws Exception {
        // Opens the editor from the drawer of a freshly launched home for the setUp account.
        SceneEditActivity editor = drawerEditor(home(), "13800000010");
        waitText(editor, "网关");   // the only host is chosen
        return editor;
    }

    private Activity home() throws Exception {
        // Launches the app and waits up to 30 s for home. Waiting for the light's card shows that
        // the house's items have loaded.
        harness.launch();
        Activity home = harness.runUntil(HomeActivity.class, 30000);
        waitText(home, "客厅灯");
        return home;
    }

    private SceneEditActivity drawerEditor(Activity home, String phone) throws Exception {
        // Goes through the drawer's add-scene entry and returns the editor that opens from it.
        drawer(home, "添加情景", phone);
        return (SceneEditActivity) harness.runUntil(SceneEditActivity.class, 5000);
    }

    private void drawer(Activity home, String entry, String phone) throws Exception {
        // the drawer, opened at once (Robolectric's clock does not run its slide)
        ((android.support.v4.widget.DrawerLayout) home.findViewById(R.id.drawer_home)).openDrawer(android.view.Gravity.START, false);
        harness.runFor(300);
        // If the entry is not visible, the account panel is covering it; the account row's label
        // includes the phone number.
        if (!AppHarness.visibleTexts(home).contains(entry)) {
            // the account panel shows on first opening: unfold the switcher and fold it again
            click(home, View.NO_ID, "活动账号:" + phone);
            click(home, View.NO_ID, "收起");
        }
        // Drawer entries are matched by text and clicked through their nearest clickable ancestor.
        click(home, View.NO_ID, entry);
    }

    /** The home screen in engineer mode (the drawer's entry, confirmed). */
    private Activity engineerMode() throws Exception {
        // Launches home and switches it to engineer mode.
        return engineerMode(home());
    }

    private Activity engineerMode(Activity home) throws Exception {
        // The engineer entry opens a confirm dialog fragment tagged "show".
        drawer(home, "进入工程模式", "13800000010");
        android.support.v4.app.DialogFragment check = (android.support.v4.app.DialogFragment)
                ((android.support.v4.app.FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("show");
        check.getDialog().findViewById(R.id.tv_engineer_check_confirm).performClick();
        waitFor("engineer mode", () -> home.findViewById(R.id.tv_home_done).isShown());   // the mode follows 500 ms after the drawer closes
        return home;
    }

    /** In engineer mode: the card's settings, then "edit scene". */
    private SceneEditActivity editFromSettings(Activity home, String card) throws Exception {
        // The card is found by its status group whose row shows the card's name; in engineer mode
        // this opens the card's settings.
        click(home, R.id.group_card_control_panel_status, card);
        Activity setting = harness.runUntil(ItemSettingActivity.class, 10000);
        click(setting, R.id.btn_scene_edit, null);
        return (SceneEditActivity) harness.runUntil(SceneEditActivity.class, 5000);
    }

    /** The saved scene of card is loaded, and its save is refused with toast; then back home. */
    private void refused(Activity home, String card, String toast) throws Exception {
        // Every scene passed here contains a 1 s delay, so that row appearing shows the scene has
        // loaded before the save.
        SceneEditActivity editor = editFromSettings(home, card);
        waitText(editor, "延时: 00分01秒");
        click(editor, R.id.iv_overflow, null);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // Both the editor and settings are finished by hand so the next call starts from home.
        editor.finish();
        harness.runUntil(ItemSettingActivity.class, 5000).finish();
        harness.runUntil(HomeActivity.class, 5000);
        harness.runFor(600);
    }

    private void addDoorCondition(SceneEditActivity editor) throws Exception {
        // The footer is clicked by its first match, which is the condition section's footer.
        click(editor, R.id.tv_add_scene_option_footer, null);
        pick(AddConditionMenuActivity.class, R.id.group_add_condition_zone_name, "我的家");
        pick(AddSceneItemListActivity.class, R.id.group_add_scene_item, "大门");
        Activity values = pick(AddSimpleSceneItemActivity.class, R.id.group_ticking, "状态: 打开");
        // Each value is picked, then confirmed on the values screen, before the editor comes back.
        click(values, R.id.btn_add_scene_item_confirm, null);
        harness.runUntil(SceneEditActivity.class, 5000);
    }

    /** A one-key scene panel in the house (key1), returns its item id. */
    private String panel() {
        // Key1's card goes into setUp's column with the name that the tests click.
        return panel(column, "key1", "情景面板");
    }

    /** The panel's card of key in columnId, named name; returns its item id. */
    private String panel(String columnId, String key, String name) {
        // A scene-selector card for PANEL; "1" is the pressed value, which is why key points look
        // like PANEL + "/key1=1".
        return HomeRoutes.item(harness.server, columnId, "{\"type\":\"device\",\"deviceType\":\"scene-selector\",\"device\":\"" + PANEL
                + "\",\"host\":\"" + HOST + "\",\"name\":{\"zh\":\"" + name + "\"},\"prop\":\"" + key + "\",\"value\":\"0\",\"values\":"
                + "{\"0\":{\"name\":{\"zh\":\"松开\"}},\"1\":{\"name\":{\"zh\":\"按下\"}}}}");
    }

    /** lns of first (none for null) then n delays of 1..n seconds, chained. */
    private static String chain(String first, int n) {
        // Example: chain("A", 2) gives the points A, delay/time:1, delay/time:2 and the links
        // [["A","delay/time:1"],["delay/time:1","delay/time:2"]].
        List<String> points = new ArrayList<>();
        if (first != null) points.add(first);
        for (int i = 1; i <= n; i++) points.add("delay/time:" + i);
        StringBuilder b = new StringBuilder("[");
        // n points make n-1 links, so a single point (chain(null, 1)) or none gives "[]".
        for (int i = 1; i < points.size(); i++) {
            b.append(i > 1 ? "," : "").append("[\"").append(points.get(i - 1)).append("\",\"").append(points.get(i)).append("\"]");
        }
        return b.append("]").toString();
    }

    /** Drags the picker up, as a finger does, until it shows value, then lets go. */
    private void turn(PickerView picker, String value) throws Exception {
        // The tall-screen qualifier is needed here; a picker that has not been laid out has no
        // height to drag.
        assertTrue("picker laid out", picker.getHeight() > 0);
        long t = android.os.SystemClock.uptimeMillis();
        // The drag starts at the picker's middle and moves up 2 px per move event until the
        // picker's current data equals value.
        float y = picker.getHeight() / 2f;
        picker.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, y, 0));
        while (!value.equals(picker.getCurrentData())) {
            // Stops the loop with a failure instead of spinning forever when value is never
            // reached.
            assertTrue("picker reaches " + value, y > -100000);
            y -= 2;
            picker.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        picker.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 10, y, 0));
        // Lets the picker settle after the finger is lifted before the summary is read.
        harness.runFor(300);
    }

    private void waitFor(String what, java.util.concurrent.Callable<Boolean> done) throws Exception {
        // The deadline uses wall-clock time while runFor moves the harness's clock 50 ms per poll;
        // exceptions thrown by the check are passed on.
        long deadline = System.currentTimeMillis() + 5000;
        while (!done.call()) {
            assertTrue(what, System.currentTimeMillis() < deadline);
            harness.runFor(50);
        }
    }

    private void name(SceneEditActivity editor, String name) throws Exception {
        // Opens the name screen from the editor, types the name, confirms, and waits for the
        // editor to show it.
        click(editor, R.id.group_scene_name, null);
        Activity names = harness.runUntil(SceneNameActivity.class, 5000);
        ((EditText) names.findViewById(R.id.edit_scene_name)).setText(name);
        click(names, R.id.btn_scene_name_confirm, null);
        harness.runUntil(SceneEditActivity.class, 5000);
        waitText(editor, name);
    }

    private void addLightAction(SceneEditActivity editor, String value) throws Exception {
        // The light is picked by its card name, which comes from setUp.
        addAction(editor, "客厅灯", value);
    }

    private void addAction(SceneEditActivity editor, String device, String value) throws Exception {
        // The action footer comes after the condition footer, so the last match is taken.
        clickLast(editor, R.id.tv_add_scene_option_footer);
        pick(AddActionMenuActivity.class, R.id.group_add_condition_zone_name, "我的家");
        pick(AddSceneItemListActivity.class, R.id.group_add_scene_item, device);
        Activity values = pick(AddSimpleSceneItemActivity.class, R.id.group_ticking, value);
        click(values, R.id.btn_add_scene_item_confirm, null);
        harness.runUntil(SceneEditActivity.class, 5000);
        waitText(editor, value);
    }

    private Activity pick(Class<? extends Activity> screen, int id, String text) throws Exception {
        // Waits for the screen and for the text to show before clicking, because lists fill in
        // after the screen opens.
        Activity a = harness.runUntil(screen, 5000);
        waitText(a, text);
        click(a, id, text);
        return a;
    }

    private JsonObject onlyScene() {
        // Fails unless the owner has exactly one scene, so a duplicate save or a missing save is
        // caught here.
        List<JsonObject> scenes = SceneRoutes.scenesOf(harness.server, owner);
        assertEquals(1, scenes.size());
        return scenes.get(0);
    }

    private String lightItem() {
        // Returns the "_id" of the owner's item whose device is LIGHT, or null when there is none.
        for (JsonObject i : HomeRoutes.itemsOfOwner(harness.server, owner)) if (LIGHT.equals(i.has("device") ? i.get("device").getAsString() : null)) return i.get("_id").getAsString();
        return null;
    }

    // ---------------------------------------------------------------- views

    private void waitText(Activity a, String text) throws Exception {
        // Fails with the texts actually shown when text does not appear within five seconds of
        // wall-clock time.
        long deadline = System.currentTimeMillis() + 5000;
        while (!AppHarness.visibleTexts(a).contains(text)) {
            assertTrue(text + " not in " + AppHarness.visibleTexts(a), System.currentTimeMillis() < deadline);
            harness.runFor(50);
        }
    }

    /** Clicks the view with id (any id for View.NO_ID) whose row shows text (any row for null). */
    private void click(Activity a, int id, String text) throws Exception {
        // With several matches, only the first one in view-tree order is clicked.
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
        // Matches by id only; text plays no part here.
        List<View> found = new ArrayList<>();
        find(a.getWindow().getDecorView(), id, null, found);
        assertFalse("no view " + id, found.isEmpty());
        found.get(found.size() - 1).performClick();
        harness.runFor(100);
    }

    private static void find(View v, int id, String text, List<View> out) {
        // An invisible view hides its whole subtree, so nothing under it can match.
        if (v.getVisibility() != View.VISIBLE) return;
        // With an id, a view matches when its id is equal and, if text is given, its row shows
        // that text.
        if (id != View.NO_ID && v.getId() == id && (text == null || rowShows(v, text))) out.add(v);
        // With NO_ID, text must not be null. A TextView with that text adds its nearest ancestor
        // (itself included) that has a click listener; when there is none, nothing is added.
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
        // Climbs to the view just under a RecyclerView, or to the root when there is none, so that
        // a whole list row is searched.
        View row = v;
        while (row.getParent() instanceof View && !(row.getParent() instanceof android.support.v7.widget.RecyclerView)) row = (View) row.getParent();
        List<View> texts = new ArrayList<>();
        // Inside the row, the text counts only under a clickable view, unless v itself is a
        // TextView showing it.
        find(row instanceof ViewGroup ? row : v, View.NO_ID, text, texts);
        return !texts.isEmpty() || v instanceof TextView && text.contentEquals(((TextView) v).getText());
    }

    private void clickDialogText(String text) throws Exception {
        // Only the latest dialog is searched, and only when some dialog is shown.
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
        // Reached when no dialog is shown or the latest one has no clickable view with the text.
        throw new AssertionError("no dialog showing " + text);
    }
}
