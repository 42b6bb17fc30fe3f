/*
 * Handles JPush broadcasts by action. It logs registration and incoming custom messages, and logs
 * the title, alert and extras of each arriving notification. When a notification is tapped it
 * opens HomeActivity if ActivityStack holds any activities, and SplashActivity otherwise. Any
 * other action is logged as unhandled.
 */
package com.talteria.clorisapp.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.talteria.clorisapp.manager.ActivityStack;
import com.talteria.clorisapp.mvp.home.view.HomeActivity;
import com.talteria.clorisapp.mvp.splash.view.SplashActivity;
import com.talteria.clorisapp.util.MiscUtils;
import com.talteria.clorisapp.util.common.Logger;

/**
 * JPush推送广播接收器
 */
public class TalteriaJPushReceiver extends BroadcastReceiver {

    private NotificationManager notificationManager;

    @Override public void onReceive(Context context, Intent intent) {
        if(notificationManager == null){
            notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        Bundle bundle = intent.getExtras();
        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            Logger.d("TalteriaJPushReceiver", "JPush用户注册成功");
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            Logger.d("TalteriaJPushReceiver", "接受到推送下来的自定义消息");
            bundle.getString("cn.jpush.android.TITLE");
            bundle.getString("cn.jpush.android.MESSAGE");
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            Logger.d("TalteriaJPushReceiver", "接受到推送下来的通知");
            Logger.d("TalteriaJPushReceiver", " title : " + bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE"));
            Logger.d("TalteriaJPushReceiver", "message : " + bundle.getString("cn.jpush.android.ALERT"));
            Logger.d("TalteriaJPushReceiver", "extras : " + bundle.getString("cn.jpush.android.EXTRA"));
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {// 点击打开通知触发
            Logger.d("TalteriaJPushReceiver", "用户点击打开了通知");
            // When MiscUtils.isFastClick() returns true, the tap is ignored and nothing is
            // launched.
            if(MiscUtils.isFastClick()){
                return;
            }
            Intent newIntent;
            // A non-empty stack goes straight to the home screen; an empty one starts from the
            // splash screen.
            if(ActivityStack.getInstance().size() > 0){
                newIntent = new Intent(context, HomeActivity.class);
            }else{
                newIntent = new Intent(context, SplashActivity.class);
            }
            // A receiver's context is not an Activity, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(newIntent);
        } else {
            Logger.d("TalteriaJPushReceiver", "Unhandled intent - " + intent.getAction());
        }
    }
}
