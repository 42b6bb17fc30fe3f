/*
 * Holds one process-wide Context for the static helpers. init must run before any getContext call,
 * because getContext returns null until then.
 */
package com.talteria.clorisapp.util.common;

import android.content.Context;

/**
 * 全局的 Application Context，由 AppInitManager 在启动时设置
 */
public class AppContext {

    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
