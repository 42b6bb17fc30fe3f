/*
 * Started service that asks the MqttClient singleton to connect on each start command and refuses
 * binding. It is not sticky, so the system does not restart it to reconnect after the process is
 * killed.
 */
package com.talteria.clorisapp.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.talteria.clorisapp.mqtt.MqttClient;

/**
 * 登录成功后启动，连接 MQTT；连接结果以 MqttConnectStatusEvent 通知
 */
public class TalteriaService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MqttClient.getInstance(this).connect();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
