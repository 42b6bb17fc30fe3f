/*
 * Adjusts an Activity's status bar. It can set a solid darkened colour with content laid out below
 * the bar, make the bar transparent with content drawn beneath it, or turn the icons dark for a
 * light bar. setColor and setTransparent flip the same two layout flags in opposite directions and
 * each sets its own colour, so whichever runs last decides the result.
 */
package com.talteria.clorisapp.util.common;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏工具（API 21 以上生效，亮色模式 API 23 以上生效）
 */
public class StatusBarUtils {

    /**
     * Together these flags let content lay out under the status bar and keep the layout stable
     * when system bar visibility changes.
     */
    private static final int LAYOUT_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

    /**
     * 设置状态栏颜色，alpha（0~255）越大颜色越暗
     */
    public static void setColor(Activity activity, int color, int alpha) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        Window window = activity.getWindow();
        // A translucent-status flag would override setStatusBarColor.
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the window to paint the bar colour at
        // all.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        // Clearing only LAYOUT_FLAGS keeps other system UI bits, such as the light status bar
        // flag, intact.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~LAYOUT_FLAGS);
        window.setStatusBarColor(darken(color, alpha));
    }

    /**
     * 状态栏透明，内容延伸到状态栏下面
     */
    public static void setTransparent(Activity activity, View view) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | LAYOUT_FLAGS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * light 为 true 时状态栏文字和图标为深色，用于浅色状态栏
     */
    public static void setLightMode(Activity activity, boolean light) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Only the light status bar bit is toggled, and all other visibility flags are kept.
        decor.setSystemUiVisibility(light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    private static int darken(int color, int alpha) {
        if (alpha == 0) return color;
        // Example: alpha 51 gives a = 0.8, so a red channel of 200 becomes (int)(160 + 0.5) = 160,
        // and alpha 255 gives black. The input colour's own alpha is dropped, and the result is
        // always opaque.
        float a = 1 - alpha / 255f;
        return Color.argb(255, (int) (Color.red(color) * a + 0.5), (int) (Color.green(color) * a + 0.5),
                (int) (Color.blue(color) * a + 0.5));
    }
}
