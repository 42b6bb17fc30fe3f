/*
 * Shows a live camera preview in a floating overlay window that a started service owns. A start
 * intent carries an Item in a bundle; the service checks that bundle on the main thread, connects
 * a VstarcamPresenter, and adds a 16:9 window at the top left below a 64dp offset. Dragging the
 * video moves the window, and dragging the scale button resizes it between two fifths of the
 * screen width and the full width. The close button stops the service, and the detail button stops
 * it and opens the full camera activity with the same bundle. onDestroy releases the presenter and
 * removes the window, and cameraActive reflects whether an instance has been started.
 */
package com.talteria.clorisapp.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.trello.rxlifecycle.LifecycleTransformer;
import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.data.event.SuspendCameraEvent;
import com.talteria.clorisapp.mvp.presenter2.VstarcamPresenter;
import com.talteria.clorisapp.mvp.device.vstarcam.contract.CameraContract;
import com.talteria.clorisapp.mvp.device.vstarcam.view.VstarcamActivity;
import com.talteria.clorisapp.util.common.DensityUtils;
import com.talteria.clorisapp.util.common.ScreenUtil;
import com.talteria.clorisapp.util.common.ToastUtil;
import com.talteria.clorisapp.util.video.VideoRenderer;
import com.zhhjia.android.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;

public class SuspendCameraService extends Service implements CameraContract.CameraStatusView {

