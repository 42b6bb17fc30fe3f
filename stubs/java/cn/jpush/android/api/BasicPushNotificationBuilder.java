package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for JPush's notification builder: only the members this app calls (the Notification
 * defaults flags).
 */
public class BasicPushNotificationBuilder {
    public int notificationDefaults;

    public BasicPushNotificationBuilder(Context context) {
    }
}
