/*
 * Receives exception notifications from the HCNet SDK and routes them to the matching stream
 * client's callback. It finds the client through HCNetStreamClient.clientsByKey, using the same
 * "userId-handle" key that the client registers.
 */
package com.oblatix.hcnet;

import com.oblatix.stream.LogUtil;
import com.hikvision.netsdk.ExceptionCallBack;
import com.hikvision.netsdk.HCNetSDK;

public class HCNetExceptionHandler implements ExceptionCallBack {

    static HCNetExceptionHandler instance;

    /**
     * Created lazily on first use. HCNetManager registers this instance with the SDK.
     */
    public static HCNetExceptionHandler getInstance() {
        if (instance == null) instance = new HCNetExceptionHandler();
        return instance;
    }

    @Override
    public void fExceptionCallBack(int iType, int iUserID, int iHandle) {

        // Returns null for voice-talk sessions and for stopped sessions, because neither has a map
        // entry. In that case nothing is reported.
        HCNetStreamClient client = HCNetStreamClient.clientsByKey.get(iUserID + "-" + iHandle);

        if (client != null) {
            switch (iType) {
                case 32771:
                case 32784: {
                    int lastError = HCNetSDK.getInstance().NET_DVR_GetLastError();
                    // The SDK's last error is offset by toErrorCode before it is reported as
                    // message 7.
                    int errorCode = HCNetManager.getInstance().toErrorCode(lastError);

                    if (client.callback != null) {
                        client.callback.onMessageCallBack(7, errorCode);
                    }
                    break;
                }
                default:
                    LogUtil.d("EZHCNetExceptionMsg", "recv netsdk exception. type result");
                    break;
            }
        }
    }
}
