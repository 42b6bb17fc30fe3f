package com.hikvision.netsdk;

/**
 * Stand-in for the Hikvision HCNetSDK (LAN camera/DVR SDK): only the members this app calls. The
 * app never logs in to a device, and there is none here: initialising works, every call that needs
 * a logged-in device fails (-1 or false) and GetLastError reports NOT_LOGGED_IN.
 */
public class HCNetSDK {

    /**
     * 替身自定的错误码：没有登录的设备
     */
    public static final int NOT_LOGGED_IN = 1;

    private static final HCNetSDK INSTANCE = new HCNetSDK();

    private volatile int lastError;

    public static HCNetSDK getInstance() {
        return INSTANCE;
    }

    public boolean NET_DVR_Init() {
        lastError = 0;
        return true;
    }

    public boolean NET_DVR_SetExceptionCallBack(ExceptionCallBack callBack) {
        return true;
    }

    public boolean NET_DVR_SetConnectTime(int timeoutMs) {
        return true;
    }

    public int NET_DVR_GetLastError() {
        return lastError;
    }

    private int noDevice() {
        lastError = NOT_LOGGED_IN;
        return -1;
    }

    public int NET_DVR_RealPlay_V30(int userId, NET_DVR_CLIENTINFO clientInfo, RealPlayCallBack callBack, boolean blocked) {
        return noDevice();
    }

    public boolean NET_DVR_StopRealPlay(int realHandle) {
        noDevice();
        return false;
    }

    public int NET_DVR_StartVoiceCom_MR_V30(int userId, int voiceChannel, VoiceDataCallBack callBack) {
        return noDevice();
    }

    public boolean NET_DVR_StopVoiceCom(int voiceComHandle) {
        noDevice();
        return false;
    }

    public boolean NET_DVR_VoiceComSendData(int voiceComHandle, byte[] data, int dataLength) {
        noDevice();
        return false;
    }

    public int NET_DVR_PlayBackByTime(int userId, int channel, NET_DVR_TIME start, NET_DVR_TIME end) {
        return noDevice();
    }

    public boolean NET_DVR_SetPlayDataCallBack(int playHandle, PlaybackCallBack callBack) {
        noDevice();
        return false;
    }

    public boolean NET_DVR_StopPlayBack(int playHandle) {
        noDevice();
        return false;
    }

    public boolean NET_DVR_PlayBackControl_V50(int playHandle, int controlCode, NET_DVR_COMPRESSION_INFO_V30 in, Object out) {
        noDevice();
        return false;
    }

    public boolean NET_DVR_PlayBackControl_V40(int playHandle, int controlCode, byte[] in, int inLength, Object out) {
        noDevice();
        return false;
    }

    public int NET_DVR_GetPlayBackPos(int playHandle) {
        return noDevice();
    }
}
