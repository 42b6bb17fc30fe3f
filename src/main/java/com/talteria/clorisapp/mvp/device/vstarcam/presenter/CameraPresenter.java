/*
 * Drives the camera screen on top of VstarcamPresenter and times UI hiding with a weak handler
 * whose message codes double as actions. When video connects, the presenter posts 112, which shows
 * the expand button and schedules 111 to hide it five seconds later. Arrow codes 0, 2, 4 and 6
 * hide the matching arrow, either at once through stopPtzMove or after five seconds through
 * startPtzMove. Snapshots go through ScreenshotPresenter, preset work goes through
 * PresetController, and recording goes straight to the camera.
 */
package com.talteria.clorisapp.mvp.device.vstarcam.presenter;

import android.graphics.Bitmap;
import android.os.Message;

import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.mvp.presenter2.VstarcamPresenter;
import com.talteria.clorisapp.mvp.device.vstarcam.contract.CameraContract;
import com.talteria.clorisapp.util.HandlerUtils;
import com.talteria.clorisapp.util.common.FileUtil;

public class CameraPresenter extends VstarcamPresenter<CameraContract.CameraView>
        implements CameraContract.CameraPresenterContract, PresetController.PresetCallback,
        ScreenshotPresenter.SaveListener, HandlerUtils.MessageCallback {
    private ScreenshotPresenter connection;
    private PresetController presetController;
    private boolean snapshotting;
    /**
     * Every message sent or scheduled on this handler arrives in handlerMessage.
     */
    private HandlerUtils.WeakHandler handler = new HandlerUtils.WeakHandler(this);
    private boolean recording;

    public CameraPresenter(CameraContract.CameraView view, Item item) {
        super(view, item);
        // One ScreenshotPresenter serves both snapshots and preset pictures, so it is built first
        // and passed to PresetController, which registers its own listener on it.
        connection = new ScreenshotPresenter(getFrameBuffer());
        // 保存拍照监听
        connection.setSaveListener(this);
        // 相机预设控制器
        presetController = new PresetController(this, camera, item.getSerialnumber(), connection);
    }

    @Override
    protected void onVideoConnected() {
        handler.sendEmptyMessage(112);
    }

    @Override
    public void startPtzMove(int direction) {
        // Cancelling first means only the latest call per code counts, so calling again within
        // five seconds restarts the countdown.
        cancelMessage(direction);
        handler.sendEmptyMessageDelayed(direction, 5000);
    }

    @Override
    public void stopPtzMove(int direction) {
        cancelMessage(direction);
        // Unlike startPtzMove, the hide message is sent without delay.
        handler.sendEmptyMessage(direction);
    }

    @Override
    public void cancelMessage(int direction) {
        if (handler.hasMessages(direction)) {
            handler.removeMessages(direction);
        }
    }

    @Override
    public void toggleTilt() {
        camera.toggleTilt();
    }

    @Override
    public void toggleZoom() {
        camera.toggleZoom();
    }

    @Override
    public void takeSnapshot() {
        // Blocks overlapping captures, and the flag clears only in onSaveSuccess or onSaveFailure.
        if (snapshotting) {
            return;
        }
        snapshotting = true;
        connection.captureScreenshot();
    }

    @Override
    public void togglePreset(int index) {
        presetController.togglePreset(index);
    }

    @Override
    public void togglePresetTour() {
        presetController.toggleTour();
    }

    @Override
    public void toggleRecord() {
        // recording is the presenter's own copy of the state; it flips after each camera call and
        // is then sent to the view.
        if (recording) {
            camera.stopRecording();
            recording = false;
            getAttachedView().onRecordStatusChanged(recording);
        } else {
            camera.startRecording();
            recording = true;
            getAttachedView().onRecordStatusChanged(recording);
        }
    }

    @Override
    protected void onStreamSwitched(int resolution) {
        super.onStreamSwitched(resolution);
        // Posts a message whose code equals the resolution one second later; it has an effect only
        // if that value matches a case in handlerMessage.
        handler.sendEmptyMessageDelayed(resolution, 1000);
    }

    @Override
    public void clearPreset(int index) {
        presetController.clearPreset(index);
    }

    @Override
    public void savePreset(int index) {
        presetController.applySetting(index);
    }

    @Override
    public boolean[] getPresetStates() {
        return presetController.getPresetStates();
    }

    @Override
    public void handlerMessage(Message msg) {
        // Example: 112 shows the expand button and schedules 111 five seconds later, and 111 then
        // hides it; any code with no case here is ignored.
        switch (msg.what) {
            case 112:
                getAttachedView().showExpandButton();
                startPtzMove(111);
                break;
            case 111:
                getAttachedView().hideExpandButton();
                break;
            case 0:
                getAttachedView().hideTopArrow();
                break;
            case 2:
                getAttachedView().hideBottomArrow();
                break;
            case 4:
                getAttachedView().hideLeftArrow();
                break;
            case 6:
                getAttachedView().hideRightArrow();
                break;
            case 113:
                getAttachedView().hideFullScreenMenu();
                break;
        }
    }

    @Override
    public void onSaveSuccess() {
        // Reports the snapshot directory and then allows the next capture.
        getAttachedView().showToast(String.format("拍照成功,保存在%s下", FileUtil.getDirectory("/vstc/screenshot/")));
        snapshotting = false;
    }

    @Override
    public void onSaveFailure() {
        getAttachedView().showToast("拍照失败");
        snapshotting = false;
    }

    @Override
    public void onPresetBitmap(Bitmap bitmap, int index) {
        getAttachedView().updatePresetBitmap(bitmap, index);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending message and callback, so no delayed hide reaches the
        // view after teardown.
        handler.removeCallbacksAndMessages(null);
    }
}
