/*
 * Drives the app under Robolectric against the harness's stub server and hub, from launch through
 * messages, do-not-disturb, sharing between two accounts and time-limited trials. Each test gets a
 * freshly started harness from setUp, with two accounts and one column of three items that belong
 * to the first account. Tests log in by putting credentials in CacheStore before launching, or by
 * handing a scanned trial link to the login presenter, then click real views and check both the
 * screen and the server's stored state. Because work finishes asynchronously, checks go through
 * waitFor, which keeps idling the main looper and the harness until a condition holds or a
 * wall-clock deadline passes. Private helpers find views by their visible text, walk up from a
 * text to its row to click a control, and read private fields by reflection.
 */
package com.talteria.clorisapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.talteria.clorisapp.abandon.ShareManagerActivity;
import com.talteria.clorisapp.data.bean.local.MenuItem;
import com.talteria.clorisapp.mvp.home.view.HomeActivity;
import com.talteria.clorisapp.mvp.login.contract.LoginContract;
import com.talteria.clorisapp.mvp.login.view.LoginActivity;
import com.talteria.clorisapp.mvp.messagelist.user.MessageListActivity;
import com.talteria.clorisapp.ui.ItemSettingActivity;
import com.talteria.clorisapp.ui.NoDisturbActivity;
import com.talteria.clorisapp.ui.NoDisturbPeriodActivity;
import com.talteria.clorisapp.ui.SettingActivity;
import com.talteria.clorisapp.ui.ShareAccountManagerActivity;
import com.talteria.clorisapp.ui.ShareItemActivity;
import com.talteria.clorisapp.ui.ShareItemDetailedActivity;
import com.talteria.clorisapp.ui.ShareManageDetailedActivity;
import com.talteria.clorisapp.ui.ShareTrialActivity;
import com.talteria.clorisapp.ui.TrialRemainTimeActivity;
import com.talteria.clorisapp.util.common.CacheStore;
import com.talteria.clorisapp.widget.SwitchButton;
import com.zhhjia.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.server.HomeRoutes;
import stubs.server.ShareRoutes;

