package com.talteria.clorisapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30;
import com.oblatix.hcnet.EZHCNetStreamParam;
import com.oblatix.hcnet.HCNetManager;
import com.oblatix.hcnet.HCNetStreamClient;
import com.oblatix.stream.EZStreamCallback;
import com.talteria.clorisapp.mvp.login.view.LoginActivity;
import com.talteria.clorisapp.mvp.personinformation.PersonInformationActivity;
import com.videogo.openapi.EZOpenSDK;
import com.talteria.clorisapp.mvp.device.vstarcam.view.VstarcamActivity;
import com.talteria.clorisapp.mvp.home.view.HomeActivity;
import com.talteria.clorisapp.service.SuspendCameraService;
import com.talteria.clorisapp.ui.MyCameraListActivity;
import com.talteria.clorisapp.ui.SpeechActivity;
import com.talteria.clorisapp.util.common.FileUtil;
import com.zhhjia.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubs.server.CloudServer;
import stubs.server.HomeRoutes;
import vstc2.nativecaller.NativeCaller;

/** Cameras (Vstarcam P2P stand-in, EZVIZ stand-in) and voice control (iFlytek stand-in), from the app's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)   // camera frames are RGB_565 bitmaps
public class CameraVoiceJobsTest {
    /**
     * The camera's identifier: setUp puts it in the camera item, every NativeCaller.received check
     * reads the commands logged under it, and the preset thumbnail's file name starts with it.
     */
    private static final String UID = "VSTC123456ABCDE";
    /**
     * Built fresh for each test; tearDown stops it, which destroys its screens and services and
     * shuts down the server, broker and hub.
     */
    private AppHarness harness;
    private String me;

    @Before
    public void setUp() throws Exception {
        harness = new AppHarness().start();
        // The login is saved before launch, so the splash screen signs in by itself and goes to
        // Home instead of stopping at the login screen.
        me = harness.saveAccount("13800000121", "secret121");
        CloudServer s = harness.server;
        // The items are added before launch, so Home's first load already holds all four.
        String home = HomeRoutes.defaultZone(s, me);
        String column = HomeRoutes.column(s, home, "安防");
        // The camera item carries the UID and its credentials; hasDetail makes its card open a
        // detail screen.
        HomeRoutes.item(s, column, "{type:'device',name:{zh:'客厅摄像头',en:'Camera',jp:'Camera'},device:'CAM1',deviceType:'vstarcam',"
                + "camera:'" + UID + "',user:'admin',password:'888888',hasDetail:true}");
        // The plug's stored value starts at '0'; the voice test waits for it to become '1' and
        // finds the item through its device field PLUG1.
        HomeRoutes.item(s, column, "{type:'device',name:{zh:'客厅插座',en:'Plug',jp:'Plug'},device:'PLUG1',deviceType:'wall-plug',"
                + "prop:'power',value:'0',host:'HOST1',hasDetail:false,values:{'0':{name:{zh:'打开'},onclick:'1'},'1':{name:{zh:'关闭'},onclick:'0'}}}");
        // The second camera's item has no camera credentials; J3 taps its card to check the
        // EZOpenSDK token.
        HomeRoutes.item(s, column, "{type:'device',name:{zh:'门口萤石',en:'EZ',jp:'EZ'},device:'EZ1',deviceType:'oblatix',hasDetail:true}");
        // A scene item, not a device: SCENE1 is the id the hub must receive when the scene's name
        // is spoken.
        HomeRoutes.item(s, column, "{name:{zh:'回家模式',en:'Home',jp:'Home'},scene:'SCENE1',sceneType:'manual',host:'HOST1'}");
        harness.launch();
        harness.runUntil(HomeActivity.class, 30000);
        // Reaching Home is not enough, because the cards appear only after the items load; so
        // setUp also waits until the camera's name is shown.
        waitForText("客厅摄像头");
    }

    @After
    public void tearDown() {
        // Runs even when a test fails, so the next test's start finds the ports free.
        harness.stop();
    }

    // ---------------------------------------------------------------- J1 camera list → floating preview

    @Test
    public void theCameraListFloatsAPreviewThatMovesResizesAndOpensTheFullScreen() throws Exception {
        // home is kept because the first tap leaves it on top: the permission page is an implicit
        // intent, which the harness only records in outside.
        HomeActivity home = (HomeActivity) harness.top();
        // without the overlay permission the system's permission page opens instead
        home.findViewById(R.id.iv_home_camera).performClick();
        // runFor lets the start request reach the harness, which lists the settings intent in
        // outside instead of opening a screen.
        harness.runFor(200);
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, harness.outside.get(0).getAction());
        // Once the permission is granted, the same tap opens the camera list.
        ShadowSettings.setCanDrawOverlays(true);
        home.findViewById(R.id.iv_home_camera).performClick();
        Activity list = harness.runUntil(MyCameraListActivity.class, 10000);
        waitForText("客厅摄像头");
        assertTrue(AppHarness.visibleTexts(list).contains("我的家"));
        // Tapping the camera row brings Home back on top and starts the floating preview service;
        // its live command then shows up in the P2P log.
        list.findViewById(R.id.group_camera_list_camera).performClick();
        harness.runUntil(HomeActivity.class, 10000);
        waitFor(() -> NativeCaller.received(UID).contains("live 10 1"));

        // The floating preview belongs to a service, so the running instance is taken from the
        // harness's services map.
        SuspendCameraService floating = (SuspendCameraService) harness.services.get(SuspendCameraService.class).get();
        WindowManager wm = (WindowManager) floating.getSystemService(Context.WINDOW_SERVICE);
        // The window is found among the views the window manager holds, by its detail button.
        View window = floatingWindow(wm);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) window.getLayoutParams();
        int screenWidth = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
        // The width is two fifths of the screen in integer steps: on a 480 px wide screen it is
        // 480 / 5 * 2 = 192, and the next check gives a height of 192 / 16 * 9 = 108, which keeps
        // 16:9.
        assertEquals(screenWidth / 5 * 2, lp.width);
        assertEquals(lp.width / 16 * 9, lp.height);
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, lp.type);   // the only overlay type Android 8+ allows
        int x = lp.x;
        int y = lp.y;
        // A drag on the video surface from (100,100) to (150,180) moves the window by the finger's
        // change, so x grows by 50 and y by 80.
        drag(window.findViewById(R.id.window_suspend_surface_view), 100, 100, 150, 180);
        assertEquals(x + 50, lp.x);
        assertEquals(y + 80, lp.y);
        int width = lp.width;
        // Dragging the scale handle 100 px to the right widens the window by 100, and the height
        // follows the same rule: from 192 wide, 292 and 292 / 16 * 9 = 162.
        drag(window.findViewById(R.id.iv_suspend_scale), 0, 0, 100, 0);
        assertEquals(width + 100, lp.width);
        assertEquals((width + 100) / 16 * 9, lp.height);

        // The detail button replaces the preview with the full camera screen: the service is
        // stopped and destroyed, and its window is removed.
        window.findViewById(R.id.iv_suspend_detailed).performClick();
        VstarcamActivity screen = (VstarcamActivity) harness.runUntil(VstarcamActivity.class, 10000);
        assertFalse(harness.services.containsKey(SuspendCameraService.class));
        assertNull(floatingWindow(wm));
        // The full screen starts its own live stream after the preview's stream ends, so the last
        // live command must come after the first 'live off'.
        waitFor(() -> NativeCaller.received(UID).lastIndexOf("live 10 1") > NativeCaller.received(UID).indexOf("live off"));
        assertEquals("客厅摄像头", ((TextView) screen.findViewById(R.id.tv_fullscreen_title)).getText().toString());
    }

    // ---------------------------------------------------------------- J2 Vstarcam screen

    @Test
    public void theCameraCardShowsLiveVideoTakesASnapshotAndRecords() throws Exception {
        VstarcamActivity screen = openCameraScreen();
        screen.findViewById(R.id.iv_take_pic).performClick();
        // The folder the snapshot goes into; the toast's text carries the same path.
        File dir = FileUtil.getDirectory("/vstc/screenshot/");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("拍照成功,保存在" + dir + "下", ShadowToast.getTextOfLatestToast());
        byte[] jpeg = Files.readAllBytes(dir.listFiles()[0].toPath());
        Bitmap shot = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(640, shot.getWidth());
        assertEquals(480, shot.getHeight());
        // Grey means red close to blue; the tolerance of 12 allows for lossy JPEG and RGB_565
        // rounding.
        int pixel = shot.getPixel(320, 240);   // the camera's picture is grey
        assertTrue(Math.abs(Color.red(pixel) - Color.blue(pixel)) < 12);

        screen.findViewById(R.id.iv_recording).performClick();
        // Recording runs for about 500 ms between the two taps; the second tap ends it and writes
        // one file.
        harness.runFor(500);
        screen.findViewById(R.id.iv_recording).performClick();
        File[] videos = FileUtil.getDirectory("/vstc/recording/").listFiles();
        assertEquals(1, videos.length);
        // The file is named after the camera's name, followed by an underscore, digits and .mp4.
        assertTrue(videos[0].getName(), videos[0].getName().matches("客厅摄像头_\\d+\\.mp4"));
        // The file must hold at least 640 * 480 * 3 / 2 = 460800 bytes, the size of one 640x480
        // frame at one and a half bytes per pixel.
        assertTrue(videos[0].length() >= 640 * 480 * 3 / 2);
        assertEquals("录像保存在" + FileUtil.getDirectory("/vstc/recording/") + "下", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void swipesPanTheCameraPatrolsToggleAndPresetsSaveGoToAndDelete() throws Exception {
        VstarcamActivity screen = openCameraScreen();
        // a swipe to the left: move right (6), then stop (7) a second later
        fling(screen.findViewById(R.id.vs_surfaceview), 300, 200, 150, 230);
        // The arrow for the move direction shows while the pan runs and hides again once the stop
        // is sent.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_arrow_right).getVisibility());
        waitFor(() -> NativeCaller.received(UID).contains("ptz 7"));
        // Both commands must be logged, and the move must come before the stop.
        assertTrue(NativeCaller.received(UID).indexOf("ptz 6") < NativeCaller.received(UID).indexOf("ptz 7"));
        waitFor(() -> screen.findViewById(R.id.iv_arrow_right).getVisibility() == View.GONE);

        screen.findViewById(R.id.iv_horizontal_patrol).performClick();
        screen.findViewById(R.id.iv_horizontal_patrol).performClick();
        screen.findViewById(R.id.iv_vertical_patrol).performClick();
        // Only the last three log entries are compared, because stream and pan commands come
        // earlier; two horizontal taps and then one vertical tap give three commands in that
        // order.
        List<String> got = NativeCaller.received(UID);
        assertEquals(Arrays.asList("ptz 28", "ptz 29", "ptz 26"), got.subList(got.size() - 3, got.size()));

        // an empty slot saves the view as preset 2 with its thumbnail; a saved slot goes to it
        screen.findViewById(R.id.iv_preset_02).performClick();
        // The thumbnail's name joins the UID and the same number as the save command checked
        // below.
        File thumb = new File(FileUtil.getDirectory("/vstc/preset/"), UID + "_32.jpg");
        waitFor(thumb::exists);
        assertTrue(NativeCaller.received(UID).contains("ptz 32"));
        // The pause lets the save finish, so the second tap finds the slot filled and goes to the
        // preset.
        harness.runFor(300);
        screen.findViewById(R.id.iv_preset_02).performClick();
        assertTrue(NativeCaller.received(UID).contains("ptz 33"));
        // Edit mode shows delete buttons only on filled slots: slot 2 has one and slot 1 stays
        // hidden.
        screen.findViewById(R.id.tv_preset_edit).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_preset_02_delete).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.iv_preset_01_delete).getVisibility());
        screen.findViewById(R.id.iv_preset_02_delete).performClick();
        // Deleting the preset removes its thumbnail file.
        waitFor(() -> !thumb.exists());
    }

    @Test
    public void listenPlaysTheCameraSoundAndTalkbackSendsTheMicrophone() throws Exception {
        // The listener may fire on a thread other than the test's, so the list is thread-safe;
        // each buffer is cloned because the caller may reuse it.
        List<byte[]> played = new java.util.concurrent.CopyOnWriteArrayList<>();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.add(data.clone()));
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                // The fake microphone sleeps 40 ms per read, so reads come at a steady pace, and
                // it fills each buffer with the byte 7.
                SystemClock.sleep(40);
                Arrays.fill(buffer, offset, offset + size, (byte) 7);
                return size;
            }
        });
        VstarcamActivity screen = openCameraScreen();
        screen.findViewById(R.id.iv_monitor).performClick();
        // Only buffers with a nonzero byte at index 2 count, so silence does not pass for the
        // camera's sound.
        waitFor(() -> played.stream().anyMatch(d -> d.length > 0 && d[2] != 0));
        screen.findViewById(R.id.iv_talkback).performClick();
        // Waits for the talk data entry in the camera's log.
        waitFor(() -> NativeCaller.received(UID).contains("talk 640"));
        // talking stops the listening, as on a phone call
        List<String> got = NativeCaller.received(UID);
        // The whole log is the failure message, so a wrong order shows every command.
        assertTrue(got.toString(), got.indexOf("audio off") < got.indexOf("talk on"));
        screen.findViewById(R.id.iv_talkback).performClick();
        assertTrue(NativeCaller.received(UID).contains("talk off"));
        // Removes the fake microphone, so later tests see the default recorder source.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void fullScreenChoosesTheStreamQuality() throws Exception {
        VstarcamActivity screen = openCameraScreen();
        // before any tap, the buttons and preset slots already show their off/empty art
        for (int id : new int[] {R.id.iv_recording, R.id.iv_monitor, R.id.iv_talkback, R.id.iv_preset_01, R.id.iv_arrow_top,
                R.id.iv_recording_fullscreen, R.id.iv_monitor_fullscreen, R.id.iv_talkback_fullscreen, R.id.iv_preset_01_fullscreen}) {
            // The view's resource name is the failure message, so a missing drawable names its
            // view.
            assertNotNull(screen.getResources().getResourceEntryName(id), ((ImageView) screen.findViewById(id)).getDrawable());
        }
        // The full-screen button shows only once the video is up, so the test waits for it.
        waitFor(() -> screen.findViewById(R.id.iv_enter_full_screen).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.iv_enter_full_screen).performClick();
        // Entering full screen asks for landscape and hides the portrait controls group.
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        assertEquals(View.GONE, screen.findViewById(R.id.group_video_operation).getVisibility());
        // The quality label starts on the high setting; picking the normal entry in the popup
        // sends a control command and changes the label.
        assertEquals("高清", ((TextView) screen.findViewById(R.id.tv_choose_mode)).getText().toString());
        screen.findViewById(R.id.tv_choose_mode).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The popup's content is measured and laid out by hand at 400x400 before its rows are
        // searched and clicked.
        popup.getContentView().measure(0, 0);
        popup.getContentView().layout(0, 0, 400, 400);
        find(popup.getContentView(), "普清").performClick();
        assertTrue(NativeCaller.received(UID).contains("control 16 3"));
        assertEquals("普清", ((TextView) screen.findViewById(R.id.tv_choose_mode)).getText().toString());
        // the PTZ panel's close button is on screen while the panel is open, and closes it
        screen.findViewById(R.id.iv_ptz_control_fullscreen).performClick();
        // isShown is true only when the view and all its parents are visible, so the whole panel
        // must be open.
        assertTrue(screen.findViewById(R.id.iv_exist_ptz_control).isShown());
        screen.findViewById(R.id.iv_exist_ptz_control).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.group_ptz_control_fullscreen).getVisibility());
        // Back leaves full screen first and brings back the portrait controls.
        screen.onBackPressed();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.group_video_operation).getVisibility());
    }

    // ---------------------------------------------------------------- J3 EZVIZ camera

    @Test
    public void theEzvizCameraOpensItsLoginAndTheAppLogoutLogsOutOfIt() throws Exception {
        assertNull(EZOpenSDK.getInstance().getEZAccessToken().getAccessToken());
        card("门口萤石").findViewById(R.id.group_card_control_panel_status).performClick();
        assertNotNull(EZOpenSDK.getInstance().getEZAccessToken().getAccessToken());

        // The avatar opens the person screen; logout there asks for confirmation through a popup,
        // whose confirm button is tapped next.
        harness.top().findViewById(R.id.iv_nav_avatar).performClick();
        Activity person = harness.runUntil(PersonInformationActivity.class, 10000);
        person.findViewById(R.id.btn_logout).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_pop_confirm_bottom_top).performClick();
        harness.runUntil(LoginActivity.class, 10000);
        // Logging out of the app also clears the camera SDK's token; waitFor allows this to happen
        // after the login screen shows.
        waitFor(() -> EZOpenSDK.getInstance().getEZAccessToken().getAccessToken() == null);
    }

    // ---------------------------------------------------------------- J4 voice control

    @Test
    public void spokenSceneAndDeviceCommandsReachTheHubAndAReplyIsSpoken() throws Exception {
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        File heard = new File(files, "heard.txt");
        File spoken = new File(files, "spoken.txt");
        Files.write(heard.toPath(), "执行回家模式".getBytes(StandardCharsets.UTF_8));
        // The floating home button opens the speech screen, which listens for the first phrase
        // without a tap.
        harness.top().findViewById(R.id.float_btn_home).performClick();
        Activity speech = harness.runUntil(SpeechActivity.class, 10000);
        // Waits until there is both a spoken reply and a hub command.
        waitFor(() -> spoken.exists() && !harness.hub.received().isEmpty());
        // The newest hub command must run the scene whose name was in the phrase.
        JsonObject run = harness.hub.received().get(harness.hub.received().size() - 1);
        assertEquals("scene", run.get("type").getAsString());
        assertEquals("run", run.get("cmd").getAsString());
        assertEquals("SCENE1", run.get("id").getAsString());
        assertTrue(AppHarness.visibleTexts(speech).containsAll(Arrays.asList("执行回家模式", "好的，已为您执行")));

        // The phrase names the plug; the command counts as delivered when the server stores value
        // '1' for the plug's item.
        Files.write(heard.toPath(), "打开客厅插座".getBytes(StandardCharsets.UTF_8));
        speech.findViewById(R.id.iv_start_listen).performClick();
        waitFor(() -> "1".equals(HomeRoutes.stored(harness.server, plugId()).get("value").getAsString()));

        Files.write(heard.toPath(), "打开窗帘".getBytes(StandardCharsets.UTF_8));
        // Counting the hub commands now lets the last check show that the unknown device sent
        // nothing.
        int commands = harness.hub.received().size();
        speech.findViewById(R.id.iv_start_listen).performClick();
        // Three replies: two confirmations and a not-found reply, because no item matches the
        // third phrase.
        waitFor(() -> Files.readAllLines(spoken.toPath()).size() == 3);
        assertEquals(Arrays.asList("好的，已为您执行", "好的，已为您执行", "没有找到对应的设备或情景"), Files.readAllLines(spoken.toPath()));
        assertEquals(commands, harness.hub.received().size());
    }

    // ---------------------------------------------------------------- J5 com.oblatix.hcnet

    @Test
    public void theHcnetStreamClientRunsAgainstTheHikvisionAndStreamStandIns() throws Exception {
        NET_DVR_DEVICEINFO_V30 info = new NET_DVR_DEVICEINFO_V30();
        EZHCNetStreamParam param = new EZHCNetStreamParam();
        param.userId = HCNetManager.getInstance().getSdk().NET_DVR_Login_V30("127.0.0.1", 8000, "admin", "12345", info);
        param.channel = info.byStartChan;
        param.streamType = 1;
        HCNetStreamClient client = new HCNetStreamClient(param);
        // Callbacks may arrive on the stream's own thread, so the list is synchronized.
        List<Integer> types = Collections.synchronizedList(new ArrayList<>());
        assertEquals(0, client.setCallback(new EZStreamCallback() {
            public void onDataCallBack(int type, byte[] data, int length) { types.add(type); }
            public void onMessageCallBack(int msg, int err) { }
        }));
        assertEquals(0, client.startPreview());
        waitFor(() -> types.size() >= 3);
        assertEquals(Arrays.asList(1, 2, 2), types.subList(0, 3));   // header, then stream data
        assertTrue(client.startTransform(0, null, null));
        client.stopTransform();
        assertEquals(0, client.stopPreview());
        // Stopping twice is not a silent success: the second call returns 3.
        assertEquals(3, client.stopPreview());
        types.clear();
        assertEquals(0, client.startVoiceTalk());
        // One 640-byte voice chunk is enough for a type 3 callback to arrive.
        assertEquals(0, client.inputVoiceTalkData(new byte[640], 640, 0));
        waitFor(() -> types.contains(3));
        assertEquals(0, client.stopVoiceTalk());
        types.clear();
        // A start time that is not in the compact form with T and Z is refused with 2; the same
        // call with well-formed times returns 0.
        assertEquals(2, client.startPlayback("2024", "20240101120000", null));
        assertEquals(0, client.startPlayback("20240101T100000Z", "20240101T110000Z", null));
        waitFor(() -> types.contains(100));   // position 100: the end message
        // Playback, like preview, starts with the header and then the data.
        assertEquals(Arrays.asList(1, 2), types.subList(0, 2));
        assertEquals(0, client.stopPlayback());
        assertEquals(0, client.startPreview());
        client.release();   // closes the preview: nothing more arrives
        types.clear();
        // 300 ms with no callbacks shows that release stopped the stream.
        harness.runFor(300);
        assertEquals(0, types.size());
        // an unknown user id: the SDK's error comes back offset by 50000
        param.userId = -1;   // what a failed login gives
        // The three start calls all return the same offset error for the bad user id.
        assertEquals(50000 + HCNetSDK.NOT_LOGGED_IN, client.startPreview());
        assertEquals(50000 + HCNetSDK.NOT_LOGGED_IN, client.startVoiceTalk());
        assertEquals(50000 + HCNetSDK.NOT_LOGGED_IN, client.startPlayback("20240101T100000Z", "20240101T110000Z", null));
    }

    // ---------------------------------------------------------------- helpers

    private VstarcamActivity openCameraScreen() throws Exception {
        // Taps the camera card's status area and waits for the loading indicator to hide; the
        // empty status text means each test starts from a playing stream with no status message.
        card("客厅摄像头").findViewById(R.id.group_card_control_panel_status).performClick();
        VstarcamActivity screen = (VstarcamActivity) harness.runUntil(VstarcamActivity.class, 10000);
        waitFor(() -> screen.findViewById(R.id.pg_vs_loading).getVisibility() == View.GONE);
        assertEquals("", ((TextView) screen.findViewById(R.id.tv_video_status)).getText().toString());
        return screen;
    }

    /**
     * Finds the server's _id of the plug item by its device field; items without a device field
     * are skipped, and a missing plug fails the test.
     */
    private String plugId() {
        for (JsonObject i : HomeRoutes.itemsOfOwner(harness.server, me)) {
            if ("PLUG1".equals(i.has("device") ? i.get("device").getAsString() : null)) {
                return i.get("_id").getAsString();
            }
        }
        throw new AssertionError("no plug");
    }

    /**
     * Returns null once the service has removed its window, which J1 checks after opening the full
     * screen.
     */
    private static View floatingWindow(WindowManager wm) {
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v.findViewById(R.id.iv_suspend_detailed) != null) {
                return v;
            }
        }
        return null;
    }

    /** A finger put down at (x1, y1) and moved to (x2, y2). */
    private static void drag(View v, float x1, float y1, float x2, float y2) {
        // The three events go to the same view in order, timed 0, 100 and 150 ms after the down
        // event on the uptime clock.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x2, y2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    /** A quick swipe from (x1, y1) to (x2, y2). */
    private static void fling(View v, float x1, float y1, float x2, float y2) {
        // 150 px across in 20 ms, about 7500 px/s, through a midpoint; the up comes at the same
        // time as the last move, so the gesture ends as a fast swipe.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x2, y2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    /**
     * Lets a check throw, for example when it reads a file that may be missing or half written.
     */
    private interface Check {
        boolean ok() throws Exception;
    }

    /**
     * Polls until the check passes or 10 s of wall time have gone by. Each round runs the harness
     * for 100 ms to start requested screens and services, then idles the main looper another 100
     * ms for the screen's timers. On timeout, the failure message lists the top screen's texts.
     */
    private void waitFor(Check check) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!check.ok()) {
            assertTrue("timed out; on screen: " + AppHarness.visibleTexts(harness.top()), System.currentTimeMillis() < deadline);
            harness.runFor(100);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));   // the screen's own timers
        }
    }

    private void waitForText(String text) throws Exception {
        waitFor(() -> AppHarness.visibleTexts(harness.top()).contains(text));
    }

    /** The card (a row of the page's grid) that shows this name. */
    private View card(String name) {
        // Walks up from the text view to the view directly below the RecyclerView, which is the
        // whole card.
        View v = find(harness.top().getWindow().getDecorView(), name);
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** The first shown TextView with this text. */
    private static View find(View root, String text) {
        // The search is depth first, so the match returned is the first one in layout order; the
        // test fails when nothing matches.
        List<View> out = new ArrayList<>();
        collect(root, text, out);
        assertTrue("no " + text, !out.isEmpty());
        return out.get(0);
    }

    /**
     * A hidden view skips its whole subtree; the match is on the exact text, not the hint.
     */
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
}
