package com.hik;

/**
 * Stand-in for the EZVIZ cloud-access client (CASClient): only what this app names, the device
 * info type, which the app never fills.
 */
public class CASClient {

    public static class ST_DEV_INFO {
    }
}
