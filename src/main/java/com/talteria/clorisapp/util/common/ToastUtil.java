/*
 * Shows short or long toasts on the application context from AppContext. show(resId) first
 * resolves the string resource and then shows it short.
 */
package com.talteria.clorisapp.util.common;

import android.widget.Toast;

public class ToastUtil {

    public static void showShort(String msg) {
        Toast.makeText(AppContext.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(String msg) {
        Toast.makeText(AppContext.getContext(), msg, Toast.LENGTH_LONG).show();
    }

    public static void show(int resId) {
        showShort(AppContext.getContext().getString(resId));
    }
}
