/*
 * Static helpers that set a CustomAppBarLayout's navigation icon, title and click listeners in one
 * call. Each method writes straight to the bar and keeps no state of its own.
 */
package com.talteria.clorisapp.util;

import android.view.View;

import com.talteria.clorisapp.widget.CustomAppBarLayout;
import com.zhhjia.android.R;

public class TitleBarBinder {

    public static void setupTitleBar(
            CustomAppBarLayout titleBar, String title, View.OnClickListener listener) {
        titleBar.setNavIcon(R.mipmap.ic_back);
        titleBar.setNavClickListener(listener);
        titleBar.setTitle(title);
    }

    public static void setupOverIcon(
            CustomAppBarLayout titleBar, int resId, View.OnClickListener listener) {
        titleBar.setOverIcon(resId);
        titleBar.setOverClickListener(listener);
    }

    public static void setupTitleBarWithIcon(CustomAppBarLayout titleBar, int iconResId, int titleColor,
                                             String title, View.OnClickListener listener) {
        setupTitleBar(titleBar, title, listener);
        // Runs after setupTitleBar, so the given icon replaces the default back icon that
        // setupTitleBar set.
        titleBar.setNavIcon(iconResId);
        titleBar.setTitleColor(titleColor);
    }
}
