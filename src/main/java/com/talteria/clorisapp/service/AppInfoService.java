/*
 * Started service that tries once more to fetch the server address through BalanceFetcher and
 * stops itself when the fetch reports completion. The response and any error are ignored here.
 */
package com.talteria.clorisapp.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.talteria.clorisapp.data.bean.response.BalanceResponse;
import com.talteria.clorisapp.remote.device.BalanceFetcher;

/**
 * 启动时获取服务器地址（balance）失败后，在后台再获取一次；成功时由 DynamicModel 缓存
 */
public class AppInfoService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new BalanceFetcher().fetchBalance(new BalanceFetcher.SimpleBalanceCallback() {
            @Override
            public void onSuccess(BalanceResponse response) {
            }

            @Override
            public void onError(Exception e) {
            }

            @Override
            public void onComplete() {
                // The service keeps running until BalanceFetcher calls onComplete.
                stopSelf();
            }
        });
        // Not sticky: if the process is killed during the fetch, the system does not restart the
        // service.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