/** Messages, do-not-disturb, sharing between two accounts, and time-limited trials, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class SharingJobsTest {
    /**
     * Prefix the app puts before a trial share id in its QR code; scan and trialLogIn append the
     * id returned by ShareRoutes.trial, and the issued-code test cuts it off by length to get the
     * id back.
     */
    private static final String LINK = "http://service.smarthome.example:8000/redirect/account-share.php?zhhjia?";

    /**
     * Built and started in setUp and stopped in tearDown, so each test starts with its own server
     * data and its own stack of screens.
     */
    private AppHarness harness;
    /** 13800000011 (owner of a house) and 13800000012 */
    private String a, b;
    /**
     * Ids returned by HomeRoutes; tests compare ShareRoutes.sharedWith results against plug and
     * lamp.
     */
    private String column, plug, lamp;

    /**
     * Order matters: the column needs account a's default zone, and the items need the column, so
     * every item here belongs to a and b owns none.
     */
    @Before
    public void setUp() throws Exception {
        harness = new AppHarness().start();
        harness.parcelIntents = true;
        a = harness.server.addAccount("13800000011", "secret11");
        b = harness.server.addAccount("13800000012", "secret12");
        column = HomeRoutes.column(harness.server, HomeRoutes.defaultZone(harness.server, a), "灯光");
        // The plug starts at value '0' and the lamp at '1'; each values map flips 0 to 1 and 1 to
        // 0 on a click.
        plug = HomeRoutes.item(harness.server, column, "{type:'device',name:{zh:'客厅插座',en:'Plug',jp:'Plug'},device:'PLUG1',"
                + "deviceType:'wall-plug',prop:'power',value:'0',host:'HOST1',values:{'0':{onclick:'1'},'1':{onclick:'0'}}}");
        lamp = HomeRoutes.item(harness.server, column, "{type:'device',name:{zh:'台灯',en:'Lamp',jp:'Lamp'},device:'LAMP1',"
                + "deviceType:'wall-plug',prop:'power',value:'1',host:'HOST1',values:{'0':{onclick:'1'},'1':{onclick:'0'}}}");
        // The door sensor has no values map and its id is not kept; the message test reaches it
        // through the hub by device name DOOR1.
        HomeRoutes.item(harness.server, column, "{type:'device',name:{zh:'大门',en:'Door',jp:'Door'},device:'DOOR1',"
                + "deviceType:'door-sensor',prop:'state',value:'0',host:'HOST1'}");
    }

    @After
    public void tearDown() {
        harness.stop();
    }

    // ---------------------------------------------------------------- messages

    @Test
    public void theMessageListPagesThroughWhatTheHouseReportedAndPushed() throws Exception {
        // Twenty-three door reports plus one pushed scene message make 24 messages in all, so the
        // first page holds 20 and the second page brings the other 4 (20 + 4 = 24).
        for (int i = 0; i < 23; i++) {
            harness.hub.report("DOOR1", "{state:'1'}");
        }
        ShareRoutes.pushScene(harness.server, column, "回家", "有人回家了");
        HomeActivity home = logIn("13800000011", "secret11");
        clickRowOf(withText(home.getWindow().getDecorView(), "回家").get(0), R.id.group_card_control_panel_status);   // runs the scene
        home.findViewById(R.id.iv_nav_message).performClick();
        // Screens opened by a click are waited for through the harness and cast to the expected
        // type; a wrong screen fails with a ClassCastException.
        MessageListActivity list = (MessageListActivity) harness.runUntil(MessageListActivity.class, 10000);
        RecyclerView rv = list.findViewById(R.id.rv_common_fragment);
        // Counts adapter data rather than laid-out rows, so the check passes once the page has
        // loaded, even if nothing has been drawn.
        waitFor("first page", () -> messages(rv) == 20);
        List<String> shown = texts(list);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("消息推送", "有人回家了", "大门", "门窗被开启")));
        assertTrue(shown.indexOf("有人回家了") < shown.indexOf("门窗被开启"));   // newest first
        // scrolling to the end asks for the next page, after the last message shown
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        // Each poll forces a measure and layout at the current size so the scrolled-to last row is
        // laid out, which is what makes the list ask for the next page.
        waitFor("second page", () -> {
            layout(rv);
            return messages(rv) == 24;
        });
    }

    @Test
    public void aQuietHouseShowsTheEmptyNotice() throws Exception {
        // Account b has no items and receives no reports, so its list stays empty.
        HomeActivity home = logIn("13800000012", "secret12");
        home.findViewById(R.id.iv_nav_message).performClick();
        MessageListActivity list = (MessageListActivity) harness.runUntil(MessageListActivity.class, 10000);
        waitFor("notice", () -> texts(list).contains("暂无任何记录"));
    }

    // ---------------------------------------------------------------- do not disturb

    @Test
    public void doNotDisturbAndItsPeriodAreStoredAndShownAgain() throws Exception {
        HomeActivity home = logIn("13800000011", "secret11");
        clickDrawerMenu(home, "设置");
        SettingActivity setting = (SettingActivity) harness.runUntil(SettingActivity.class, 10000);
        setting.findViewById(R.id.group_setting_no_disturb).performClick();
        NoDisturbActivity noDisturb = (NoDisturbActivity) harness.runUntil(NoDisturbActivity.class, 10000);
        // The period row is hidden while do-not-disturb is off and is only clickable after the
        // switch is turned on.
        assertFalse(noDisturb.findViewById(R.id.group_no_disturb).isShown());
        noDisturb.findViewById(R.id.switch_no_disturb).performClick();
        waitFor("stored on", () -> harness.server.profileOf(a).get("noDisturb").getAsBoolean());
        // A newly enabled setting shows the default period before any period is chosen.
        assertTrue(texts(noDisturb).contains("22:00 - 07:00"));

        noDisturb.findViewById(R.id.group_no_disturb).performClick();
        NoDisturbPeriodActivity period = (NoDisturbPeriodActivity) harness.runUntil(NoDisturbPeriodActivity.class, 10000);
        // One row up moves the start hour from 22 to 23 and three rows up move the end minute from
        // 00 to 03, which the server stores as start hour, start minute, end hour, end minute:
        // "23,0,7,3".
        drag(period.findViewById(R.id.pickeshortrview_timer_start_hour), 1);
        drag(period.findViewById(R.id.pickeshortrview_timer_end_minute), 3);
        period.findViewById(R.id.btn_nodisturb_confirm).performClick();
        waitFor("stored period", () -> "23,0,7,3".equals(harness.server.profileOf(a).get("noDisturbTime").getAsString()));
        // The period screen closes by itself; the screen under it is paused and resumed by hand so
        // it reloads and shows the new period.
        resumeTop(harness.runUntil(NoDisturbActivity.class, 10000));
        waitFor("period shown", () -> texts(harness.top()).contains("23:00 - 07:03"));

        // the screen opened again shows the stored state
        harness.top().finish();
        harness.runUntil(SettingActivity.class, 10000);
        waitFor("setting shows on", () -> "开".equals(((TextView) setting.findViewById(R.id.tv_setting_no_disturb)).getText().toString()));
        setting.findViewById(R.id.group_setting_no_disturb).performClick();
        NoDisturbActivity again = (NoDisturbActivity) harness.runUntil(NoDisturbActivity.class, 10000);
        assertTrue(((SwitchButton) again.findViewById(R.id.switch_no_disturb)).isChecked());
        assertTrue(texts(again).contains("23:00 - 07:03"));
    }

    @Test
    public void aPeriodThatCannotBeSavedHidesTheProgressAndSaysSo() throws Exception {
        HomeActivity home = logIn("13800000011", "secret11");
        clickDrawerMenu(home, "设置");
        ((SettingActivity) harness.runUntil(SettingActivity.class, 10000)).findViewById(R.id.group_setting_no_disturb).performClick();
        NoDisturbActivity noDisturb = (NoDisturbActivity) harness.runUntil(NoDisturbActivity.class, 10000);
        noDisturb.findViewById(R.id.switch_no_disturb).performClick();
        waitFor("stored on", () -> harness.server.profileOf(a).get("noDisturb").getAsBoolean());
        noDisturb.findViewById(R.id.group_no_disturb).performClick();
        NoDisturbPeriodActivity period = (NoDisturbPeriodActivity) harness.runUntil(NoDisturbPeriodActivity.class, 10000);
        // With the stub server stopped, the save request fails, so the test can check the failure
        // path: a toast, the progress dialog dismissed and the period screen left open.
        harness.server.stop();   // the network is down
        period.findViewById(R.id.btn_nodisturb_confirm).performClick();
        waitFor("told", () -> ShadowToast.showedToast("保存失败"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(period.isFinishing());
    }

    // ---------------------------------------------------------------- sharing

    @Test
    public void anItemSharedFromItsSettingsReachesTheOtherAccount() throws Exception {
        HomeActivity home = logIn("13800000011", "secret11");
        // An item row only opens ItemSettingActivity in edit mode; a plain tap on the row would
        // control the device instead.
        enterEditMode(home);
        clickRowOf(withText(home.getWindow().getDecorView(), "客厅插座").get(0), R.id.group_card_control_panel_status);
        ItemSettingActivity setting = (ItemSettingActivity) harness.runUntil(ItemSettingActivity.class, 10000);
        setting.findViewById(R.id.group_item_setting_share).performClick();
        ShareItemActivity share = (ShareItemActivity) harness.runUntil(ShareItemActivity.class, 10000);
        // Next stays disabled until a receiving account is typed in.
        assertFalse(share.findViewById(R.id.btn_share_item_next).isEnabled());
        ((EditText) share.findViewById(R.id.edit_receive_account)).setText("13800000012");
        share.findViewById(R.id.btn_share_item_next).performClick();
        ShareItemDetailedActivity detailed = (ShareItemDetailedActivity) harness.runUntil(ShareItemDetailedActivity.class, 10000);
        assertTrue(texts(detailed).containsAll(Arrays.asList("13800000012", "客厅插座")));
        detailed.findViewById(R.id.tv_share_item_detailed_share).performClick();
        waitFor("shared", () -> !ShareRoutes.sharedWith(harness.server, a, b).isEmpty());
        // Exactly one item is shared: the plug chosen from its settings, not the lamp in the same
        // column.
        assertEquals(Collections.singletonList(plug), ShareRoutes.sharedWith(harness.server, a, b));
        harness.runUntil(HomeActivity.class, 10000);
        // The success toast is read after returning home because it is shown as the detail screen
        // closes.
        assertEquals(detailed.getString(R.string.toast_share_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharingWithAPhoneThatHasNoAccountSharesNothing() throws Exception {
        HomeActivity home = logIn("13800000011", "secret11");
        enterEditMode(home);
        clickRowOf(withText(home.getWindow().getDecorView(), "客厅插座").get(0), R.id.group_card_control_panel_status);
        harness.runUntil(ItemSettingActivity.class, 10000).findViewById(R.id.group_item_setting_share).performClick();
        ShareItemActivity share = (ShareItemActivity) harness.runUntil(ShareItemActivity.class, 10000);
        ((EditText) share.findViewById(R.id.edit_receive_account)).setText("13800000099");
        share.findViewById(R.id.btn_share_item_next).performClick();
        // Waits a fixed 1.5 s instead of polling, because the expected result is that nothing
        // changes: the share screen stays on top and nothing is shared.
        harness.runFor(1500);
        assertTrue(harness.top() instanceof ShareItemActivity);
        assertTrue(ShareRoutes.sharedWith(harness.server, a, null).isEmpty());
    }

    @Test
    public void myShareManagerListsReceiversAndRevokesOneItemThenAll() throws Exception {
        // Shares are created directly on the server before login, so the manager must load them
        // from the server when it opens.
        HomeRoutes.share(harness.server, plug, b);
        HomeRoutes.share(harness.server, lamp, b);
        HomeActivity home = logIn("13800000011", "secret11");
        clickDrawerMenu(home, "分享管理");
        ShareManagerActivity manager = (ShareManagerActivity) harness.runUntil(ShareManagerActivity.class, 10000);
        // The receiver's row shows the count of items shared with it: two, the plug and the lamp.
        waitFor("receiver", () -> texts(manager).containsAll(Arrays.asList("13800000012", "2个项目")));
        clickRowOf(withText(manager.getWindow().getDecorView(), "13800000012").get(0), R.id.group_share);
        ShareManageDetailedActivity detailed = (ShareManageDetailedActivity) harness.runUntil(ShareManageDetailedActivity.class, 10000);
        waitFor("items", () -> texts(detailed).containsAll(Arrays.asList("客厅插座", "台灯")));

        // Revoking the plug's row must leave only the lamp on the server and drop the plug from
        // the list.
        clickRowOf(withText(detailed.getWindow().getDecorView(), "客厅插座").get(0), R.id.btn_revoke_share);
        waitFor("one revoked", () -> ShareRoutes.sharedWith(harness.server, a, b).equals(Collections.singletonList(lamp)));
        assertFalse(texts(detailed).contains("客厅插座"));

        detailed.findViewById(R.id.tv_revoke_all_share).performClick();
        // Gives the confirmation popup time to show before its confirm button is pressed.
        harness.runFor(200);
        latestPopup().findViewById(R.id.tv_pop_confirm_bottom_top).performClick();
        waitFor("all revoked", () -> ShareRoutes.sharedWith(harness.server, a, b).isEmpty());
        // Once everything is revoked the detail screen closes, and the manager must drop the
        // receiver's row.
        harness.runUntil(ShareManagerActivity.class, 10000);
        waitFor("row gone", () -> !texts(manager).contains("13800000012"));
    }

    @Test
    public void anAccountThatSharedWithMeCanBeRemoved() throws Exception {
        // Account b receives a's plug and also owns two zones of its own, so the home screen can
        // tell the two houses apart by their zone lists.
        HomeRoutes.share(harness.server, plug, b);
        HomeRoutes.zone(harness.server, b, "书房");   // my own house: 我的家 and 书房; the shared one: 我的家 with the plug
        HomeActivity home = logIn("13800000012", "secret12");
        // the drawer's account switcher lists the accounts that shared with me (its rows are laid out only in an open drawer)
        RecyclerView sharers = home.findViewById(R.id.nav_rv_account_list);
        // Waits until the switcher's adapter holds two entries before the drawer is opened.
        waitFor("sharer listed", () -> ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) sharers.getAdapter()).getData().size() == 2);
        // the home screen switches to the sharer's house
        harness.runFor(600);   // the avatar takes one tap per 500 ms
        home.findViewById(R.id.iv_home_avatar).performClick();
        // the slide animation runs on drawing, which does not happen here: end it
        ((android.support.v4.widget.DrawerLayout) home.findViewById(R.id.drawer_home)).openDrawer(android.view.Gravity.START, false);
        home.findViewById(R.id.group_nav_header_switcher).performClick();
        waitFor("sharer row", () -> !withText(sharers, "13800000011").isEmpty());
        // Picking the sharer switches the home screen to a's house: one zone holding the shared
        // plug.
        clickRowOf(withText(sharers, "13800000011").get(0), R.id.group_share_account);
        waitFor("sharer's house", () -> zonesShown(home).equals(Collections.singletonList("我的家")) && texts(home).contains("客厅插座"));
        home.findViewById(R.id.tv_account_manager).performClick();
        ShareAccountManagerActivity accounts = (ShareAccountManagerActivity) harness.runUntil(ShareAccountManagerActivity.class, 10000);
        // Deleting asks for confirmation in a popup, and only the confirm button removes the share
        // on the server.
        clickRowOf(withText(accounts.getWindow().getDecorView(), "13800000011").get(0), R.id.iv_share_account_manager_delete);
        latestPopup().findViewById(R.id.tv_pop_confirm_bottom_top).performClick();
        waitFor("removed", () -> ShareRoutes.sharedWith(harness.server, a, b).isEmpty());
        waitFor("row gone", () -> !texts(accounts).contains("13800000011"));
        // the home screen below goes back to my own house
        waitFor("my own zones 我的家, 书房 shown, not the sharer's 我的家", () -> zonesShown(home).equals(Arrays.asList("我的家", "书房")));
        assertFalse(texts(home).toString(), texts(home).contains("客厅插座"));
    }

    // ---------------------------------------------------------------- trials

    @Test
    public void aTrialCodeIsIssuedForTheHoursChosen() throws Exception {
        HomeActivity home = logIn("13800000011", "secret11");
        clickDrawerMenu(home, "限时体验");
        ShareTrialActivity trial = (ShareTrialActivity) harness.runUntil(ShareTrialActivity.class, 10000);
        // The trial screen opens with one hour chosen, so the issued code must be valid for 3600
        // s.
        assertEquals("1小时", ((TextView) trial.findViewById(R.id.tv_trial_hours)).getText().toString());
        ImageView qr = trial.findViewById(R.id.iv_trial_qr_code);
        waitFor("qr code", () -> qr.getDrawable() instanceof BitmapDrawable);
        // The QR image is decoded back to text to check that the code holds LINK followed by a
        // share id that the server knows.
        String text = decode(((BitmapDrawable) qr.getDrawable()).getBitmap());
        assertTrue(text, text.startsWith(LINK));
        long left = ShareRoutes.trialLeft(harness.server, text.substring(LINK.length()));
        // One hour is 3600 × 1000 = 3,600,000 ms; the lower bound allows up to 10 s to pass
        // between issuing the code and this check.
        assertTrue(left > 3590_000 && left <= 3600_000);
    }

    @Test
    public void aTrialLoginShowsTheTimeLeftAndKeepsTrialAccountsOutOfSharing() throws Exception {
        // A trial lasting 2 × 3600 = 7200 s, issued by account a.
        String share = ShareRoutes.trial(harness.server, a, 2 * 3600);
        HomeActivity home = trialLogIn(share);
        clickDrawerMenu(home, "分享管理");
        // A trial login may not manage shares: the menu entry only shows a toast and the home
        // screen stays on top.
        assertEquals(home.getString(R.string.toast_failure_trial_permission), ShadowToast.getTextOfLatestToast());
        assertTrue(harness.top() instanceof HomeActivity);
        clickDrawerMenu(home, "限时体验");
        TrialRemainTimeActivity remain = (TrialRemainTimeActivity) harness.runUntil(TrialRemainTimeActivity.class, 10000);
        // 7200 s less the few seconds used by the test leaves 1 h 59 min and some seconds, so the
        // screen shows 01 and 59.
        waitFor("time left", () -> "01".equals(text(remain, R.id.tv_trial_remain_hour)) && "59".equals(text(remain, R.id.tv_trial_remain_minute)));
    }

    @Test
    public void whenTheTrialRunsOutTheExpiryDialogSendsTheUserToLogin() throws Exception {
        // A four-second trial runs out during the test, so the wait below allows 15 s instead of
        // the default 10.
        String share = ShareRoutes.trial(harness.server, a, 4);
        trialLogIn(share);
        waitFor("expiry dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 15000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog.findViewById(android.R.id.message));
        assertEquals("您的体验时间已经到了", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        harness.runUntil(LoginActivity.class, 10000);
        harness.runFor(300);
        assertEquals("", new CacheStore().get("104"));
        // Every screen the harness opened must be the login screen or be finishing or destroyed.
        for (org.robolectric.android.controller.ActivityController<? extends Activity> c : harness.screens) {
            Activity left = c.get();
            assertTrue(left.toString(), left instanceof LoginActivity || left.isFinishing() || left.isDestroyed());
        }
    }

    @Test
    public void aTrialCodeWithAnotherTagOrARunOutShareDoesNotLogIn() throws Exception {
        // A trial of zero seconds has already run out by the time it is scanned.
        String expired = ShareRoutes.trial(harness.server, a, 0);
        harness.launch();
        LoginActivity login = (LoginActivity) harness.runUntil(LoginActivity.class, 20000);
        // Same link except for the segment after the first "?", carrying a valid one-hour share;
        // the app rejects it with an invalid-code toast.
        scan(login, "http://service.smarthome.example:8000/redirect/account-share.php?other?" + ShareRoutes.trial(harness.server, a, 3600));
        assertEquals("无效的二维码", ShadowToast.getTextOfLatestToast());
        // The correct prefix with a run-out share id must neither log in nor leave the login
        // screen.
        scan(login, LINK + expired);
        harness.runFor(2000);
        assertTrue(harness.top() instanceof LoginActivity);
        assertEquals("", new CacheStore().get("104"));
    }

    // ---------------------------------------------------------------- steps

    private HomeActivity logIn(String phone, String password) throws Exception {
        // Stores phone and password under keys "100" and "101" before launching, waits up to 30 s
        // for the home screen, then idles the main looper and the harness 500 ms each so the first
        // loads settle.
        CacheStore store = new CacheStore();
        store.put("100", phone);
        store.put("101", password);
        harness.launch();
        HomeActivity home = (HomeActivity) harness.runUntil(HomeActivity.class, 30000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        harness.runFor(500);
        return home;
    }

    /** The trial code as LoginActivity hands a scan result to its presenter (the entry itself is hidden). */
    private HomeActivity trialLogIn(String share) throws Exception {
        // Same settling as logIn, but the login comes from a scanned trial link instead of stored
        // credentials.
        harness.launch();
        LoginActivity login = (LoginActivity) harness.runUntil(LoginActivity.class, 20000);
        scan(login, LINK + share);
        HomeActivity home = (HomeActivity) harness.runUntil(HomeActivity.class, 30000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        harness.runFor(500);
        return home;
    }

    private void scan(LoginActivity login, String text) throws Exception {
        // Reads LoginActivity's private presenter by reflection and hands it the text as the
        // "data" extra of a successful result with request code 200, then runs the harness for 300
        // ms.
        LoginContract.Presenter presenter = field(login, "presenter");
        presenter.handleScanResult(Activity.RESULT_OK, 200, new Intent().putExtra("data", text));
        harness.runFor(300);
    }

    private void enterEditMode(HomeActivity home) throws Exception {
        // Edit mode needs a confirmation dialog fragment tagged "show"; the test checks its
        // question, confirms it and waits for the done button to appear.
        clickDrawerMenu(home, "进入工程模式");
        android.support.v4.app.DialogFragment check =
                (android.support.v4.app.DialogFragment) home.getSupportFragmentManager().findFragmentByTag("show");
        assertNotNull("confirmation asked", check);
        assertFalse(withText(check.getDialog().getWindow().getDecorView(), "确定要进入工程模式吗？").isEmpty());
        check.getDialog().findViewById(R.id.tv_engineer_check_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor("edit mode", () -> home.findViewById(R.id.tv_home_done).isShown());
    }

    /** Taps a drawer menu entry (the drawer's list shows only its first rows: scroll to it first). */
    private void clickDrawerMenu(HomeActivity home, String text) throws Exception {
        // The child at index 1 of the navigation view is used as the menu list; entries are
        // matched by their MenuItem name, not by the views shown.
        RecyclerView menu = (RecyclerView) ((ViewGroup) home.findViewById(R.id.nav_view_home)).getChildAt(1);
        List<?> entries = ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) menu.getAdapter()).getData();
        int position = -1;
        for (int i = 0; i < entries.size(); i++) {
            Object data = ((com.talteria.clorisapp.data.bean.aux.MultiEntity<?>) entries.get(i)).getData();
            // The loop does not stop at a match, so with duplicate names the last one is used;
            // with no match position stays -1 and the assertion below fails.
            if (data instanceof MenuItem && text.equals(((MenuItem) data).getName())) position = i;
        }
        assertTrue("no menu entry " + text, position >= 0);
        // Scrolling and idling first are needed because findViewByPosition returns null for a row
        // that has not been laid out.
        menu.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        menu.getLayoutManager().findViewByPosition(position).findViewById(R.id.group_nav_menu).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        harness.runFor(300);
    }

    /** The screen below one that closed comes back: Android pauses and resumes it (the harness leaves it running). */
    private void resumeTop(Activity top) throws Exception {
        // Controllers are matched by identity with the given activity, and pause then resume
        // replays what Android does when the screen above it closes.
        for (org.robolectric.android.controller.ActivityController<? extends Activity> c : harness.screens) {
            if (c.get() == top) c.pause().resume();
        }
        harness.runFor(100);
    }

    /** Drags a picker (three rows shown) by whole rows (up: later values). */
    private void drag(View picker, int rows) throws Exception {
        // Idles first so the picker has been laid out and its height is not zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // With three rows shown a row is a third of the height; for h = 300, row = 100 and the
        // touch starts at y = 150, so rows = 3 ends at y = -150.
        float h = picker.getHeight(), row = h / 3f, y = h / 2f;
        long t = SystemClock.uptimeMillis();
        // Down, move and up come 50 ms apart at the same x; only the move's y carries the
        // distance.
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, y - rows * row, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, y - rows * row, 0));
        harness.runFor(300);
    }

    /**
     * Copies the bitmap's pixels into an array for ZXing; the PURE_BARCODE hint tells the reader
     * the image holds only the code, and the decode throws if no QR code is found.
     */
    private static String decode(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))), hints).getText();
    }

    /** The zone names the home screen's indicator shows. */
    private List<String> zonesShown(HomeActivity home) {
        // Reflection throws checked exceptions, but this is called inside BooleanSupplier lambdas,
        // so they are rethrown as AssertionError.
        try {
            return field(home.findViewById(R.id.horizontal_selected_view_home), "items");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private int messages(RecyclerView rv) {
        return ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().size();
    }

    /**
     * Measures at exactly the view's current size and lays it out at its current bounds, forcing a
     * layout pass without moving or resizing it.
     */
    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(v.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(v.getHeight(), View.MeasureSpec.EXACTLY));
        v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
    }

    private View latestPopup() {
        // Fails at once if the latest popup is no longer showing, so a stale popup from an earlier
        // step is not clicked.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    private void waitFor(String what, BooleanSupplier cond) throws Exception {
        waitFor(what, cond, 10000);
    }

    /**
     * The condition is checked before any idling, so one that already holds returns at once;
     * otherwise each turn idles the main looper 50 ms and runs the harness 50 ms until the
     * wall-clock deadline.
     */
    private void waitFor(String what, BooleanSupplier cond, long ms) throws Exception {
        long deadline = System.currentTimeMillis() + ms;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                // The failure message names the top screen and its visible texts to show where the
                // app stopped.
                throw new AssertionError("timed out waiting for " + what + "; on top " + harness.top() + ": " + texts(harness.top()));
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));   // lets frames (layout) run
            harness.runFor(50);
        }
    }

    /**
     * Walks up from the given view to the nearest ancestor that is or contains the id, then clicks
     * the first match in it, so a text in a list row reaches that row's own button.
     */
    private void clickRowOf(View v, int id) throws Exception {
        View row = v;
        while (row.getId() != id && row.findViewById(id) == null) row = (View) row.getParent();
        (row.getId() == id ? row : row.findViewById(id)).performClick();
        harness.runFor(300);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static List<String> texts(Activity a) {
        // A null top screen yields an empty list, so waitFor's timeout message still works when no
        // screen is on top.
        return a == null ? Collections.<String>emptyList() : AppHarness.visibleTexts(a);
    }

    private static List<View> withText(View root, String text) {
        List<View> out = new ArrayList<>();
        find(root, text, out);
        return out;
    }

    /**
     * Depth-first in child order, so get(0) is the first match in tree order; a view that is not
     * VISIBLE is skipped along with its whole subtree.
     */
    private static void find(View v, String text, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), text, out);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        // Reached only when no class in the chain declares the field.
        throw new NoSuchFieldException(name);
    }
}
