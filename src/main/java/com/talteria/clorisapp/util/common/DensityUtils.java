/*
 * Converts dp to pixels with the screen density from AppContext and rounds to nearest: with
 * density 2.75, 10dp gives (int)(27.5 + 0.5) = 28.
 */
package com.talteria.clorisapp.util.common;

/**
 * 尺寸换算
 */
public class DensityUtils {

    public static int dp2px(float dp) {
        float density = AppContext.getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public static int dpToPx(float dp) {
        return dp2px(dp);
    }
}