    /**
     * Set true only when a start arrives with a non-null intent, and set false in onDestroy.
     */
    public static boolean cameraActive = false;
    private WindowManager windowManager;
    /**
     * 最小宽度
     */
    private int minWidth;
    /**
     * Upper limit for resizing, the full screen width in pixels.
     */
    private int maxWidth;
    private int windowWidth;
    private int windowHeight;
    /**
     * Initial top offset of the window, so it opens 64dp below the top edge.
     */
    private int windowY;
    private ImageView closeButton;
    private ImageView scaleButton;
    private ImageView detailButton;
    private TextView statusText;
    private GLSurfaceView surfaceView;
    private View windowView;
    /**
     * One shared params object that both touch listeners change in place before each
     * updateViewLayout call.
     */
    WindowManager.LayoutParams windowParams;
    private VstarcamPresenter player;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Integer division runs first, so a 1080-pixel screen gives 1080 / 5 = 216, then 216 * 2 =
        // 432.
        minWidth = ScreenUtil.getScreenWidth() / 5 * 2;
        maxWidth = ScreenUtil.getScreenWidth();
        windowWidth = minWidth;
        // Integer division truncates again: 432 / 16 = 27, then 27 * 9 = 243.
        windowHeight = windowWidth / 16 * 9;
        windowY = DensityUtils.dp2px(64.0F);
        // The class has a @Subscribe method, so it can be registered; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // A null intent, such as when the system restarts the service, builds no window and leaves
        // cameraActive as it was.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        } else {
            cameraActive = true;
        }
        // Observable.empty completes at once, and observeOn posts that completion to the main
        // thread, so all the view work below runs there.
        Observable.empty().observeOn(AndroidSchedulers.mainThread())
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        // The intent must carry a bundle under "param" holding a Parcelable Item
                        // under "data".
                        Bundle bundleExtra = intent.getBundleExtra("param");
                        Item item = bundleExtra.getParcelable("data");
                        // 1.加载窗体布局
                        windowView = LayoutInflater.from(SuspendCameraService.this).inflate(R.layout.window_suspend_camera, null, false);
                        surfaceView = (GLSurfaceView) windowView.findViewById(R.id.window_suspend_surface_view);
                        closeButton = (ImageView) windowView.findViewById(R.id.iv_suspend_close);
                        scaleButton = (ImageView) windowView.findViewById(R.id.iv_suspend_scale);
                        statusText = (TextView) windowView.findViewById(R.id.tv_suspend_video_status);
                        detailButton = (ImageView) windowView.findViewById(R.id.iv_suspend_detailed);
                        closeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Stopping the service runs onDestroy, which removes the window.
                                SuspendCameraService.this.stopSelf();
                            }
                        });
                        detailButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 更新视图属性
                                if (windowView.isShown()) {
                                    windowView.setVisibility(View.GONE);
                                } else {
                                    windowView.setVisibility(View.VISIBLE);
                                }
                                // 关闭服务
                                stopSelf();
                                // 启动前台界面
                                Intent intent = new Intent(SuspendCameraService.this, VstarcamActivity.class);
                                // The same bundle is forwarded, so the activity receives the same
                                // Item this window was built from.
                                intent.putExtra("param", bundleExtra);
                                // Starting an activity from a Service needs
                                // FLAG_ACTIVITY_NEW_TASK.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        });

                        // 2.设置传入的参数
                        // 检测监控通信参数
                        boolean cameraParamNotAvailable = item == null || TextUtils.isEmpty(item.getPassword())
                                || TextUtils.isEmpty(item.getSerialnumber()) || TextUtils.isEmpty(item.getUser());
                        // A null Item, or an empty password, serial number or user, stops the
                        // service before the presenter or window manager exists, so onDestroy only
                        // clears the view fields.
                        if (cameraParamNotAvailable) {
                            stopSelf();
                            ToastUtil.show(R.string.toast_camera_param_error);
                            return;
                        }
                        // The service passes itself as the status view, so the presenter's status
                        // text arrives through setVideoNoticeText.
                        player = new VstarcamPresenter<>(SuspendCameraService.this, item);
                        player.connect();
                        // 3.设置窗体属性
                        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                        // The overlay types need the overlay permission; from Android 8 an app
                        // may only use TYPE_APPLICATION_OVERLAY. FLAG_NOT_FOCUSABLE leaves key
                        // input with whatever is behind the window.
                        windowParams = new WindowManager.LayoutParams(windowWidth, windowHeight,
                                android.os.Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                                        : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                                PixelFormat.TRANSLUCENT);
                        // Anchoring at top left makes x and y plain pixel offsets from the
                        // screen's corner, which the drag arithmetic below relies on.
                        windowParams.gravity = Gravity.LEFT | Gravity.TOP;
                        windowParams.x = 0;
                        windowParams.y = windowY;

                        // One renderer is handed to both the presenter and the surface.
                        VideoRenderer renderer = new VideoRenderer(surfaceView);
                        player.setPresetImage(renderer);
                        surfaceView.setRenderer(renderer);
                        // A translucent surface format matches the translucent window format.
                        surfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
                        scaleButton.setOnTouchListener(new View.OnTouchListener() {
                            // Raw x of the last move that was applied to the size, not of every
                            // move event.
                            private float lastX;

                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                switch (event.getAction()) {
                                    case MotionEvent.ACTION_DOWN:
                                        lastX = event.getRawX();
                                        // The controls are hidden and the background cleared
                                        // during a resize, then restored on ACTION_UP.
                                        hideControls();
                                        return true;
                                    case MotionEvent.ACTION_MOVE:
                                        float offsetX = event.getRawX() - lastX;
                                        // TODO:阈值是否需要根据不同设备做处理
                                        if (Math.abs(offsetX) < 20) {
                                            return true;
                                        }
                                        // For example, with a width of 432 and a max of 1080, an
                                        // offset of 700 clamps to 1080, giving a height of 1080 /
                                        // 16 * 9 = 603. An offset of -50 clamps back to 432.
                                        if (windowWidth + offsetX > maxWidth) {
                                            windowWidth = maxWidth;
                                        } else if (windowWidth + offsetX < minWidth) {
                                            windowWidth = minWidth;
                                        } else {
                                            // The compound assignment truncates the float sum, so
                                            // 432 + 30.7 becomes 462.
                                            windowWidth += offsetX;
                                        }
                                        windowHeight = windowWidth / 16 * 9;
                                        lastX = event.getRawX();
                                        // 更新窗口属性
                                        windowParams.width = windowWidth;
                                        windowParams.height = windowHeight;
                                        // Only the size changes; x and y stay fixed, so the window
                                        // grows right and down from its top-left corner.
                                        windowManager.updateViewLayout(windowView, windowParams);
                                        return true;
                                    case MotionEvent.ACTION_UP:
                                        showControls();
                                        return true;
                                }
                                return false;
                            }
                        });

                        surfaceView.setOnTouchListener(new View.OnTouchListener() {
                            private int startX;
                            private int startY;
                            private float downRawX;
                            private float downRawY;

                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                switch (event.getAction()) {
                                    case MotionEvent.ACTION_DOWN:
                                        // The window position and pointer are recorded at
                                        // touch-down, and each move is measured from there rather
                                        // than step by step.
                                        startX = windowParams.x;
                                        startY = windowParams.y;
                                        downRawX = event.getRawX();
                                        downRawY = event.getRawY();
                                        return true;
                                    case MotionEvent.ACTION_MOVE:
                                        // Raw coordinates are screen-relative, so moving the
                                        // window under the finger does not skew them; for example,
                                        // a start x of 0, a down rawX of 100 and a current rawX of
                                        // 250 give x = 150.
                                        windowParams.x = startX + (int) (event.getRawX() - downRawX);
                                        windowParams.y = startY + (int) (event.getRawY() - downRawY);
                                        windowManager.updateViewLayout(windowView, windowParams);
                                        return true;
                                    case MotionEvent.ACTION_UP:
                                        return true;
                                }
                                return false;
                            }
                        });

                        // 4.显示窗口
                        windowManager.addView(windowView, windowParams);
                        windowView.setLayoutParams(windowParams);
                    }
                })
                .subscribe();
        // The window is built later on the main thread; this returns the default Service start
        // result.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The presenter is null when validation failed or no start intent was ever handled.
        if (player != null) {
            player.onDestroy();
        }
        // A null window manager means the window was never added, so the views only need to be
        // dropped.
        if (windowManager == null) {
            surfaceView = null;
            windowView = null;
        } else if (surfaceView != null && windowView != null) {
            ((ViewGroup) windowView).removeView(surfaceView);
            windowManager.removeView(windowView);
        }
        cameraActive = false;
    }

    /**
     * Events of this type are received and ignored.
     */
    @Subscribe
    public void onEventMainThread(SuspendCameraEvent event) {
    }

    private void hideControls() {
        // A transparent background during a resize leaves only the video visible.
        windowView.setBackgroundColor(Color.TRANSPARENT);
        closeButton.setVisibility(View.INVISIBLE);
        scaleButton.setVisibility(View.INVISIBLE);
        detailButton.setVisibility(View.INVISIBLE);
    }

    private void showControls() {
        // White is the background shown while the controls are visible.
        windowView.setBackgroundColor(Color.WHITE);
        closeButton.setVisibility(View.VISIBLE);
        scaleButton.setVisibility(View.VISIBLE);
        detailButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void showToast(String msg) {
    }

    @Override
    public <T> LifecycleTransformer<T> bindToLife() {
        return null;
    }

    @Override
    public void setVideoNoticeText(final String text) {
        // Posts the update to the main thread, because the TextView may only be changed there.
        Observable.empty().observeOn(AndroidSchedulers.mainThread())
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        statusText.setText(text);
                    }
                })
                .subscribe();
    }

    @Override
    public void onAudioStatusChanged(boolean recording) {

    }

    @Override
    public void onTalkStatusChanged(boolean listening) {

    }
}
