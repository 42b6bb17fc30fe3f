package com.oblatix.stream;

/**
 * Stand-in for the camera stream library's SDK part (com.oblatix.stream): only the members this app's com.oblatix.hcnet code uses.
 */
public interface EZStreamCallback {

    /**
     * type 1 流头，2 码流，3 音频，100 回放结束
     */
    void onDataCallBack(int type, byte[] data, int length);

    /**
     * msg 7 为异常，err 为错误码
     */
    void onMessageCallBack(int msg, int err);
}
