/*
 * Detects and hides the soft keyboard. Keyboard height is the decor root view height minus the
 * bottom of the visible window frame, and more than 200 pixels counts as shown. Listeners attach
 * to the content view's global layout events and fire only when that height changes. They are kept
 * per Activity in a weak map so unregisterKeyboardListener can find and remove them.
 */
package com.talteria.clorisapp.util.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 软键盘工具
 */
public class KeyboardUtils {

    /**
     * 可见区域比窗口根布局少出这么多像素时认为软键盘已弹出
     */
    private static final int KEYBOARD_MIN_HEIGHT = 200;

    /**
     * Weak keys let a destroyed Activity be garbage-collected. A second registration for the same
     * Activity overwrites the stored entry, so unregister removes only the most recent listener.
     */
    private static final Map<Activity, ViewTreeObserver.OnGlobalLayoutListener> LISTENERS = new WeakHashMap<>();

    public interface OnKeyboardListener {
        void onKeyboardChanged(int keyboardHeight);
    }

    public static boolean isSoftInputVisible(Activity activity) {
        return getKeyboardHeight(activity) > KEYBOARD_MIN_HEIGHT;
    }

    public static void hideSoftInput(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With no focused view, the decor view's window token is used; it belongs to the same
            // window.
            view = activity.getWindow().getDecorView();
        }
        hideSoftInput(view);
    }

    public static void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 软键盘高度变化时回调，直到 unregisterKeyboardListener
     */
    public static void registerKeyboardListener(final Activity activity, final OnKeyboardListener listener) {
        final View content = activity.findViewById(android.R.id.content);
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            // The listener is seeded with the height at registration time, so the callback fires
            // on the first change rather than immediately.
            private int lastHeight = getKeyboardHeight(activity);

            @Override
            public void onGlobalLayout() {
                int height = getKeyboardHeight(activity);
                if (height != lastHeight) {
                    lastHeight = height;
                    listener.onKeyboardChanged(height);
                }
            }
        };
        content.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        LISTENERS.put(activity, layoutListener);
    }

    public static void unregisterKeyboardListener(Activity activity) {
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = LISTENERS.remove(activity);
        if (layoutListener != null) {
            // The listener is removed through the content view's current observer.
            // removeOnGlobalLayoutListener needs API 16.
            activity.findViewById(android.R.id.content).getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }

    private static int getKeyboardHeight(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        Rect rect = new Rect();
        decorView.getWindowVisibleDisplayFrame(rect);
        // Example: a root height of 1920 and a visible frame bottom of 1140 give 780, which is
        // above the 200 threshold. With the keyboard hidden, the difference is small, for example
        // a navigation bar height or 0.
        return decorView.getRootView().getHeight() - rect.bottom;
    }
}
