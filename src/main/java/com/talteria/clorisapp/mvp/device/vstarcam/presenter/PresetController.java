/*
 * Manages five preset slots for one camera. setCommands and clearCommands hold each slot's camera
 * codes, and presetSaved records which slots have a stored picture. On construction the controller
 * becomes the screenshot listener and asks for each slot's picture, so the load and save callbacks
 * fill presetSaved and pass pictures to PresetCallback. A tour walks the slots in order: it sends
 * each saved slot's clear-list code and waits one second, using handler message 1, before the next
 * step.
 */
package com.talteria.clorisapp.mvp.device.vstarcam.presenter;

import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;

import com.talteria.clorisapp.mvp.device.vstarcam.contract.CameraControl;
import com.talteria.clorisapp.util.HandlerUtils;

public class PresetController implements ScreenshotPresenter.ScreenshotListener, HandlerUtils.MessageCallback {

    private String presetPrefix; // 预置点前缀
    private PresetCallback callback;
    private CameraControl control;
    private HandlerUtils.WeakHandler handler;
    private ScreenshotPresenter connection;
    private int currentIndex;
    private boolean presetRunning;
    /**
     * Indexed by slot 0 to 4, matching the two command arrays; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    private boolean[] presetSaved = new boolean[5];
    private int readCount;
    /**
     * Slot i stores with setCommands[i], and the same code also names the slot's picture;
     * clearCommands[i] is what togglePreset and the tour send for a saved slot.
     */
    private int[] setCommands = {30, 32, 34, 36, 38};
    private int[] clearCommands = {31, 33, 35, 37, 39};

    public PresetController(PresetCallback presetCallback, CameraControl cameraControl, String prefix,
                            ScreenshotPresenter conn) {
        presetPrefix = prefix;
        callback = presetCallback;
        control = cameraControl;
        connection = conn;
        handler = new HandlerUtils.WeakHandler(this);
        // Registered before initPresets, so the load callbacks reach this object.
        connection.setListener(this);
        initPresets();
    }

    // 巡逻/停止巡逻
    public void toggleTour() {
        // Starting resumes from currentIndex, which is 0 initially and after every stopTour.
        if (presetRunning) {
            stopTour();
        } else {
            presetRunning = true;
            runTourStep();
        }
    }

    public void togglePreset(int index) {
        // A saved slot sends its clearCommands entry through ptzStop. An unsaved slot captures a
        // picture under its key and sends its setCommands entry through ptzStart, and it only
        // becomes saved when onPresetSaved gets a non-null bitmap.
        if (presetSaved[index]) {
            control.ptzStop(clearCommands[index]);
        } else {
            connection.captureToPreset(presetKey(setCommands[index]), index);
            control.ptzStart(setCommands[index]);
        }
    }

    public void applySetting(int index) {
        // Passes the slot index unchanged as the parameter address.
        control.setCameraParam(index);
    }

    // 清除当前预置点
    public void clearPreset(int index) {
        // Only the stored picture is deleted and the flag cleared; no camera command is sent.
        connection.deletePreset(presetKey(setCommands[index]));
        presetSaved[index] = false;
    }

    // 当前预置状态
    public boolean[] getPresetStates() {
        // Returns the internal array itself, so callers see later changes and can alter the slot
        // flags.
        return presetSaved;
    }

    @Override
    public void onPresetSaved(Bitmap bitmap, int index) {
        // A null bitmap leaves the slot unsaved and the callback unnotified.
        if (bitmap != null) {
            presetSaved[index] = true;
            callback.onPresetBitmap(bitmap, index);
        }
    }

    @Override
    public void onPresetLoaded(Bitmap bitmap, int index) {
        if (callback != null && bitmap != null) {
            presetSaved[index] = true;
            callback.onPresetBitmap(bitmap, index);
        }
        // Counts every load callback, including the ones without a picture.
        readCount++;
        Log.d("VsPresetController", "mReadCount:" + readCount);
    }

    /**
     * A failed capture or load leaves presetSaved unchanged.
     */
    @Override
    public void onFailure() {
    }

    @Override
    public void handlerMessage(Message msg) {
        // 多个预置点在巡航过程中停留1s
        runTourStep();
    }

    /*
    * 读取各预置点保存的图片，和presetSaved一一映射
    * */
    private void initPresets() {
        for (int i = 0; i < 5; i++) {
            connection.loadPreset(presetKey(setCommands[i]), i);
        }
    }

    /**
     * Takes a set command, not a slot; for example, prefix "ABC" with slot 2 uses setCommands[2] =
     * 34 and gives "ABC_34".
     */
    private String presetKey(int index) {
        return String.format("%s_%s", presetPrefix, index);
    }

    private void stopTour() {
        // Dropping the pending step message means no step runs after the tour stops.
        if (handler.hasMessages(1)) {
            handler.removeMessages(1);
        }
        presetRunning = false;
        currentIndex = 0;
    }

    private void runTourStep() {
        // Example with slots 0 and 2 saved: the first step sends slot 0's code, schedules message
        // 1 and moves to index 1. One second later slot 1 is unsaved, so the step moves to 2 and
        // recurses, sending slot 2's code and scheduling again. The step after that passes 3 and 4
        // and stops at 5. If slot 4 is saved, its scheduled message is removed in the same call by
        // stopTour.
        boolean showPreset = presetSaved[currentIndex];
        if (showPreset) {
            control.ptzStop(clearCommands[currentIndex]);
            handler.sendEmptyMessageDelayed(1, 1000L);
        }
        // 切换到下一个预置点
        currentIndex++;
        // 切换完毕
        if (currentIndex == 5) {
            Log.d("VsPresetController", "预置位巡逻结束");
            stopTour();
            return;
        }
        // 当前位置无预置点时直接处理下一个
        if (!showPreset) {
            // Recursion depth stays at most five, because currentIndex rises on every call.
            runTourStep();
        }
    }

    public interface PresetCallback {
        void onPresetBitmap(Bitmap bitmap, int index);
    }
}
