/*
 * Shows a live camera feed in a GLSurfaceView and lets the user steer and control the camera.
 * Clicks, taps and swipes are turned into calls on a CameraPresenter. The presenter reports back
 * through the CameraContract.CameraView callbacks, which update the icons, preset thumbnails,
 * direction arrows and status text. There are two layouts: a portrait one with the operation group
 * under the video, and a landscape full screen one with a title bar, a bottom menu and a PTZ
 * panel; mIsFullScreen records which is active. Setup runs in three steps: initData connects,
 * initView finds views and attaches the renderer, and initListener routes clicks to onWidgetClick.
 */
package com.talteria.clorisapp.mvp.device.vstarcam.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talteria.clorisapp.data.bean.local.VsResolution;
import com.talteria.clorisapp.data.event.CollapseEvent;
import com.talteria.clorisapp.mvp.device.BaseDeviceActivity;
import com.talteria.clorisapp.mvp.device.vstarcam.contract.CameraContract;
import com.talteria.clorisapp.mvp.device.vstarcam.presenter.CameraPresenter;
import com.talteria.clorisapp.service.BridgeService;
import com.talteria.clorisapp.util.LanguageHelper;
import com.talteria.clorisapp.util.video.VideoRenderer;
import com.talteria.clorisapp.util.common.DensityUtils;
import com.talteria.clorisapp.util.common.ScreenUtil;
import com.talteria.clorisapp.widget.dialog.pop.ResolutionPopwindow;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.zhhjia.android.R;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class VstarcamActivity extends BaseDeviceActivity<CameraPresenter> implements
        GestureDetector.OnGestureListener, View.OnTouchListener,
        CameraContract.CameraView, ResolutionPopwindow.OnDefinitionClickListener {

    private ImageView mIvTopArrow;
    private ImageView mIvRightArrow;
    private ImageView mIvBottomArrow;
    private ImageView mIvLeftArrow;
    private ImageView mIvTakePic;
    private ImageView mIvRecording;
    private ImageView mIvTalkback;
    private ImageView mIvMonitor;
    private ImageView mIvSdStorage;
    private ImageView mIvHorizontalPatrol;
    private ImageView mIvVerticalPatrol;
    private ImageView mIvPresetPatrol;
    private TextView mTvPresetEdit;
    private ImageView mIvPreset01;
    private ImageView mIvPreset02;
    private ImageView mIvPreset03;
    private ImageView mIvPreset04;
    private ImageView mIvPreset05;
    private ImageView mIvPresetDel01;
    private ImageView mIvPresetDel02;
    private ImageView mIvPresetDel03;
    private ImageView mIvPresetDel04;
    private ImageView mIvPresetDel05;
    private ImageView mIvBackFullScreen;
    private ImageView mIvTakePicFullScreen;
    private ImageView mIvRecordingFullScreen;
    private ImageView mIvTalkbackFullScreen;
    private ImageView mIvMonitorFullScreen;
    private ImageView mIvPtzFullScreen;
    private ImageView mIvExistPtzControl;
    private ImageView mIvPreset01FullScreen;
    private ImageView mIvPreset02FullScreen;
    private ImageView mIvPreset03FullScreen;
    private ImageView mIvPreset04FullScreen;
    private ImageView mIvPreset05FullScreen;

    private RelativeLayout mGroupPtzControlFullScreen;
    private TextView mTvPresetPatrol;
    private TextView mTvVerticalPatrol;
    private TextView mTvHorizontalPatrol;
    private FrameLayout mGroupCamera;
    private ProgressBar mProgressBar;
    private TextView mVideoNotice;
    private ImageView mIvEnterFullScreen;
    private LinearLayout mGroupVideoOper;
    private LinearLayout mGroupFullScreenTitle;
    private LinearLayout mGroupFullScreenBottomMenu;
    private TextView mTvFullScreenTitle;
    private TextView mTvChooseMode;
    private GLSurfaceView mSurfaceView;
    private GestureDetector mGestureDetector;
    /**
     * Presenter created and connected in initData; every click, gesture and teardown step goes
     * through this reference.
     */
    private CameraContract.CameraPresenterContract mPresenter;
    /**
     * True while the preset delete badges are shown; in that state, taps on preset slots are
     * ignored so a thumbnail can be deleted without moving the camera.
     */
    private boolean mIsEditPreset;
    /**
     * Delete badges indexed 0 to 4, the same indexes the presenter uses for preset slots and
     * getPresetStates; filled in initOperView.
     */
    private View[] mPresetDelStorages = new View[5];
    /**
     * Set by enterFullScreen and cleared by existFullScreen; decides what a single tap and the
     * back button do.
     */
    private boolean mIsFullScreen;
    /**
     * Resolution chooser opened from the full screen mode label; dismissed whenever the full
     * screen menu hides or the activity is destroyed.
     */
    private ResolutionPopwindow mPopwindow;

    @Override
    protected int provideContainerView() {
        return R.layout.activity_vstarcam;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Broadcasts a CollapseEvent for "all" each time the screen leaves the foreground; the
        // subscribers that react to it live elsewhere.
        EventBus.getDefault().post(CollapseEvent.newInstance("all"));
    }

    @Override
    protected void initData() {
        super.initData();
        // The activity is its own gesture listener, so onTouch feeds surface touches into this
        // detector, which calls back onSingleTapUp and onFling.
        mGestureDetector = new GestureDetector(this, this);
        mPresenter = new CameraPresenter(this, mItem);
        // Starts the camera connection before any view exists; until the presenter reports the
        // video as connected, onWidgetClick ignores clicks.
        mPresenter.connect();
    }

    @Override
    protected void initView() {
        super.initView();
        // Views must be looked up in these three steps before anything below touches them, and
        // initListener depends on them too.
        initCameraView();
        initOperView();
        initFullScreenView();

        mTvFullScreenTitle.setText(LanguageHelper.localize(mItem.getName()));
        // GLSurfaceView accepts setRenderer only once per view, so the renderer is created and
        // attached here and nowhere else.
        VideoRenderer renderer = new VideoRenderer(mSurfaceView);
        mSurfaceView.setRenderer(renderer);
        // Hands the renderer to the presenter, which needs mPresenter to be set already, so
        // initData must have run before this.
        mPresenter.setPresetImage(renderer);
        // 添加touch监听，用于发送上下左右命令
        mSurfaceView.setOnTouchListener(this);
        // onDown returns false, so the touch listener does not consume the down event. Making the
        // view long-clickable lets its own onTouchEvent claim the gesture, so the later move and
        // up events still reach onTouch and the detector can recognise flings and taps.
        mSurfaceView.setLongClickable(true);
    }

    @Override
    protected void initListener() {
        // Both full screen buttons use the same onWidgetClick dispatcher as all other controls; it
        // switches on the view id.
        mIvEnterFullScreen.setOnClickListener(this);
        mIvBackFullScreen.setOnClickListener(this);
        initOperViewsLisenter();
        initFullScreenViewsListener();
    }

    @Override
    protected boolean isBackIconWhite() {
        return false;
    }

    @Override
    protected int getBgResource() {
        return 0;
    }

    @Override
    protected int getStatusColor() {
        return R.color.white;
    }

    @Override
    protected boolean isTitleWhite() {
        return false;
    }

    @Override
    protected boolean isHideHost() {
        return true;
    }

    @Override
    protected CameraPresenter initPresenter() {
        // A second CameraPresenter for the same item is built here for the base class; this class
        // itself drives only the one stored in mPresenter.
        return new CameraPresenter(this, mItem);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the bridge service and shuts down the presenter, then closes the resolution popup
        // if it is still showing.
        freeResource();
        dismissPopwindow();
    }

    @Override
    protected void onWidgetClick(View view) {
        // Every click is dropped until the camera's video is connected. This includes entering
        // full screen, the preset slots and the delete badges.
        if (!mPresenter.isVideoConnected()) {
            return;
        }
        switch (view.getId()) {
            case R.id.iv_enter_full_screen:
                enterFullScreen();
                break;

            case R.id.tv_choose_mode:
                mPopwindow.showPopup(view);
                break;
            case R.id.iv_fullscreen_back:
                existFullScreen();
                break;
            case R.id.tv_horizontal_patrol_fullscreen:
            case R.id.iv_horizontal_patrol:
                mPresenter.toggleTilt();
                break;
            case R.id.tv_vertical_patrol_fullscreen:
            case R.id.iv_vertical_patrol:
                mPresenter.toggleZoom();
                break;
            case R.id.iv_take_pic_fullscreen:
            case R.id.iv_take_pic:
                mPresenter.takeSnapshot();
                break;
            case R.id.iv_recording_fullscreen:
            case R.id.iv_recording:
                mPresenter.toggleRecord();
                break;
            case R.id.iv_ptz_control_fullscreen:
                hideFullScreenMenu();
                mGroupPtzControlFullScreen.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_exist_ptz_control:
                mGroupPtzControlFullScreen.setVisibility(View.GONE);
                break;
            case R.id.iv_monitor_fullscreen:
            case R.id.iv_monitor:
                mPresenter.toggleListening();
                break;
            case R.id.iv_talkback_fullscreen:
            case R.id.iv_talkback:
                mPresenter.toggleTalkback();
                break;

            case R.id.iv_preset_patrol:
            case R.id.tv_preset_patrol_fullscreen:
                mPresenter.togglePresetTour();
                break;
            // Toggles delete badges only for slots whose preset state is true, and flips
            // mIsEditPreset after the loop. For example, with states {true,false,true,false,false}
            // outside edit mode, badges 0 and 2 become visible and edit mode turns on; a second
            // tap hides them again. getPresetStates must have no more than five entries, the size
            // of mPresetDelStorages.
            case R.id.tv_preset_edit:
                for (int i = 0; i < mPresenter.getPresetStates().length; i++) {
                    if (mPresenter.getPresetStates()[i]) {
                        if(mIsEditPreset) {
                            mPresetDelStorages[i].setVisibility(View.GONE);
                        } else {
                            mPresetDelStorages[i].setVisibility(View.VISIBLE);
                        }
                    }
                }
                mIsEditPreset = !mIsEditPreset;
                break;
            case R.id.iv_preset_01_fullscreen:
            case R.id.iv_preset_01:
                // In edit mode a tap on a thumbnail does nothing; the portrait slot and the full
                // screen slot with the same index share this branch.
                if (!mIsEditPreset) {
                    mPresenter.togglePreset(0);
                }
                break;
            case R.id.iv_preset_02_fullscreen:
            case R.id.iv_preset_02:
                if (!mIsEditPreset) {
                    mPresenter.togglePreset(1);
                }
                break;
            case R.id.iv_preset_03_fullscreen:
            case R.id.iv_preset_03:
                if (!mIsEditPreset) {
                    mPresenter.togglePreset(2);
                }
                break;
            case R.id.iv_preset_04_fullscreen:
            case R.id.iv_preset_04:
                if (!mIsEditPreset) {
                    mPresenter.togglePreset(3);
                }
                break;
            case R.id.iv_preset_05_fullscreen:
            case R.id.iv_preset_05:
                if (!mIsEditPreset) {
                    mPresenter.togglePreset(4);
                }
                break;
            case R.id.iv_preset_01_delete:
                // Clears preset 0, puts the empty placeholder back in both the portrait and the
                // full screen slot, and hides only this badge. Edit mode stays on, so the other
                // badges remain usable.
                mPresenter.clearPreset(0);
                mIvPreset01.setImageResource(R.drawable.img_preset_storage);
                mIvPreset01FullScreen.setImageResource(R.drawable.img_add_preset_rectangle);
                mIvPresetDel01.setVisibility(View.GONE);
                break;
            case R.id.iv_preset_02_delete:
                mPresenter.clearPreset(1);
                mIvPreset02.setImageResource(R.drawable.img_preset_storage);
                mIvPreset02FullScreen.setImageResource(R.drawable.img_add_preset_rectangle);
                mIvPresetDel02.setVisibility(View.GONE);
                break;
            case R.id.iv_preset_03_delete:
                mPresenter.clearPreset(2);
                mIvPreset03.setImageResource(R.drawable.img_preset_storage);
                mIvPreset03FullScreen.setImageResource(R.drawable.img_add_preset_rectangle);
                mIvPresetDel03.setVisibility(View.GONE);
                break;
            case R.id.iv_preset_04_delete:
                mPresenter.clearPreset(3);
                mIvPreset04.setImageResource(R.drawable.img_preset_storage);
                mIvPreset04FullScreen.setImageResource(R.drawable.img_add_preset_rectangle);
                mIvPresetDel04.setVisibility(View.GONE);
                break;
            case R.id.iv_preset_05_delete:
                mPresenter.clearPreset(4);
                mIvPreset05.setImageResource(R.drawable.img_preset_storage);
                mIvPreset05FullScreen.setImageResource(R.drawable.img_add_preset_rectangle);
                mIvPresetDel05.setVisibility(View.GONE);
                break;
            default:
        }
    }

    private void existFullScreen() {
        // Steps mirror enterFullScreen in reverse: the flag and menus first, then the window back
        // to portrait and normal flags, then the 210dp video height, the operation group and the
        // arrow margins.
        mIsFullScreen = false;
        hideFullScreenMenu();
        showAppBar();

        ScreenUtil.setPortrait(this);
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // Clears FLAG_FULLSCREEN by masking the attribute flags and writing them back;
        // setAttributes is needed for the change to reach the window.
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                DensityUtils.dp2px(210));
        mGroupCamera.setLayoutParams(layoutParams);
        mGroupVideoOper.setVisibility(View.VISIBLE);
        // The expand button is not made visible here; after leaving full screen it stays hidden
        // until a single tap on the video shows it.
        mPresenter.stopPtzMove(112);
        // Puts the portrait arrows 12dp in from their edges, the smaller inset that fits the 210dp
        // high video area.
        mIvTopArrow.setLayoutParams(getArrowLayoutParams(0, DensityUtils.dp2px(12), 0, 0, Gravity.TOP));
        mIvRightArrow.setLayoutParams(getArrowLayoutParams(0, 0, DensityUtils.dp2px(12), 0, Gravity.RIGHT));
        mIvBottomArrow.setLayoutParams(getArrowLayoutParams(0, 0, 0, DensityUtils.dp2px(12), Gravity.BOTTOM));
        mIvLeftArrow.setLayoutParams(getArrowLayoutParams(DensityUtils.dp2px(12), 0, 0, 0, Gravity.LEFT));
    }

    private void enterFullScreen() {
        // Hides the portrait expand button and operation group, switches to landscape with the
        // fullscreen and no-limits window flags, and lets the camera group fill the parent.
        mIsFullScreen = true;
        mIvEnterFullScreen.setVisibility(View.GONE);
        mGroupVideoOper.setVisibility(View.GONE);
        hideAppBar();
        ScreenUtil.setLandscape(this);
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        mGroupCamera.setLayoutParams(layoutParams);
        showFullScreenMenu();
        // Passes 113 to startPtzMove, the same code that hideFullScreenMenu passes to
        // cancelMessage, so showing and hiding the menu start and cancel the same message.
        mPresenter.startPtzMove(113);
        // Full screen arrows sit further in, 70dp from the top and bottom and 60dp from the sides,
        // so they stay clear of the title bar and bottom menu.
        mIvTopArrow.setLayoutParams(getArrowLayoutParams(0, DensityUtils.dp2px(70), 0, 0, Gravity.TOP));
        mIvRightArrow.setLayoutParams(getArrowLayoutParams(0, 0, DensityUtils.dp2px(60), 0, Gravity.RIGHT));
        mIvBottomArrow.setLayoutParams(getArrowLayoutParams(0, 0, 0, DensityUtils.dp2px(70), Gravity.BOTTOM));
        mIvLeftArrow.setLayoutParams(getArrowLayoutParams(DensityUtils.dp2px(60), 0, 0, 0, Gravity.LEFT));
    }

    /**
     * Builds wrap-content params for an arrow. The gravity argument picks one edge, and the arrow
     * is centred along that edge. For example, Gravity.TOP with a 12dp top margin gives top and
     * centre-horizontal, 12dp below the top. Any other gravity value leaves the params' default
     * gravity.
     */
    private FrameLayout.LayoutParams getArrowLayoutParams(int leftMargin, int topMargin, int rightMargin, int bottomMargin, int gravity) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
        switch (gravity) {
            case Gravity.BOTTOM:
                layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                break;
            case Gravity.TOP:
                layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                break;
            case Gravity.LEFT:
                layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                break;
            case Gravity.RIGHT:
                layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                break;
            default:
        }
        return layoutParams;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // While the full screen PTZ panel is visible, taps neither toggle the menu nor the expand
        // button.
        if (isPtzControlFullScreen()) {
            return false;
        }
        // In full screen a tap toggles the title and bottom menu. In portrait it toggles the
        // expand button: showing it passes 111 to startPtzMove, and hiding it cancels message 111.
        if (mIsFullScreen) {
            if (isFullScreenMenuShowing()) {
                hideFullScreenMenu();
            } else {
                showFullScreenMenu();
            }
        } else {
            if (mIvEnterFullScreen.isShown()) {
                mIvEnterFullScreen.setVisibility(View.GONE);
                mPresenter.cancelMessage(111);
            } else {
                mPresenter.startPtzMove(111);
                mIvEnterFullScreen.setVisibility(View.VISIBLE);
            }
        }
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Works only with the start and end points of the fling; the velocity arguments are not
        // read.
        float x1 = e1.getX();
        float x2 = e2.getX();
        float y1 = e1.getY();
        float y2 = e2.getY();
        float variantX, variantY;
        // Takes the absolute distance on each axis. The larger one decides the direction, and a
        // tie counts as vertical.
        if (x1 > x2) {
            variantX = x1 - x2;
        } else {
            variantX = x2 - x1;
        }
        if (y1 > y2) {
            variantY = y1 - y2;
        } else {
            variantY = y2 - y1;
        }
        // Each swipe sends a move command with its matching stop command and shows the arrow of that direction
        if (variantX > variantY) {
            // A swipe counts only if it covers more than 80 pixels; exactly 80 is ignored. For
            // example, x1=300, x2=150, y1=200, y2=220 gives variantX=150 and variantY=20. That is
            // horizontal with x1>x2, so setPtzSpeed(6, 7) is called and showArrow(6) shows the
            // right arrow.
            if (x1 > x2 && variantX > 80.0F) {
                mPresenter.setPtzSpeed(6, 7);
                showArrow(6);
            } else if (x1 < x2 && variantX > 80.0F) {
                mPresenter.setPtzSpeed(4, 5);
                showArrow(4);
            }
        } else {
            if (y1 > y2 && variantY > 80.0F) {
                mPresenter.setPtzSpeed(2, 3);
                showArrow(2);
            } else if (y1 < y2 && variantY > 80.0F) {
                mPresenter.setPtzSpeed(0, 1);
                showArrow(0);
            }
        }
        return false;
    }

    /**
     * Maps the first code passed to setPtzSpeed to an arrow: 0 top, 2 bottom, 4 left, 6 right;
     * other codes show nothing. The arrows are hidden again only through the hide*Arrow callbacks.
     */
    private void showArrow(int control) {
        switch (control) {
            case 0:
                mIvTopArrow.setVisibility(View.VISIBLE);
                break;
            case 2:
                mIvBottomArrow.setVisibility(View.VISIBLE);
                break;
            case 4:
                mIvLeftArrow.setVisibility(View.VISIBLE);
                break;
            case 6:
                mIvRightArrow.setVisibility(View.VISIBLE);
                break;
            default:
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every touch on the surface goes to the gesture detector, and its result tells the view
        // whether the event was consumed.
        return mGestureDetector.onTouchEvent(event);
    }

    @Override
    public void setVideoNoticeText(String text) {
        // The presenter may call this from any thread. The text is moved onto the main thread, and
        // bindToLifecycle ends the stream with the activity, so no view is touched after it is
        // gone.
        Observable.just(text)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String text) {
                        showNotice(text);
                    }

                    private void showNotice(String text) {
                        // The first status message also ends the loading state by hiding the
                        // progress bar.
                        mProgressBar.setVisibility(View.GONE);
                        mVideoNotice.setText(text);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        showError(throwable);
                    }

                    private void showError(Throwable throwable) {

                    }
                });

    }

    @Override
    public void onTalkStatusChanged(boolean isTalkOn) {
        // Talk, audio and record status each update the portrait icon and the full screen icon
        // together, so switching layouts always shows the current state.
        mIvTalkback.setImageResource(isTalkOn ? R.drawable.img_talk_selected : R.drawable.img_talk_unselected);
        mIvTalkbackFullScreen.setImageResource(isTalkOn ? R.drawable.img_talkback_fullscreen_selected
                : R.drawable.img_talkback_fullscreen_unselected);
    }

    @Override
    public void onAudioStatusChanged(boolean isAudioOn) {
        mIvMonitor.setImageResource(isAudioOn ? R.drawable.img_monitor_selected : R.drawable.img_monitor_unselected);
        mIvMonitorFullScreen.setImageResource(isAudioOn ? R.drawable.img_monitor_fullscreen_selected
                : R.drawable.img_monitor_fullscreen_unselected);
    }

    @Override
    public void showToast(String text) {
        showShortToast(text);
    }

    @Override
    public void showExpandButton() {
        // Shows or hides the same expand button that a single tap toggles in portrait mode.
        mIvEnterFullScreen.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideExpandButton() {
        mIvEnterFullScreen.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back closes the innermost layer first: the PTZ panel, then full screen. Only in plain
        // portrait mode does it fall through to the default behaviour.
        if (isPtzControlFullScreen()) {
            mGroupPtzControlFullScreen.setVisibility(View.GONE);
        } else {
            if (mIsFullScreen) {
                existFullScreen();
            } else {
                super.onBackPressed();
            }
        }
    }

    private void onNavigationDisplayChanged(boolean show) {
        if (show) {
            showFullScreenMenu();
        } else {
            hideFullScreenMenu();
        }
    }

    @Override
    public void hideFullScreenMenu() {
        mGroupFullScreenBottomMenu.setVisibility(View.GONE);
        mGroupFullScreenTitle.setVisibility(View.GONE);
        dismissPopwindow();
        mPresenter.cancelMessage(113);
    }

    @Override
    public void updatePresetBitmap(Bitmap bm, int i) {
        // The same bitmap goes into the portrait slot and the full screen slot for index i; an
        // index outside 0 to 4 changes nothing.
        switch (i) {
            case 0:
                mIvPreset01.setImageBitmap(bm);
                mIvPreset01FullScreen.setImageBitmap(bm);
                break;
            case 1:
                mIvPreset02.setImageBitmap(bm);
                mIvPreset02FullScreen.setImageBitmap(bm);
                break;
            case 2:
                mIvPreset03.setImageBitmap(bm);
                mIvPreset03FullScreen.setImageBitmap(bm);
                break;
            case 3:
                mIvPreset04.setImageBitmap(bm);
                mIvPreset04FullScreen.setImageBitmap(bm);
                break;
            case 4:
                mIvPreset05.setImageBitmap(bm);
                mIvPreset05FullScreen.setImageBitmap(bm);
                break;
            default:
        }

    }

    @Override
    public void onRecordStatusChanged(boolean isRecordOn) {
        mIvRecording.setImageResource(isRecordOn ? R.drawable.img_record_video_selected : R.drawable.img_record_video_unselected);
        mIvRecordingFullScreen.setImageResource(isRecordOn ? R.drawable.img_record_fullscreen_selected
                : R.drawable.img_record_fullscreen_unselected);
    }

    @Override
    public void hideTopArrow() {
        mIvTopArrow.setVisibility(View.GONE);
    }

    @Override
    public void hideRightArrow() {
        mIvRightArrow.setVisibility(View.GONE);
    }

    @Override
    public void hideBottomArrow() {
        mIvBottomArrow.setVisibility(View.GONE);
    }

    @Override
    public void hideLeftArrow() {
        mIvLeftArrow.setVisibility(View.GONE);
    }

    @Override
    public <T> LifecycleTransformer<T> bindToLife() {
        return bindToLifecycle();
    }

    @Override
    public void onDefinitionClick(VsResolution item) {
        // Passes the chosen resolution's mode to the presenter's savePreset and updates the mode
        // label to the chosen name.
        mPresenter.savePreset(item.getMode());
        mTvChooseMode.setText(item.getName());
    }

    private void showFullScreenMenu() {
        mGroupFullScreenBottomMenu.setVisibility(View.VISIBLE);
        mGroupFullScreenTitle.setVisibility(View.VISIBLE);
        mPresenter.startPtzMove(113);
    }

    private boolean isFullScreenMenuShowing() {
        // isShown needs the view and all its ancestors to be visible. Both groups must be shown,
        // so if only one is visible a tap shows both.
        return mGroupFullScreenBottomMenu.isShown() && mGroupFullScreenTitle.isShown();
    }

    private boolean isPtzControlFullScreen() {
        // Tells the tap and back handlers whether the full screen PTZ panel is currently on
        // screen.
        return mGroupPtzControlFullScreen.isShown();
    }

    private void freeResource() {
        // Stops BridgeService and then releases the presenter.
        stopService(new Intent(this, BridgeService.class));
        mPresenter.onDestroy();
    }

    private void dismissPopwindow() {
        // Null check covers the case where views were never set up.
        if (mPopwindow != null && mPopwindow.isShowing()) {
            mPopwindow.dismiss();
        }
    }

    private void initOperView() {
        mIvTopArrow = (ImageView) findViewById(R.id.iv_arrow_top);
        mIvRightArrow = (ImageView) findViewById(R.id.iv_arrow_right);
        mIvBottomArrow = (ImageView) findViewById(R.id.iv_arrow_bottom);
        mIvLeftArrow = (ImageView) findViewById(R.id.iv_arrow_left);

        mIvTakePic = (ImageView) findViewById(R.id.iv_take_pic);
        mIvRecording = (ImageView) findViewById(R.id.iv_recording);
        mIvTalkback = (ImageView) findViewById(R.id.iv_talkback);
        mIvMonitor = (ImageView) findViewById(R.id.iv_monitor);
        mIvSdStorage = (ImageView) findViewById(R.id.iv_sd_storage);
        mIvHorizontalPatrol = (ImageView) findViewById(R.id.iv_horizontal_patrol);
        mIvVerticalPatrol = (ImageView) findViewById(R.id.iv_vertical_patrol);

        mIvPresetPatrol = (ImageView) findViewById(R.id.iv_preset_patrol);
        mTvPresetEdit = (TextView) findViewById(R.id.tv_preset_edit);
        mIvPreset01 = (ImageView) findViewById(R.id.iv_preset_01);
        mIvPreset02 = (ImageView) findViewById(R.id.iv_preset_02);
        mIvPreset03 = (ImageView) findViewById(R.id.iv_preset_03);
        mIvPreset04 = (ImageView) findViewById(R.id.iv_preset_04);
        mIvPreset05 = (ImageView) findViewById(R.id.iv_preset_05);
        mIvPresetDel01 = (ImageView) findViewById(R.id.iv_preset_01_delete);
        mIvPresetDel02 = (ImageView) findViewById(R.id.iv_preset_02_delete);
        mIvPresetDel03 = (ImageView) findViewById(R.id.iv_preset_03_delete);
        mIvPresetDel04 = (ImageView) findViewById(R.id.iv_preset_04_delete);
        mIvPresetDel05 = (ImageView) findViewById(R.id.iv_preset_05_delete);

        // Badges are stored by slot index so the edit toggle in onWidgetClick can address them in
        // a loop.
        mPresetDelStorages[0] = mIvPresetDel01;
        mPresetDelStorages[1] = mIvPresetDel02;
        mPresetDelStorages[2] = mIvPresetDel03;
        mPresetDelStorages[3] = mIvPresetDel04;
        mPresetDelStorages[4] = mIvPresetDel05;
    }

    private void initFullScreenView() {
        mGroupVideoOper = (LinearLayout) findViewById(R.id.group_video_operation);
        mGroupFullScreenTitle = (LinearLayout) findViewById(R.id.group_fullscreen_title);
        mGroupFullScreenBottomMenu = (LinearLayout) findViewById(R.id.group_fullscreen_bottom_menu);
        mIvBackFullScreen = (ImageView) findViewById(R.id.iv_fullscreen_back);
        mTvFullScreenTitle = (TextView) findViewById(R.id.tv_fullscreen_title);
        mTvChooseMode = (TextView) findViewById(R.id.tv_choose_mode);
        mIvTakePicFullScreen = (ImageView) findViewById(R.id.iv_take_pic_fullscreen);
        mIvRecordingFullScreen = (ImageView) findViewById(R.id.iv_recording_fullscreen);
        mIvMonitorFullScreen = (ImageView) findViewById(R.id.iv_monitor_fullscreen);
        mIvTalkbackFullScreen = (ImageView) findViewById(R.id.iv_talkback_fullscreen);
        mIvPtzFullScreen = (ImageView) findViewById(R.id.iv_ptz_control_fullscreen);

        mGroupPtzControlFullScreen = (RelativeLayout) findViewById(R.id.group_ptz_control_fullscreen);
        mIvExistPtzControl = (ImageView) findViewById(R.id.iv_exist_ptz_control);
        mIvPreset01FullScreen = (ImageView) findViewById(R.id.iv_preset_01_fullscreen);
        mIvPreset02FullScreen = (ImageView) findViewById(R.id.iv_preset_02_fullscreen);
        mIvPreset03FullScreen = (ImageView) findViewById(R.id.iv_preset_03_fullscreen);
        mIvPreset04FullScreen = (ImageView) findViewById(R.id.iv_preset_04_fullscreen);
        mIvPreset05FullScreen = (ImageView) findViewById(R.id.iv_preset_05_fullscreen);
        mTvHorizontalPatrol = (TextView) findViewById(R.id.tv_horizontal_patrol_fullscreen);
        mTvVerticalPatrol = (TextView) findViewById(R.id.tv_vertical_patrol_fullscreen);
        mTvPresetPatrol = (TextView) findViewById(R.id.tv_preset_patrol_fullscreen);

        // The popup starts with high definition selected, and the label is set to the same
        // resolution's name so they agree before any choice is made.
        mPopwindow = new ResolutionPopwindow(this, VsResolution.createHighDefinition());
        mPopwindow.setOnDefinitionClickListener(this);
        mTvChooseMode.setText(VsResolution.createHighDefinition().getName());

    }

    private void initCameraView() {
        mGroupCamera = (FrameLayout) findViewById(R.id.group_camera);
        mSurfaceView = (GLSurfaceView) findViewById(R.id.vs_surfaceview);
        mProgressBar = (ProgressBar) findViewById(R.id.pg_vs_loading);
        mVideoNotice = (TextView) findViewById(R.id.tv_video_status);
        mIvEnterFullScreen = (ImageView) findViewById(R.id.iv_enter_full_screen);
    }

    private void initFullScreenViewsListener() {
        mTvChooseMode.setOnClickListener(this);
        mIvTakePicFullScreen.setOnClickListener(this);
        mIvRecordingFullScreen.setOnClickListener(this);
        mIvMonitorFullScreen.setOnClickListener(this);
        mIvTalkbackFullScreen.setOnClickListener(this);
        mIvPtzFullScreen.setOnClickListener(this);

        mIvExistPtzControl.setOnClickListener(this);
        mIvPreset01FullScreen.setOnClickListener(this);
        mIvPreset02FullScreen.setOnClickListener(this);
        mIvPreset03FullScreen.setOnClickListener(this);
        mIvPreset04FullScreen.setOnClickListener(this);
        mIvPreset05FullScreen.setOnClickListener(this);
        mTvHorizontalPatrol.setOnClickListener(this);
        mTvVerticalPatrol.setOnClickListener(this);
        mTvPresetPatrol.setOnClickListener(this);
    }

    private void initOperViewsLisenter() {

        mIvTakePic.setOnClickListener(this);
        mIvRecording.setOnClickListener(this);
        mIvTalkback.setOnClickListener(this);
        mIvMonitor.setOnClickListener(this);
        // Registered like the others, but onWidgetClick has no case for this id, so a click falls
        // to the default branch.
        mIvSdStorage.setOnClickListener(this);
        mIvHorizontalPatrol.setOnClickListener(this);
        mIvVerticalPatrol.setOnClickListener(this);

        mIvPresetPatrol.setOnClickListener(this);
        // Delete badges get the same dispatcher; their clicks are handled in onWidgetClick only
        // once the video is connected.
        mTvPresetEdit.setOnClickListener(this);
        mIvPreset01.setOnClickListener(this);
        mIvPreset02.setOnClickListener(this);
        mIvPreset03.setOnClickListener(this);
        mIvPreset04.setOnClickListener(this);
        mIvPreset05.setOnClickListener(this);
        mIvPresetDel01.setOnClickListener(this);
        mIvPresetDel02.setOnClickListener(this);
        mIvPresetDel03.setOnClickListener(this);
        mIvPresetDel04.setOnClickListener(this);
        mIvPresetDel05.setOnClickListener(this);
    }
}
