/*
 * End-to-end account tests that run the real app under Robolectric through AppHarness, which also
 * hosts a server and broker for it. Each test taps and types on screens the way a person would,
 * and advances the main looper and the harness together while polling until an expected screen,
 * toast or text shows. Afterwards the tests check the app's cache, AccountManager and the server.
 * For the server they use call(), which posts forms under a different device header to stand for
 * the account's other device. setUp starts a fresh harness per test and tearDown stops it, so
 * tests share no server accounts.
 */
package com.talteria.clorisapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talteria.clorisapp.data.bean.local.LoginHistory;
import com.talteria.clorisapp.manager.AccountManager;
import com.talteria.clorisapp.mvp.editpassword.ModifyPswActivity;
import com.talteria.clorisapp.mvp.editpassword.ResetPswActivity;
import com.talteria.clorisapp.mvp.editpassword.SetPswActivity;
import com.talteria.clorisapp.mvp.feedback.FeedbackActivity;
import com.talteria.clorisapp.mvp.home.view.HomeActivity;
import com.talteria.clorisapp.mvp.login.view.LoginActivity;
import com.talteria.clorisapp.mvp.personinformation.PersonInformationActivity;
import com.talteria.clorisapp.mvp.splash.view.SplashActivity;
import com.talteria.clorisapp.mvp.updateprofile.ForgetPswActivity;
import com.talteria.clorisapp.mvp.updateprofile.RebindPhoneActivity;
import com.talteria.clorisapp.mvp.updateprofile.RegisterActivity;
import com.talteria.clorisapp.ui.AboutUsActivity;
import com.talteria.clorisapp.ui.SettingActivity;
import com.talteria.clorisapp.util.cache.LoginHistoryStore;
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

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** The account jobs, from the app's start through its own screens, against the stand-in server and broker. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Rebuilt before every test, so accounts, SMS codes and feedback recorded on its server never
     * carry over between tests.
     */
    private AppHarness harness;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        harness = new AppHarness().start();
    }

    @After
    public void tearDown() {
        harness.stop();
    }

    @Test
    public void logInRefusesWrongPasswordThenOpensHomeAndSavesTheLogin() throws Exception {
        // The account has to exist on the server before launch, because the app logs in against
        // it.
        harness.server.addAccount("13800000011", "secret11");
        harness.launch();
        Activity login = screen(LoginActivity.class);
        // Empty fields keep the login button disabled.
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());
        type(login, R.id.edit_login_account, "13800000011");
        type(login, R.id.edit_login_password, "12345");
        // A five-character password still leaves it disabled, so the wrong-password attempt below
        // uses seven characters.
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());
        type(login, R.id.edit_login_password, "wrong11");
        click(login, R.id.btn_login);
        waitToast(app.getString(R.string.toast_login_failure));
        // A refused login must leave the login screen on top, not open home.
        assertTrue(harness.top() instanceof LoginActivity);

        type(login, R.id.edit_login_password, "secret11");
        click(login, R.id.btn_login);
        screen(HomeActivity.class);
        CacheStore store = new CacheStore();
        // After a successful login the cache holds the phone under "100" and the password under
        // "101"; other tests read these keys back.
        assertEquals("13800000011", store.get("100"));
        assertEquals("secret11", store.get("101"));
        // Entry 0 of the history is the account that just logged in.
        LoginHistory last = new LoginHistoryStore().copyHistory().get(0);
        assertEquals("13800000011", last.getPhone());
        assertEquals("secret11", last.getPassword());
    }

    @Test
    public void pickingAPastAccountFillsItsPasswordOnlyWithinSevenDays() throws Exception {
        harness.server.addAccount("13800000021", "secret21");
        harness.server.addAccount("13800000022", "secret22");
        // 8 × 86,400,000 ms is eight days, one day past the seven-day window within which a picked
        // record also fills in its password.
        long eightDaysAgo = System.currentTimeMillis() - 8 * 86400000L;
        // Seeds the login history under cache key "103" before launch: one entry logged in just
        // now, the other eight days ago.
        new CacheStore().put("103", "[{\"phone\":\"13800000021\",\"password\":\"secret21\",\"lastLogin\":"
                + System.currentTimeMillis() + "},{\"phone\":\"13800000022\",\"password\":\"secret22\",\"lastLogin\":"
                + eightDaysAgo + "}]");
        harness.launch();
        Activity login = screen(LoginActivity.class);

        pickRecord(login, 0);
        assertEquals("13800000021", text(login, R.id.edit_login_account));
        assertEquals("secret21", text(login, R.id.edit_login_password));
        pickRecord(login, 1);
        assertEquals("13800000022", text(login, R.id.edit_login_account));
        // The older record fills only the phone, and the password field stays empty.
        assertEquals("", text(login, R.id.edit_login_password));

        // Picking the recent record again refills both fields, which is enough to log in.
        pickRecord(login, 0);
        click(login, R.id.btn_login);
        screen(HomeActivity.class);
    }

    @Test
    public void registerWithTheSmsCodeThenLogIn() throws Exception {
        harness.launch();
        Activity login = screen(LoginActivity.class);
        click(login, R.id.tv_regist_user);
        Activity register = screen(RegisterActivity.class);
        assertFalse(register.findViewById(R.id.btn_next_step).isEnabled());
        String code = requestCode(register, "13800000031");
        // Chooses a code that surely differs from the real one: "4321" if the sent code is "1234",
        // otherwise "1234".
        type(register, R.id.edit_ver_code, code.equals("1234") ? "4321" : "1234");
        click(register, R.id.btn_next_step);
        waitToast(app.getString(R.string.toast_failure_ver_code));
        type(register, R.id.edit_ver_code, code);
        click(register, R.id.btn_next_step);

        Activity setPsw = screen(SetPswActivity.class);
        assertFalse(setPsw.findViewById(R.id.btn_set_psw_confirm).isEnabled());
        type(setPsw, R.id.edit_psw, "newpass31");
        type(setPsw, R.id.edit_confirm_psw, "newpass32");
        click(setPsw, R.id.btn_set_psw_confirm);
        // A mismatched confirmation is reported in the warning text on the screen, not as a toast,
        // and the screen stays.
        assertEquals(app.getString(R.string.toast_failure_set_password), text(setPsw, R.id.tv_set_psw_warning));
        type(setPsw, R.id.edit_confirm_psw, "newpass31");
        click(setPsw, R.id.btn_set_psw_confirm);
        Activity login2 = screen(LoginActivity.class);
        // Registration success returns to a login screen and toasts there.
        assertEquals(app.getString(R.string.toast_success_register), ShadowToast.getTextOfLatestToast());

        logIn(login2, "13800000031", "newpass31");
    }

    @Test
    public void forgottenPasswordIsResetBySms() throws Exception {
        harness.server.addAccount("13800000041", "oldpass41");
        harness.launch();
        Activity login = screen(LoginActivity.class);
        click(login, R.id.tv_forget_password);
        Activity forget = screen(ForgetPswActivity.class);
        assertFalse(forget.findViewById(R.id.btn_next_step).isEnabled());
        type(forget, R.id.edit_ver_code, requestCode(forget, "13800000041"));
        click(forget, R.id.btn_next_step);
        Activity reset = screen(ResetPswActivity.class);
        assertFalse(reset.findViewById(R.id.btn_set_psw_confirm).isEnabled());
        type(reset, R.id.edit_psw, "newpass41");
        type(reset, R.id.edit_confirm_psw, "newpass41");
        click(reset, R.id.btn_set_psw_confirm);
        Activity login2 = screen(LoginActivity.class);
        assertEquals(app.getString(R.string.toast_success_reset), ShadowToast.getTextOfLatestToast());

        type(login2, R.id.edit_login_account, "13800000041");
        // The old password must now be refused by the server.
        type(login2, R.id.edit_login_password, "oldpass41");
        click(login2, R.id.btn_login);
        waitToast(app.getString(R.string.toast_login_failure));
        logIn(login2, "13800000041", "newpass41");
    }

    @Test
    public void changePasswordFromTheProfileRefusesAWrongOldOne() throws Exception {
        // On this screen the first field takes the old password and the second the new one, as the
        // later assertions show.
        home("13800000051", "oldpass51");
        Activity person = openProfile();
        click(person, R.id.group_person_information_modify_psw);
        Activity modify = screen(ModifyPswActivity.class);
        type(modify, R.id.edit_psw, "badpass51");
        type(modify, R.id.edit_confirm_psw, "newpass51");
        click(modify, R.id.btn_set_psw_confirm);
        // The refusal needs a server round trip, so the test polls for the warning text instead of
        // asserting at once.
        until("refusal", () -> app.getString(R.string.toast_failure_modify_password).equals(text(modify, R.id.tv_set_psw_warning)));

        type(modify, R.id.edit_psw, "oldpass51");
        click(modify, R.id.btn_set_psw_confirm);
        // The screen finishes itself once the change succeeds.
        until("change", modify::isFinishing);
        assertEquals(app.getString(R.string.toast_success_update_password), ShadowToast.getTextOfLatestToast());
        // The cached password follows the change, and the server accepts the new password from
        // another device.
        assertEquals("newpass51", new CacheStore().get("101"));
        assertTrue(call("login", "phone", "13800000051", "password", "newpass51").has("accountid"));
    }

    @Test
    public void rebindThePhoneRefusesAPhoneAlreadyRegistered() throws Exception {
        // A second account owns the phone tried first, so the server refuses that phone.
        harness.server.addAccount("13800000062", "other62");
        String id = home("13800000061", "secret61");
        Activity person = openProfile();
        click(person, R.id.group_person_information_phone);
        Activity rebind = screen(RebindPhoneActivity.class);
        type(rebind, R.id.edit_bind_phone, "13800000062");
        click(rebind, R.id.btn_get_code);
        // The refusal text comes from the server and is compared literally.
        until("refusal", () -> "手机号已经被注册".equals(text(rebind, R.id.tv_bind_phone_warning)));

        // A free phone then gets a code, and the code is typed in to complete the rebind.
        type(rebind, R.id.edit_ver_code, requestCode(rebind, "13800000063"));
        click(rebind, R.id.btn_next_step);
        Activity person2 = screen(PersonInformationActivity.class);
        assertEquals(app.getString(R.string.toast_success_bind_phone), ShadowToast.getTextOfLatestToast());
        // The new phone must show in three places: on the profile screen, on the server and in the
        // cached phone under "100".
        assertEquals("13800000063", text(person2, R.id.tv_person_information_phone));
        assertEquals("13800000063", call("profile", "userId", id).get("phone").getAsString());
        assertEquals("13800000063", new CacheStore().get("100"));
    }

    @Test
    public void profileRenamesAndUploadsANewAvatar() throws Exception {
        String id = home("13800000071", "secret71");
        Activity person = openProfile();
        assertEquals("13800000071", text(person, R.id.tv_person_information_phone));
        // A new account shows its phone as its account name.
        assertEquals("13800000071", text(person, R.id.tv_person_information_account_name));

        click(person, R.id.group_person_information_account_name);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.edit_input_dialog)).setText(" 小明 ");
        rename.findViewById(R.id.tv_input_dialog_confirm).performClick();
        until("rename", () -> "小明".equals(text(person, R.id.tv_person_information_account_name)));
        assertEquals("小明", call("profile", "userId", id).get("accountName").getAsString());

        click(person, R.id.iv_person_information_avatar);
        // This choice in the avatar dialog leads to a gallery pick that the harness captures
        // instead of starting.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_any_condition).performClick();
        Intent pick = nextOutside(Intent.ACTION_PICK);
        // A 600-pixel square picture plays the photo the user picks.
        File photo = image(new File(app.getCacheDir(), "photo.png"), 600);
        shadowOf(person).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The app then asks for a crop of exactly the picked file.
        Intent crop = nextOutside("com.android.camera.action.CROP");
        assertEquals(Uri.fromFile(photo), crop.getData());
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a 250-pixel picture at the crop's output path, as a cropper would, and keeps its
        // bytes to compare with the upload.
        byte[] cropped = Files.readAllBytes(image(new File(out.getPath()), 250).toPath());
        // The crop result carries no data, so the app has to read the output file itself.
        shadowOf(person).receiveResult(crop, Activity.RESULT_OK, null);
        waitToast("上传头像成功");
        String avatar = call("profile", "userId", id).get("avatar").getAsString();
        // The avatar URL kept by AccountManager is the server base URL followed by the path the
        // server stored.
        assertEquals(harness.server.baseUrl() + avatar, AccountManager.getInstance().getAvatarUrl());
        try (Response r = http().newCall(new Request.Builder().url(AccountManager.getInstance().getAvatarUrl()).build()).execute()) {
            // The downloaded avatar must match the cropped file byte for byte, which proves the
            // cropped image itself was uploaded.
            assertTrue(java.util.Arrays.equals(cropped, r.body().bytes()));
        }
    }

    @Test
    public void logOutReturnsToLoginThenAnotherAccountLogsIn() throws Exception {
        harness.server.addAccount("13800000082", "secret82");
        home("13800000081", "secret81");
        Activity person = openProfile();
        click(person, R.id.btn_logout);
        PopupWindow confirm = shadowOf(app).getLatestPopupWindow();
        // Logout asks for confirmation in a popup first.
        confirm.getContentView().findViewById(R.id.tv_pop_confirm_bottom_top).performClick();
        Activity login = screen(LoginActivity.class);
        // The login screen comes back prefilled with the account that logged out.
        assertEquals("13800000081", text(login, R.id.edit_login_account));
        assertEquals("secret81", text(login, R.id.edit_login_password));
        // Logout removes the cached phone and password and clears the account id; get with a null
        // default returns null once a key is gone.
        assertNull(new CacheStore().get("100", null));
        assertNull(new CacheStore().get("101", null));
        assertNull(AccountManager.getInstance().getAccountId());

        logIn(login, "13800000082", "secret82");
        // The drawer shows the new account's phone as the user name.
        assertEquals("13800000082", text(harness.top(), R.id.tv_nav_user_name));
    }

    @Test
    public void settingsReadTheProfileAndWriteEachSwitch() throws Exception {
        String id = harness.server.addAccount("13800000091", "secret91");
        // Sets the profile on the server before login: push on, vibrate off, no-disturb on.
        // showHost is not set here, and the switch below expects it on.
        call("setProfile", "userId", id, "push", "1", "vibrate", "0", "noDisturb", "1");
        home("13800000091", "secret91");
        Activity setting = openMenu("设置", SettingActivity.class);
        SwitchButton push = setting.findViewById(R.id.switch_setting_message_notify);
        SwitchButton vibrate = setting.findViewById(R.id.switch_setting_vibrate);
        SwitchButton showHost = setting.findViewById(R.id.switch_setting_show_host);
        assertTrue(push.isChecked());
        assertFalse(vibrate.isChecked());
        assertTrue(showHost.isChecked());
        // "开" is the label for no-disturb on; "关" below is the label for off.
        assertEquals("开", text(setting, R.id.tv_setting_no_disturb));

        click(vibrate);
        click(showHost);
        // Each switch writes to the server, so the test polls the profile until both changes land.
        until("vibrate on, show host off", () -> {
            JsonObject a = call("profile", "userId", id);
            return a.get("vibrate").getAsBoolean() && !a.get("showHost").getAsBoolean();
        });
        click(push);
        until("push off", () -> !call("profile", "userId", id).get("push").getAsBoolean());
        // With push off the vibrate row is hidden, and AccountManager reflects both new switch
        // values.
        assertEquals(View.GONE, setting.findViewById(R.id.group_setting_vibrate).getVisibility());
        assertFalse(AccountManager.getInstance().isPushEnabled());
        assertFalse(AccountManager.getInstance().isShowHost2());

        click(setting, R.id.group_setting_no_disturb);
        Activity noDisturb = screen(com.talteria.clorisapp.ui.NoDisturbActivity.class);
        SwitchButton quiet = noDisturb.findViewById(R.id.switch_no_disturb);
        assertTrue(quiet.isChecked());
        click(quiet);
        until("no-disturb off", () -> !call("profile", "userId", id).get("noDisturb").getAsBoolean());
        // Closing the no-disturb screen lets the settings screen refresh its label on return.
        noDisturb.finish();
        until("label", () -> "关".equals(text(setting, R.id.tv_setting_no_disturb)));
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        home("13800000101", "secret101");
        Activity about = openMenu("关于", AboutUsActivity.class);
        assertEquals("当前版本 3.7.7", text(about, R.id.tv_app_version));
        // The about screen's statement must include the company name.
        assertTrue(text(about, R.id.tv_app_affirms).contains("EXAMPLECO"));
        // the upgrade check runs in Bugly, initialised at the start: its service is out of reach (the SDK's
        // requests go to this machine), so the SDK answers that the check failed (in the device's language)
        click(about, R.id.tv_check_update);
        waitToast("Check upgrade fail, retry after");
        // A failed update check leaves the about screen on top.
        assertTrue(harness.top() == about);
    }

    @Test
    public void feedbackIsSentFromAbout() throws Exception {
        String id = home("13800000111", "secret111");
        click(openMenu("关于", AboutUsActivity.class), R.id.tv_feedback);
        Activity feedback = screen(FeedbackActivity.class);
        assertFalse(feedback.findViewById(R.id.btn_opinion_submit).isEnabled());
        // Text made only of spaces keeps submit disabled.
        type(feedback, R.id.edit_content, "   ");
        assertFalse(feedback.findViewById(R.id.btn_opinion_submit).isEnabled());
        type(feedback, R.id.edit_content, "灯不亮");
        type(feedback, R.id.edit_contact, "a@example.com");
        click(feedback, R.id.btn_opinion_submit);
        until("sent", feedback::isFinishing);
        assertEquals(app.getString(R.string.toast_success_submit_opinion), ShadowToast.getTextOfLatestToast());
        // The server records each feedback form, and this test sends only one.
        JsonObject sent = harness.server.feedbacks().get(0);
        assertEquals(id, sent.get("userId").getAsString());
        assertEquals("灯不亮", sent.get("content").getAsString());
        assertEquals("a@example.com", sent.get("contact").getAsString());
    }

    @Test
    public void changesMadeOnAnotherDeviceArePushedOverMqtt() throws Exception {
        String id = home("13800000121", "secret121");
        Activity home = harness.top();
        // A change made from another device must reach the running app unprompted, here shown by
        // the drawer name updating.
        call("setProfile", "userId", id, "push", "1", "name", "客厅平板");
        until("drawer name", () -> "客厅平板".equals(text(home, R.id.tv_nav_user_name)));

        // A password change made elsewhere must make the app show a dialog and, on confirm, drop
        // back to login.
        call("setPassword", "phone", "13800000121", "password", "newpass121");
        until("password dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        Activity login = screen(LoginActivity.class);
        assertEquals("13800000121", text(login, R.id.edit_login_account));
        // The login screen keeps the phone but not the password, so the login button stays
        // disabled.
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());
        assertTrue(home.isFinishing() || home.isDestroyed());
    }

    @Test
    public void openingAPushNotificationOpensSplashOrHome() throws Exception {
        // The broadcast names the app's package so that it reaches the app's own receiver.
        Intent opened = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").setPackage(app.getPackageName());
        app.sendBroadcast(opened);
        // Idling the main looper delivers the broadcast before the started activity is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // With nobody logged in, opening a notification starts the splash screen.
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        home("13800000131", "secret131");
        Thread.sleep(1000);
        app.sendBroadcast(opened);
        shadowOf(Looper.getMainLooper()).idle();
        // Once logged in, the same broadcast starts home instead.
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    // ------------------------------------------------------------------ helpers

    /** A saved account, the app's start and its automatic login; returns the account id. */
    private String home(String phone, String password) throws Exception {
        // Saving the account before launch lets the app log in by itself and skip the login
        // screen.
        harness.saveAccount(phone, password);
        harness.launch();
        screen(HomeActivity.class);
        return AccountManager.getInstance().getAccountId();
    }

    private void logIn(Activity login, String phone, String password) throws Exception {
        type(login, R.id.edit_login_account, phone);
        type(login, R.id.edit_login_password, password);
        click(login, R.id.btn_login);
        screen(HomeActivity.class);
        // Also confirms AccountManager now holds the phone that was typed.
        assertEquals(phone, AccountManager.getInstance().getPhone());
    }

    private Activity openProfile() throws Exception {
        // The drawer avatar opens the profile; it is tapped directly, without the pacing of click.
        harness.top().findViewById(R.id.iv_nav_avatar).performClick();
        return screen(PersonInformationActivity.class);
    }

    /** Taps a drawer menu entry by its title. */
    private Activity openMenu(String title, Class<? extends Activity> screen) throws Exception {
        Activity home = harness.top();
        click(home, R.id.iv_home_avatar);
        // the slide animation runs on drawing, which does not happen here: end it
        ((android.support.v4.widget.DrawerLayout) home.findViewById(R.id.drawer_home)).openDrawer(android.view.Gravity.START, false);
        // Filled inside the poll: each round walks the drawer again and scrolls its list, until a
        // row with the title turns up; the first match is clicked.
        List<View> rows = new ArrayList<>();
        until("menu " + title, () -> {
            menuRows(home.findViewById(R.id.nav_view_home), title, rows);
            return !rows.isEmpty();
        });
        click(rows.get(0));
        return screen(screen);
    }

    private static void menuRows(View v, String title, List<View> out) {
        // Matches the title view by id and text, but collects its parent, which is the row that is
        // tapped.
        if (v.getId() == R.id.tv_nav_menu && title.equals(String.valueOf(((TextView) v).getText()))) {
            out.add((View) v.getParent());
        }
        if (v instanceof android.support.v7.widget.RecyclerView) {
            v.scrollBy(0, 200);   // the lower entries are scrolled into view
        }
        // Depth-first, so rows are collected in their order on screen.
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                menuRows(((android.view.ViewGroup) v).getChildAt(i), title, out);
            }
        }
    }

    /** Touches the arrow of the account field, then a row of the history popup. */
    private void pickRecord(Activity login, int row) throws Exception {
        // Builds an ACTION_UP 10 pixels inside the right edge of the account field, at its
        // vertical centre, where the history arrow sits, and passes it straight to onTouchEvent.
        View account = login.findViewById(R.id.edit_login_account);
        android.graphics.Rect r = new android.graphics.Rect();
        account.getGlobalVisibleRect(r);
        MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, r.right - 10, r.centerY(), 0);
        account.onTouchEvent(up);
        until("popup", () -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        android.support.v7.widget.RecyclerView list = popup.getContentView().findViewById(R.id.rv_login_record);
        // Nothing is drawn in this test, so the list is measured and laid out by hand at 600
        // pixels wide; without this step RecyclerView creates no row views and getChildAt would
        // return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 600, list.getMeasuredHeight());
        list.getChildAt(row).findViewById(R.id.group_account_record).performClick();
        // Gives the fields time to be filled before the caller reads them.
        harness.runFor(50);
    }

    /** Types a phone, taps "get code" and reads what the stand-in server "sent". */
    private String requestCode(Activity screen, String phone) throws Exception {
        type(screen, R.id.edit_bind_phone, phone);
        click(screen, R.id.btn_get_code);
        // Waits for the server to record a code for this phone.
        until("sms code", () -> harness.server.sentCode(phone) != null);
        // Then waits for the countdown to disable the button, so the screen has handled the
        // server's answer.
        until("countdown", () -> !screen.findViewById(R.id.btn_get_code).isEnabled());
        return harness.server.sentCode(phone);
    }

    private Intent nextOutside(String action) throws Exception {
        // harness.outside collects intents the app sends to other apps; the oldest is taken first
        // and must carry the expected action.
        until(action, () -> !harness.outside.isEmpty());
        Intent i = harness.outside.remove(0);
        assertEquals(action, i.getAction());
        return i;
    }

    private static File image(File file, int side) throws Exception {
        // A square of one solid colour, side pixels wide, written as JPEG at quality 90.
        Bitmap b = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * setText fires the screen's text watchers, which enable or disable its buttons.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        // String.valueOf turns the CharSequence into a String, so assertEquals can compare it with
        // string literals.
        return String.valueOf(((TextView) a.findViewById(id)).getText());
    }

    private void click(Activity a, int id) throws Exception {
        click(a.findViewById(id));
    }

    /** A person can only tap what is shown and enabled. */
    private void click(View v) throws Exception {
        // Advances 600 ms of looper time before each tap, so delays and debouncing behave as they
        // would for a person.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));   // a person's pace between taps
        assertTrue("not shown: " + v, v.isShown());
        assertTrue("disabled: " + v, v.isEnabled());
        assertTrue("not clickable: " + v, v.isClickable());
        v.performClick();
        // Gives the app a short run so the tap's work starts before the caller goes on.
        harness.runFor(20);
    }

    private void waitToast(String text) throws Exception {
        until("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private void until(String what, BooleanSupplier cond) throws Exception {
        // The 20-second deadline is wall-clock time, while each round advances the looper clock by
        // 50 ms and lets the harness run.
        long deadline = System.currentTimeMillis() + 20000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what + ", on top: " + harness.top());
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            harness.runFor(10);
        }
    }

    /** Lets the app run, its clock with it, until a screen of cls is on top. */
    private Activity screen(Class<? extends Activity> cls) throws Exception {
        // Returns the screen that made the condition true, which may be a new instance of the
        // class.
        until(cls.getSimpleName(), () -> cls.isInstance(harness.top()));
        return harness.top();
    }

    private static OkHttpClient http() {
        // A fresh client for each request; its calls go straight to the server without passing
        // through the app.
        return new OkHttpClient();
    }

    /** A request to the stand-in server as another device of the account would send it. */
    private JsonObject call(String path, String... kv) {
        // kv holds key/value pairs in turn, so call("login", "phone", "138…", "password", "x")
        // posts phone=138…&password=x. An odd count throws ArrayIndexOutOfBoundsException.
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < kv.length; i += 2) {
            form.add(kv[i], kv[i + 1]);
        }
        // The uuid header marks the request as coming from another device of the account.
        Request req = new Request.Builder().url(harness.server.baseUrl() + path).header("uuid", "another-device")
                .post(form.build()).build();
        try (Response r = http().newCall(req).execute()) {
            // Every route is expected to answer with a JSON object.
            return JsonParser.parseString(r.body().string()).getAsJsonObject();
        } catch (java.io.IOException e) {
            // Turns network failures into test failures, so that call can be used inside
            // BooleanSupplier lambdas.
            throw new AssertionError(e);
        }
    }
}
