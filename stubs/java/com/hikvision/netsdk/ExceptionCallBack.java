package com.hikvision.netsdk;

/**
 * Stand-in for the Hikvision HCNetSDK (LAN camera/DVR SDK): only the members this app calls.
 */
public interface ExceptionCallBack {

    void fExceptionCallBack(int type, int userId, int handle);
}
