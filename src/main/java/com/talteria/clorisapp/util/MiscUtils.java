/*
 * Unrelated static helpers: a random four-digit code, a foreground check, topic and asset strings,
 * window dimming, a one-second double-click guard and a shareability test for items. Several of
 * them read the app context from AppContext. isFastClick keeps its last timestamp in a static
 * field shared by all callers.
 */
package com.talteria.clorisapp.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.view.WindowManager;

import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.util.common.AppContext;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Random;

public class MiscUtils {

    public static String generateVerifyCode() {
        Random random = new Random();
        // nextInt(9000) yields 0 to 8999, so adding 1000 gives 1000 to 9999, always four digits.
        return String.valueOf(random.nextInt(9000) + 1000);
    }

    public static boolean isAppInForeground() {
        // "activity" is the value of Context.ACTIVITY_SERVICE.
        ActivityManager activityManager = (ActivityManager) AppContext.getContext().getSystemService("activity");
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null || appProcesses.size() == 0) {
            return false;
        }

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                // The first foreground process decides the result: it is true only when that
                // process is this app's package, and later entries are not checked.
                return appProcess.processName.equals(AppContext.getContext().getPackageName());
            }
        }
        return false;
    }

    public static String buildTopic(String baseUrl, String hostId) {
        return String.format("%s/host/%s", baseUrl, hostId);
    }

    public static String readAsset(String fileName) {
        StringBuilder sb = new StringBuilder();
        AssetManager assets = AppContext.getContext().getAssets();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(assets.open(fileName)))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                // Lines are joined with no separator, so line breaks in the asset are dropped.
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A read failure discards any partial content, so a missing asset gives an empty
            // string.
            sb.delete(0, sb.length());
        }
        return sb.toString().trim();
    }

    /**
     * Dims the whole window to 80% opacity. restoreBackground puts it back to 1.
     */
    public static void darkenBackground(Activity activity) {
        setWindowAlpha(activity, 0.8f);
    }

    public static void restoreBackground(Activity activity) {
        setWindowAlpha(activity, 1f);
    }

    private static void setWindowAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }

    private static long lastClickTime;

    /**
     * True when called again within 1 s of the previous call.
     */
    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < 1000L;
        // The timestamp updates even on a fast click, so taps 800 ms apart keep returning true.
        // The very first call compares against 0 and returns false.
        lastClickTime = now;
        return fast;
    }

    public static boolean isShareable(Item item) {
        // Items of type talteria-host, ir-controller or cac-controller, items with an origin item
        // and trigger scenes are not shareable; a null item throws.
        return !TextUtils.equals(item.getDeviceType(), "talteria-host")
                && !TextUtils.equals(item.getDeviceType(), "ir-controller")
                && TextUtils.isEmpty(item.getOriginItem())
                && !TextUtils.equals(item.getSceneType(), "trigger")
                && !TextUtils.equals(item.getDeviceType(), "cac-controller");
    }
}
