package com.hikvision.netsdk;

/**
 * Stand-in for the Hikvision HCNetSDK (LAN camera/DVR SDK): only the members this app calls.
 */
public interface RealPlayCallBack {

    void fRealDataCallBack(int realHandle, int dataType, byte[] data, int dataLength);
}
