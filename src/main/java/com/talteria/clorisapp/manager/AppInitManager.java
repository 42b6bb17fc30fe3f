/*
 * Runs the one-time startup setup in a fixed order: it stores the application context, starts
 * push, and then sets Bugly's proxy, auto-check flag and process name before Bugly.init is called.
 * The proxy port setting goes through Integer.parseInt, so a non-numeric value throws and stops
 * the rest of this setup.
 */
package com.talteria.clorisapp.manager;

import android.app.Application;
import android.os.Process;

import com.talteria.clorisapp.data.bean.response.RestResponse;
import com.talteria.clorisapp.util.common.AppContext;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.bugly.crashreport.common.info.AppInfo;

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
        // Done first because later helpers such as PushHelper read the context through
        // AppContext.getContext.
        AppContext.init(application);
        JPushInterface.init(application);
        // Bugly：升级只在“关于”页手动检查；SDK 的请求都经 settings.properties 的 bugly.proxy 发出
        CrashReport.setHttpProxy(RestResponse.setting("bugly.proxy.host", "127.0.0.1"),
                Integer.parseInt(RestResponse.setting("bugly.proxy.port", "18080")));
        Beta.autoCheckUpgrade = false;
        // 升级模块在 SDK 认出的本进程里初始化（本应用只有这一个进程）
        Beta.initProcessName = AppInfo.a(application, Process.myPid());
        // The app id defaults to an empty string when the setting is absent, and false is passed
        // as Bugly's debug flag.
        Bugly.init(application, RestResponse.setting("bugly.appid", ""), false);
    }
}
