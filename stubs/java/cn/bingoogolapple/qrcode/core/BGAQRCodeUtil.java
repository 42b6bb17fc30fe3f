package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.util.TypedValue;

/**
 * Stand-in for BGAQRCode's helpers: only the member this app calls.
 */
public class BGAQRCodeUtil {

    public static int dp2px(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
