/*
 * Sets how JPush presents notifications. applyNotificationDefaults installs the default builder.
 * loadSilenceTime parses the account's no-disturb string into four numbers; setSilenceEnabled
 * passes them to JPush and getSilenceTimeText formats them for display.
 */
package com.talteria.clorisapp.manager;

import android.app.Notification;

import com.talteria.clorisapp.util.common.AppContext;

import java.util.Locale;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

/**
 * 推送通知的提醒方式和免打扰时段
 */
public class PushHelper {

    /**
     * 通知带声音和指示灯，vibrate 为 true 时再加振动
     */
    public static void applyNotificationDefaults(boolean vibrate) {
        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(AppContext.getContext());
        // The flags are OR-ed together, so with vibrate false only sound and lights are set.
        builder.notificationDefaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS
                | (vibrate ? Notification.DEFAULT_VIBRATE : 0);
        JPushInterface.setDefaultPushNotificationBuilder(builder);
    }

    /**
     * 账号的免打扰时段 {开始时, 开始分, 结束时, 结束分}，没有设置或格式不对时全为 0
     */
    public static int[] loadSilenceTime() {
        int[] time = new int[4];
        String setting = AccountManager.getInstance().getNoDisturbTime();
        if (setting != null) {
            // Needs at least four comma-separated integers, with whitespace around each trimmed.
            // For example "22, 0, 7, 30" gives {22, 0, 7, 30}, and any fields after the fourth are
            // ignored.
            String[] parts = setting.split(",");
            try {
                for (int i = 0; i < 4; i++) {
                    time[i] = Integer.parseInt(parts[i].trim());
                }
            } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                // One bad or missing field throws away all values parsed so far, so "22,x,7,30" or
                // "22,0" gives all zeros.
                return new int[4];
            }
        }
        return time;
    }

    /**
     * 开启时按账号的时段静默推送，关闭时静默时段置空
     */
    public static void setSilenceEnabled(boolean enabled) {
        // When disabled, the window sent to JPush is 0:00 to 0:00.
        int[] time = enabled ? loadSilenceTime() : new int[4];
        JPushInterface.setSilenceTime(AppContext.getContext(), time[0], time[1], time[2], time[3]);
    }

    public static String formatSilenceTime(int startHour, int startMinute, int endHour, int endMinute) {
        // Example: 22, 0, 7, 30 becomes "22:00 - 07:30".
        return String.format(Locale.getDefault(), "%02d:%02d - %02d:%02d", startHour, startMinute, endHour, endMinute);
    }

    public static String getSilenceTimeText() {
        int[] time = loadSilenceTime();
        return formatSilenceTime(time[0], time[1], time[2], time[3]);
    }
}
