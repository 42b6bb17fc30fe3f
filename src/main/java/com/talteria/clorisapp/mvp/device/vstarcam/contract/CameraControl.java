/*
 * Adds talk audio upload, PTZ start and stop, and a camera parameter call to CameraClient;
 * CameraSession implements it over native calls.
 */
package com.talteria.clorisapp.mvp.device.vstarcam.contract;

public interface CameraControl extends CameraClient {
    void sendTalkAudio(byte[] audioData, int length);

    void ptzStart(int direction);

    void ptzStop(int direction);

    void setCameraParam(int address);
}
