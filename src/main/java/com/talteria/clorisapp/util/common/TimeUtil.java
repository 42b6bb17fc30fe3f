/*
 * Time helpers that work in epoch milliseconds with the device's default time zone and locale.
 */
package com.talteria.clorisapp.util.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具，时间均为毫秒
 */
public class TimeUtil {

    public static long now() {
        return System.currentTimeMillis();
    }

    /**
     * 本地时区当天零点的时间戳
     */
    public static long getCurrentDayTimestamp() {
        // Calendar.getInstance uses the default time zone, so the midnight returned depends on
        // device settings. Zeroing every field below the day truncates the current time to
        // 00:00:00.000.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static String formatTime(long millis) {
        return formatTime(millis, "yyyy-MM-dd HH:mm:ss");
    }

    public static String formatTime(long millis, String pattern) {
        // A new SimpleDateFormat is made per call, so no instance of that non-thread-safe class is
        // shared. An invalid pattern throws IllegalArgumentException.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * 格式不符时返回 null
     */
    public static Date stringToDate(String text, String pattern) {
        try {
            // parse stops at the first match and ignores trailing text. A null text throws
            // NullPointerException, which this catch does not handle.
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
