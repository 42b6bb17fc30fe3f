/*
 * Detects the app leaving and returning to the foreground from one activity's pause and resume.
 * onPause schedules a check on the main thread after a delay. onResume cancels that check and, if
 * the check had already marked the app as in the background, tells every listener it is back. The
 * background flag makes sure each switch is reported only once.
 */
package com.talteria.clorisapp.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * 跟踪应用在前台和后台之间的切换：所在界面 onPause 后不久应用已不在前台则为进入后台，
 * 之后再 onResume 则为回到前台
 */
public class ForegroundTracker {

    /**
     * Time in milliseconds between onPause and the background check.
     */
    private static final long CHECK_DELAY = 500;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<ForegroundListener> listeners = new ArrayList<>();
    private boolean background;

    private final Runnable checkBackground = new Runnable() {
        @Override
        public void run() {
            // Skipped when already in the background, when this activity is finishing (so leaving
            // it does not count as going to the background), or when the app is still in the
            // foreground.
            if (!background && !activity.isFinishing() && !MiscUtils.isAppInForeground()) {
                background = true;
                for (ForegroundListener listener : listeners) {
                    listener.onBackground();
                }
            }
        }
    };

    public ForegroundTracker(Activity activity) {
        this.activity = activity;
    }

    public void addListener(ForegroundListener listener) {
        listeners.add(listener);
    }

    public void onResume() {
        // Cancelling first means a pause followed by a resume within 500 ms never reaches the
        // check.
        handler.removeCallbacks(checkBackground);
        if (background) {
            background = false;
            for (ForegroundListener listener : listeners) {
                listener.onForeground();
            }
        }
    }

    public void onPause() {
        handler.postDelayed(checkBackground, CHECK_DELAY);
    }

    /**
     * The methods are concrete and empty, so a listener overrides only the event it needs.
     */
    public static class ForegroundListener {

        public void onForeground() {
        }

        public void onBackground() {
        }
    }
}
