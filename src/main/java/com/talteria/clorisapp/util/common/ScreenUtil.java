/*
 * Reads the screen width in pixels from AppContext's display metrics and locks an Activity to
 * portrait or landscape.
 */
package com.talteria.clorisapp.util.common;

import android.app.Activity;
import android.content.pm.ActivityInfo;

public class ScreenUtil {

    public static int getScreenWidth() {
        // widthPixels reflects the current orientation, so the value changes after a rotation.
        return AppContext.getContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static void setPortrait(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public static void setLandscape(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
}
