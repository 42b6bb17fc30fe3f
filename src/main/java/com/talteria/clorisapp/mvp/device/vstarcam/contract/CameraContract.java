/*
 * Defines the camera screen's presenter and view contracts in two layers. BasePresenterContract
 * and CameraStatusView cover connection, listening, talkback, PTZ speed, preset images and status
 * messages. CameraPresenterContract and CameraView add pan-tilt moves, tilt and zoom toggles,
 * snapshots, recording, preset slots, and the hiding of arrows, menus and the expand button.
 */
package com.talteria.clorisapp.mvp.device.vstarcam.contract;

import android.graphics.Bitmap;

import com.talteria.clorisapp.mvp.device.DevicePresenter;
import com.talteria.clorisapp.mvp.device.DeviceView;
import com.talteria.clorisapp.util.video.VideoRenderer;

public interface CameraContract {
    /**
     * In CameraPresenter, direction doubles as a handler message code, and its arrival hides the
     * matching arrow.
     */
    interface CameraPresenterContract extends BasePresenterContract<CameraView> {
        void startPtzMove(int direction);

        void stopPtzMove(int direction);

        void cancelMessage(int direction);

        void toggleTilt();

        void toggleZoom();

        // 拍照
        void takeSnapshot();

        void togglePreset(int index);

        void togglePresetTour();

        // 录像
        void toggleRecord();

        // 清除预置点
        void clearPreset(int index);

        void savePreset(int index);

        // 当前预置点选中保存状态
        boolean[] getPresetStates();
    }

    interface CameraView extends CameraStatusView {
        /**
         * Shown once video connects and hidden again by a delayed message.
         */
        void hideExpandButton();

        void showExpandButton();

        void hideFullScreenMenu();

        void hideTopArrow();

        void hideBottomArrow();

        void hideLeftArrow();

        void hideRightArrow();

        /**
         * Receives the new recording flag after every toggle.
         */
        void onRecordStatusChanged(boolean recording);

        /**
         * index is the preset slot the picture belongs to.
         */
        void updatePresetBitmap(Bitmap bitmap, int index);
    }

    /**
     * Generic over the view, so this contract can serve camera views other than CameraView.
     */
    interface BasePresenterContract<V extends DeviceView> extends DevicePresenter<V> {
        boolean isVideoConnected();

        void toggleListening();

        void connect();

        void toggleTalkback();

        void onDestroy();

        void setPtzSpeed(int xSpeed, int ySpeed);

        void setPresetImage(VideoRenderer renderer);
    }

    interface CameraStatusView extends DeviceView {
        /**
         * Each flag is true when that channel has just been turned on.
         */
        void onAudioStatusChanged(boolean on);

        void onTalkStatusChanged(boolean on);

        void setVideoNoticeText(String text);

        void showToast(String msg);
    }
}
