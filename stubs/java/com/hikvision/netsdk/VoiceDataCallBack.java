package com.hikvision.netsdk;

/**
 * Stand-in for the Hikvision HCNetSDK (LAN camera/DVR SDK): only the members this app calls.
 */
public interface VoiceDataCallBack {

    void fVoiceDataCallBack(int voiceComHandle, byte[] data, int dataLength, int audioFlag);
}
