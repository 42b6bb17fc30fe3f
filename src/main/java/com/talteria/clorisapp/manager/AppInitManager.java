package com.talteria.clorisapp.manager;

import android.app.Application;

import com.talteria.clorisapp.util.common.AppContext;

import cn.jpush.android.api.JPushInterface;

/**
 * 应用启动时的初始化
 */
public class AppInitManager {

    private static final AppInitManager instance = new AppInitManager();

    private AppInitManager() {
    }

    public static AppInitManager getInstance() {
        return instance;
    }

    public void initInitializeApp(Application application) {
        AppContext.init(application);
        JPushInterface.init(application);
    }
}
