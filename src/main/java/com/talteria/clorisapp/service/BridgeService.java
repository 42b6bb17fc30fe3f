/*
 * Receives native camera SDK callbacks and passes them to the listeners registered through the
 * static setters. The service registers itself with NativeCaller in onCreate and unregisters in
 * onDestroy, so callbacks arrive only while it exists. Message notifications go to the
 * IpcamClientInterface, and video and audio frames go to the PlayInterface. Each callback copies
 * the static field into a local first and drops the event when no listener is set.
 */
package com.talteria.clorisapp.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import vstc2.nativecaller.NativeCaller;

/**
 * 摄像头 SDK 的回调桥：onCreate 时把自己交给 NativeCaller，收到的状态、视频帧、音频帧转给当前的播放者
 */
public class BridgeService extends Service implements NativeCaller.Callback {

    /**
     * Static, one listener of each kind: a setter call replaces the previous listener, and passing
     * null detaches it so its events are dropped.
     */
    private static PlayInterface playInterface;
    private static IpcamClientInterface ipcamClientInterface;

    public static void setPlayInterface(PlayInterface pi) {
        playInterface = pi;
    }

    public static void setIpcamClientInterface(IpcamClientInterface ipcInterface) {
        ipcamClientInterface = ipcInterface;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NativeCaller.PPPPSetCallbackContext(this);
    }

    @Override
    public void onDestroy() {
        NativeCaller.PPPPSetCallbackContext(null);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onMessageNotify(String did, int msgType, int param) {
        // Because the null check and the call use the same local copy, a setter call on another
        // thread cannot null it between the two.
        IpcamClientInterface ipc = ipcamClientInterface;
        if (ipc != null) {
            ipc.onMessageNotify(did, msgType, param);
        }
    }

    @Override
    public void onVideoFrame(String did, byte[] yuv, int len, int width, int height) {
        // The device id is not passed on, so the player gets frames without knowing which camera
        // sent them.
        PlayInterface pi = playInterface;
        if (pi != null) {
            // 1 表示 YUV 数据
            pi.onVideoFrame(yuv, 1, len, width, height);
        }
    }

    @Override
    public void onAudioFrame(String did, byte[] pcm, int len) {
        PlayInterface pi = playInterface;
        if (pi != null) {
            pi.onAudioFrame(pcm, len);
        }
    }

    public interface PlayInterface {
        void onVideoFrame(byte[] buf, int isYuv, int len, int width, int height);

        void onAudioFrame(byte[] pcm, int len);

        void onVideoData(byte[] h264, int type, int size);

        void onDeviceParams(String did, int currentAlarmArea, int alarmStatus, int defenceAreaStatus,
                            int alarmRecord, int number, int p6, int p7);
    }

    public interface IpcamClientInterface {
        void onMessageNotify(String did, int type, int param);

        void onSnapshot(String did, byte[] img, int len);

        void onDeviceInfo(String did, String p1, String p2, String p3, String p4, String p5, String p6);

        void onStatusChanged(String did, int status);
    }
}
