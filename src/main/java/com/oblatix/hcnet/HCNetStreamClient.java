/*
 * Adapts the HCNet SDK to the IClient interface for live preview, two-way voice and time-range
 * playback. Stream data goes to an EZStreamCallback, and video packets can also be piped through a
 * SystemTransform converter. A single playHandle, -1 when idle, is shared by all three modes:
 * starting a session overwrites the handle of any earlier one, and release() infers which mode to
 * stop. Preview and playback sessions are registered in the static clientsByKey map, so
 * HCNetExceptionHandler can route SDK exceptions back here. startTransform works only after a
 * stream has delivered its header.
 */
package com.oblatix.hcnet;

import com.oblatix.stream.DownloadCloudParam;
import com.oblatix.stream.EZStreamCallback;
import com.oblatix.stream.IClient;
import com.oblatix.stream.InitParam;
import com.oblatix.stream.LogUtil;
import com.oblatix.stream.SystemTransform;
import com.hik.CASClient.ST_DEV_INFO;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_CLIENTINFO;
import com.hikvision.netsdk.NET_DVR_COMPRESSION_INFO_V30;
import com.hikvision.netsdk.NET_DVR_TIME;
import com.hikvision.netsdk.PlaybackCallBack;
import com.hikvision.netsdk.RealPlayCallBack;
import com.hikvision.netsdk.VoiceDataCallBack;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HCNetStreamClient implements IClient{

    EZHCNetStreamParam param = null;
    EZStreamCallback callback = null;
    /**
     * Each client calls HCNetManager.getInstance(), which re-runs SDK init and callback
     * registration.
     */
    HCNetManager sdkManager = HCNetManager.getInstance();
    HCNetSDK sdk = sdkManager.getSdk();

    int playHandle = -1;
    private boolean playbackRunning = false;
    private Thread positionThread = null;

    /**
     * Set from the most recent type 1 (header) packet of preview or playback. startTransform uses
     * it to build the converter.
     */
    byte[] sysHeader = null;
    byte[] convertHeader = null;
    int convertHeaderLength = 0;

    private long transformHandle = 0;

    private NET_DVR_COMPRESSION_INFO_V30 playbackCompression = null;

    volatile boolean transforming = false;
    /**
     * stopTransform waits on this lock, and transformOutputCb notifies it when the converter
     * reports endFlag 1.
     */
    Object outputLock = new Object();
    SystemTransform.OutputDataCB outputCallback = null;

    /**
     * Runs for every converter output. Type 1 output is also copied into convertHeader before
     * being forwarded. The final endFlag 1 wakes any stopTransform that is waiting on outputLock.
     */
    SystemTransform.OutputDataCB transformOutputCb = new SystemTransform.OutputDataCB() {
        @Override
        public void onOutputData(byte[] outputData, int dataLength, int type, int endFlag) {
            // type 1 carries the converted stream header
            if (type == 1) {
                convertHeader = new byte[dataLength];
                System.arraycopy(outputData, 0, convertHeader, 0, dataLength);
                convertHeaderLength = dataLength;
            }

            if (null != outputCallback) {
                outputCallback.onOutputData(outputData, dataLength, type, endFlag);
            }

            if (endFlag == 1) {
                synchronized (outputLock) {
                    outputLock.notify();
                }
            }
        }
    };

    public HCNetStreamClient(EZHCNetStreamParam param){
        this.param = param;

        if(this.param == null){
            throw new RuntimeException("EZHCNetStreamParam cannot be null");
        }
    }

    @Override
    public int updateParam(InitParam param) {
        // Returns 3 without using the argument.
        return 3;
    }

    @Override
    public int startPreview() {
        // Callback
        RealPlayCallBack realPlayCallBack = new RealPlayCallBack() {
            @Override
            public void fRealDataCallBack(int i, int dataType, byte[] data, int dataLength) {
                if (callback == null) {
                    return;
                }

                int ezopenDataType = -1;
                if (dataType == 1) {
                    ezopenDataType = 1;
                    sysHeader = new byte[dataLength];
                    System.arraycopy(data, 0, sysHeader, 0, dataLength);
                } else if(dataType == 2){
                    ezopenDataType = 2;
                    feedTransform(data,dataLength);
                } else if (dataType == 3) {
                    ezopenDataType = 3;
                }

                if(ezopenDataType != -1){
                    callback.onDataCallBack(ezopenDataType,data,dataLength);
                }
            }
        };

        NET_DVR_CLIENTINFO struClientInfo = new NET_DVR_CLIENTINFO();
        struClientInfo.lChannel = param.channel;
        // streamType 1 selects link mode 0. Every other value selects Integer.MIN_VALUE, which has
        // only the top bit set.
        if (param.streamType == 1) {
            struClientInfo.lLinkMode = 0;
        } else {
            struClientInfo.lLinkMode = Integer.MIN_VALUE;
        }

        playHandle = sdk.NET_DVR_RealPlay_V30(param.userId, struClientInfo, realPlayCallBack, true);

        int errorCode = 0;
        if (playHandle == -1) {
            errorCode = sdkManager.toErrorCode(sdk.NET_DVR_GetLastError());
        } else {
            // Registration under "userId-handle" lets HCNetExceptionHandler find this client.
            // stopPreview and release look up the same key.
            clientsByKey.put(param.userId + "-" + playHandle, this);
        }
        return errorCode;
    }

    @Override
    public int stopPreview() {
        int ret = 0;
        if (playHandle != -1) {
            boolean result = sdk.NET_DVR_StopRealPlay(playHandle);
            ret = result ? 0 : sdkManager.toErrorCode(sdk.NET_DVR_GetLastError());
            clientsByKey.remove(param.userId + "-" + playHandle);
            playHandle = -1;
        } else {
            // 没有预览句柄
            ret = 3;
        }
        return ret;
    }

    @Override
    public int setCallback(EZStreamCallback callback) {
        this.callback = callback;
        return 0;
    }

    @Override
    public String startVoiceTalkV2() {
        return null;
    }

    @Override
    public int startVoiceTalk() {
        // Callback
        VoiceDataCallBack voiceDataCallBack = new VoiceDataCallBack() {
            @Override
            public void fVoiceDataCallBack(int iVoiceComHandle, byte[] data, int iDataLen, int imic) {

                if (callback == null) {
                    return;
                }

                callback.onDataCallBack(3, data, iDataLen);
            }
        };

        // Voice talk is never put into clientsByKey. release() relies on this to tell it apart
        // from preview.
        playHandle = sdk.NET_DVR_StartVoiceCom_MR_V30(param.userId, param.voiceChannel, voiceDataCallBack);

        int errorCode = 0;
        if (playHandle == -1) {
            errorCode = sdkManager.toErrorCode(sdk.NET_DVR_GetLastError());
        }

        return errorCode;
    }

    @Override
    public int stopVoiceTalk() {
        if (playHandle == -1) {
            // 没有预览句柄
            return 3;
        }

        boolean result = sdk.NET_DVR_StopVoiceCom(playHandle);
        int ret = result ? 0 : sdkManager.toErrorCode(sdk.NET_DVR_GetLastError());
        playHandle = -1;
        return ret;
    }

    @Override
    public int inputVoiceTalkData(byte[] data, int length, int reserved) {
        if (playHandle == -1) {
            // 没有预览句柄
            return 3;
        }

        boolean isSucc = sdk.NET_DVR_VoiceComSendData(playHandle, data, length);

        int ret = isSucc ? 0 : sdkManager.toErrorCode(sdk.NET_DVR_GetLastError());
        return ret;
    }

    @Override
    public int startPlayback(String startTime, String endTime, String reserved) {
        // Both times need at least 14 characters, the length of yyyyMMddHHmmss. Shorter or null
        // strings return 2 before any SDK call.
        if (startTime == null || startTime.length() < 14) {
            return 2;
        }
        if (endTime == null || endTime.length() < 14) {
            return 2;
        }

        // Callback
        PlaybackCallBack playCallBack = new PlaybackCallBack() {
            @Override
            public void fPlayDataCallBack(int i, int dataType, byte[] data, int dataLength) {
                if (callback == null) {
                    return;
                }

                int ezopenDataType = -1;
                if (dataType == 1) {
                    ezopenDataType = 1;
                    sysHeader = new byte[dataLength];
                    System.arraycopy(data, 0, sysHeader, 0, dataLength);
                } else if (dataType == 2) {
                    ezopenDataType = 2;
                    feedTransform(data,dataLength);
                } else if (dataType == 3) {
                    ezopenDataType = 3;
                }

                if (ezopenDataType != -1) {
                    callback.onDataCallBack(ezopenDataType, data, dataLength);
                }
            }
        };

        NET_DVR_TIME start = new NET_DVR_TIME();
        NET_DVR_TIME end = new NET_DVR_TIME();
        int errorCode = 0;
        // Each getInstance() call here re-runs SDK init. The second conversion runs only if the
        // first succeeds.
        boolean isSucc = HCNetManager.getInstance().toNetTime(startTime, start) && HCNetManager.getInstance().toNetTime(endTime, end);

        if (isSucc) {
            // Setup then runs open, data callback, optional compression control and start control.
            // Any failure after the open stops playback and resets playHandle to -1, so no
            // half-started session keeps the handle.
            playHandle = sdk.NET_DVR_PlayBackByTime(param.userId, param.channel, start, end);
            if (playHandle == -1) {
                errorCode = sdkManager.toErrorCode(sdk.NET_DVR_GetLastError());
                return errorCode;
            } else {
                isSucc = sdk.NET_DVR_SetPlayDataCallBack(playHandle, playCallBack);
                if (!isSucc) {
                    errorCode = sdkManager.toErrorCode(sdk.NET_DVR_GetLastError());

                    sdk.NET_DVR_StopPlayBack(playHandle);
                    playHandle = -1;
                    return errorCode;
                }
                // Compression set through setPlaybackConvert is applied only here, so it takes
                // effect at the next startPlayback.
                if (playbackCompression != null) {
                    isSucc = HCNetSDK.getInstance().NET_DVR_PlayBackControl_V50(playHandle, 33, playbackCompression, null);
                    if (!isSucc) {
                        // 设置转码参数失败
                        errorCode = sdkManager.toErrorCode(sdk.NET_DVR_GetLastError());

                        HCNetSDK.getInstance().NET_DVR_StopPlayBack(playHandle);
                        playHandle = -1;
                        return errorCode;
                    }
                }
                isSucc = sdk.NET_DVR_PlayBackControl_V40(playHandle, 1, null, 0, null);
                if (!isSucc) {
                    errorCode = sdkManager.toErrorCode(sdk.NET_DVR_GetLastError());

                    sdk.NET_DVR_SetPlayDataCallBack(playHandle, null);
                    sdk.NET_DVR_StopPlayBack(playHandle);
                    playHandle = -1;
                    return errorCode;
                } else {
                    clientsByKey.put(param.userId + "-" + playHandle, this);

                    // Must be true before the thread starts, or its loop condition fails at once
                    // and it exits.
                    playbackRunning = true;
                    // A poll thread that is still alive from an earlier playback is reused rather
                    // than duplicated.
                    if(positionThread == null || !positionThread.isAlive()) {
                        positionThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Checks the playback position once per second. At 100 it emits
                                // data type 100 with no payload and stops. The loop also ends when
                                // playHandle drops below 0 or playbackRunning is cleared.
                                while (playHandle > -1 && playbackRunning) {
                                    if (sdk.NET_DVR_GetPlayBackPos(playHandle) == 100 && callback != null) {
                                        callback.onDataCallBack(100, null, 0);
                                        break;
                                    }

                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        break;
                                    }
                                }
                            }
                        });
                        positionThread.start();
                    }
                }
            }
        } else {
            errorCode = 2;
        }
        return errorCode;
    }

    @Override
    public int stopPlayback() {
        if (playHandle == -1) {
            // 没有回放句柄
            return 3;
        }
        // Cleared first so the poll thread leaves its loop within one sleep interval.
        playbackRunning = false;
        int ret = 0;
        boolean result = sdk.NET_DVR_StopPlayBack(playHandle);
        ret = result ? 0 : sdkManager.toErrorCode(sdk.NET_DVR_GetLastError());
        clientsByKey.remove(param.userId + "-" + playHandle);
        playHandle = -1;
        return ret;
    }

    @Override
    public int setPlaybackRate(int speed) {
        return 0;
    }

    @Override
    public int getClientType() {
        return -1;
    }

    @Override
    public void release() {
        if (playHandle != -1) {
            if (playbackRunning) {
                stopPlayback();
            } else if (clientsByKey.containsKey(param.userId + "-" + playHandle)) {
                stopPreview();
            } else {
                stopVoiceTalk();
            }
        }
    }

    @Override
    public ST_DEV_INFO getDevInfo(boolean isNeedAccess) {
        return null;
    }

    @Override
    public int startDownloadFromCloud(DownloadCloudParam param) {
        return 3;
    }

    @Override
    public int stopDownloadFromCloud() {
        return 3;
    }

    @Override
    public boolean startTransform(int streamType, byte[] key, SystemTransform.OutputDataCB outputCb) {
        // Fails until a preview or playback has delivered its type 1 header.
        if (sysHeader == null) {
            return false;
        }

        byte[] newSysHeader = SystemTransform.getHeaderForRecording(sysHeader,streamType);

        transformHandle = SystemTransform.create(newSysHeader, newSysHeader.length,streamType, transformOutputCb);

        if (0 == transformHandle) {
            return false;
        }

        if (key != null) {
            // The key length is passed in bits, so a 16-byte key gives 128. If the key can't be
            // set, the converter is released and transformHandle goes back to 0.
            if (SystemTransform.setEncryptKey(transformHandle, 1, key, key.length * 8) != 0) {
                if(SystemTransform.release(transformHandle) !=0 ){
                    LogUtil.d("EZHCNetClient", "StreamConvert Release fail");
                }
                transformHandle = 0;
                return false;
            }
        }

        if (SystemTransform.start(transformHandle) != 0) {
            if (SystemTransform.release(transformHandle) != 0) {
                LogUtil.d("EZHCNetClient", "StreamConvert Release fail");
            }
            transformHandle = 0;
            LogUtil.d("EZHCNetClient", "mStreamConvert.Start fail");
            return false;
        }

        // outputCallback and transforming are set only after a successful start, so feedTransform
        // drops packets until the converter is running.
        outputCallback = outputCb;
        transforming = true;
        return true;
    }

    @Override
    public void stopTransform() {
        // Cleared before teardown so stream callbacks stop feeding a converter that is being
        // stopped.
        transforming = false;

        if (0 != transformHandle) {
            // If stop fails, waits up to 500 ms for the final endFlag output before releasing. The
            // release runs either way.
            if (SystemTransform.stop(transformHandle) != 0) {
                LogUtil.d("EZHCNetClient", "StreamConvert Stop fail,wati 500ms");

                synchronized (outputLock) {
                    try {
                        outputLock.wait(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (SystemTransform.release(transformHandle) != 0) {
                LogUtil.d("EZHCNetClient", "StreamConvert Release fail");
            }
            transformHandle = 0;
        }

        outputCallback = null;
    }

    private int feedTransform(byte[] data,int dataLength){
        // Returns 3 when no converter is running. Callers ignore the result, so a failed or
        // skipped feed does not affect data forwarding.
        if(transformHandle == 0 || !transforming){
            return 3;
        }else{
            return SystemTransform.inputData(transformHandle,0,data,dataLength);
        }
    }

    @Override
    public void setDataCallback2Java(boolean value) {

    }

    @Override
    public void setPlaybackConvert(NET_DVR_COMPRESSION_INFO_V30 info) {
        playbackCompression = info;
    }

    @Override
    public void setPlayPort(int port) {

    }

    @Override
    public String getPlayInfo() {
        return null;
    }

    /**
     * Shared by all clients and read from SDK callback threads through HCNetExceptionHandler, so
     * it uses a concurrent map. Keys have the form userId + "-" + handle.
     */
    static Map<String, HCNetStreamClient> clientsByKey = new ConcurrentHashMap<>();

}
