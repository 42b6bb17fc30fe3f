/*
 * Thin facade over android.util.Log. debug and log both forward to d, and error forwards to e, so
 * every alias shares the same tag and message handling.
 */
package com.talteria.clorisapp.util.common;

import android.util.Log;

/**
 * 日志输出
 */
public class Logger {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }
}
