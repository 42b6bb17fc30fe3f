package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for the JPush SDK: only the members this app calls. There is no push cloud here, so the
 * alias is only kept in memory; no push ever arrives (the receiver's actions can be sent as plain
 * broadcasts).
 */
public class JPushInterface {

    private static String alias;
    private static BasicPushNotificationBuilder defaultBuilder;
    private static int[] silenceTime = new int[4];

    public static void init(Context context) {
    }

    /** 通知的提醒方式，这里只保存 */
    public static void setDefaultPushNotificationBuilder(BasicPushNotificationBuilder builder) {
        defaultBuilder = builder;
    }

    /** 免打扰时段，这里只保存 */
    public static void setSilenceTime(Context context, int startHour, int startMinute, int endHour, int endMinute) {
        silenceTime = new int[]{startHour, startMinute, endHour, endMinute};
    }

    /**
     * 设置别名，seq 只用来对应回调，这里没有回调
     */
    public static void setAlias(Context context, int sequence, String alias) {
        JPushInterface.alias = alias;
    }

    public static void deleteAlias(Context context, int sequence) {
        alias = null;
    }
}
