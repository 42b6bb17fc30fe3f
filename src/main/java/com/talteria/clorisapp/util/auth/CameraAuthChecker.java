/*
 * Checks the overlay permission through a singleton created on first use. Callers go on when check
 * returns true; otherwise the user is left on the system settings page that check opened.
 */
package com.talteria.clorisapp.util.auth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * 摄像头悬浮窗权限检查。摄像头列表会启动 SuspendCameraService，它用悬浮窗显示视频，
 * 所以进入前需要"显示在其他应用上层"的权限。
 */
public class CameraAuthChecker {
    private static CameraAuthChecker instance;

    private CameraAuthChecker() {
    }

    public static CameraAuthChecker getInstance() {
        if (instance == null) {
            instance = new CameraAuthChecker();
        }
        return instance;
    }

    /**
     * 已有悬浮窗权限返回 true；没有则打开系统授权页并返回 false。
     */
    public boolean check(Activity activity) {
        // Below Android 6.0 (API 23) the permission is granted at install time, so the check
        // passes without asking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(activity)) {
            return true;
        }
        // The package: URI opens the settings page for this app itself rather than the list of all
        // apps.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
        return false;
    }
}
