package com.hikvision.netsdk;

/**
 * Stand-in for the Hikvision HCNetSDK (LAN camera/DVR SDK): only the members this app calls.
 */
public class NET_DVR_CLIENTINFO {

    public int lChannel;
    public int lLinkMode;
}
