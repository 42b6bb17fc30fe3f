package com.oblatix.stream;

import android.util.Log;

/**
 * Stand-in for the camera stream library's SDK part (com.oblatix.stream): only the members this app's com.oblatix.hcnet code uses.
 */
public class LogUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
