/*
 * Application entry point that hands app-wide startup to AppInitManager in onCreate and installs
 * MultiDex in attachBaseContext, which the platform calls before onCreate.
 */
package com.talteria.clorisapp;

import android.app.Application;
import android.content.Context;

import com.talteria.clorisapp.manager.AppInitManager;

public class TalteriaApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // 初始化应用
        AppInitManager.getInstance().initInitializeApp(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        android.support.multidex.MultiDex.install(this);
    }
}
