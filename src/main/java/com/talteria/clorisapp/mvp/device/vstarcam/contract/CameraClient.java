/*
 * Declares the operations a camera screen calls on one camera: connecting and starting the live
 * stream, pan-tilt moves, and start and stop pairs for talk, listening and recording.
 */
package com.talteria.clorisapp.mvp.device.vstarcam.contract;

/**
 * 一台摄像头的基本操作：连接、取流、云台、巡航、监听、对讲、录像
 */
public interface CameraClient {
    int connect();

    void startLivestream();

    void disconnect();

    void ptzControl(int direction);

    void toggleTilt();

    void toggleZoom();

    void startTalk();

    void stopTalk();

    void startAudio();

    void stopAudio();

    void startRecording();

    void stopRecording();
}
