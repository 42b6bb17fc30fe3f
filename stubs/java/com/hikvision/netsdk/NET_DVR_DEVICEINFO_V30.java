package com.hikvision.netsdk;

/**
 * Stand-in for the Hikvision HCNetSDK (LAN camera/DVR SDK): only the members this app calls. Filled in
 * by NET_DVR_Login_V30: the device's analogue channels (count and first channel number).
 */
public class NET_DVR_DEVICEINFO_V30 {

    public byte byChanNum;
    public byte byStartChan;
}
