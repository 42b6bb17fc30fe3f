package com.hikvision.netsdk;

/**
 * Stand-in for the Hikvision HCNetSDK (LAN camera/DVR SDK): only the members this app calls. The app only passes this through.
 */
public class NET_DVR_COMPRESSION_INFO_V30 {
}
