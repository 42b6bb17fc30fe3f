package com.oblatix.stream;

import com.hik.CASClient.ST_DEV_INFO;
import com.hikvision.netsdk.NET_DVR_COMPRESSION_INFO_V30;

/**
 * Stand-in for the camera stream library's SDK part (com.oblatix.stream): only the members this app's com.oblatix.hcnet code uses. One stream client: preview, voice talk, playback and stream conversion.
 */
public interface IClient {

    int updateParam(InitParam param);

    int startPreview();

    int stopPreview();

    int setCallback(EZStreamCallback callback);

    String startVoiceTalkV2();

    int startVoiceTalk();

    int stopVoiceTalk();

    int inputVoiceTalkData(byte[] data, int length, int reserved);

    int startPlayback(String startTime, String endTime, String reserved);

    int stopPlayback();

    int setPlaybackRate(int speed);

    int getClientType();

    void release();

    ST_DEV_INFO getDevInfo(boolean isNeedAccess);

    int startDownloadFromCloud(DownloadCloudParam param);

    int stopDownloadFromCloud();

    boolean startTransform(int streamType, byte[] key, SystemTransform.OutputDataCB outputCb);

    void stopTransform();

    void setDataCallback2Java(boolean value);

    void setPlaybackConvert(NET_DVR_COMPRESSION_INFO_V30 info);

    void setPlayPort(int port);

    String getPlayInfo();
}
