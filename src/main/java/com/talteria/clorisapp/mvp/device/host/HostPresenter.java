/*
 * Drives the host detail screen. It fetches the host record over the network, then listens on the
 * host's MQTT topic and treats each parsed message as proof the host is alive. A Countdown acts as
 * an offline watchdog: scheduleReload starts it and requests fresh device info, a parsed message
 * cancels it, and if it runs out onFinish marks the host offline. Values from either source go
 * into mItem's device props and to the view. VersionUpdater runs firmware checks and reports
 * through onResult and onNewVersion, which open the matching popup; releaseResources must be
 * called when the view goes away.
 */
package com.talteria.clorisapp.mvp.device.host;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.talteria.clorisapp.data.bean.response.HostItem;
import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.mqtt.MqttTopics;
import com.talteria.clorisapp.protocol.json.SystemCommands;
import com.talteria.clorisapp.mvp.device.BaseDevicePresenter;
import com.talteria.clorisapp.net.callback.CallbackSubscriber;
import com.talteria.clorisapp.net.callback.ResultCallback;
import com.talteria.clorisapp.remote.device.DeviceRepository;
import com.talteria.clorisapp.util.Countdown;
import com.talteria.clorisapp.util.DelayedAction;
import com.talteria.clorisapp.util.cache.VersionUpdater;
import com.talteria.clorisapp.util.common.AppContext;
import com.zhhjia.android.R;

import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class HostPresenter extends BaseDevicePresenter<HostContract.HostView> implements
        HostContract.HostPresenterContract, VersionUpdater.UpdateCallback,
        Countdown.CountdownListener {
    /**
     * Offline watchdog, started by scheduleReload and cancelled by releaseResources or by any
     * message that parses as JSON.
     */
    private final Countdown scheduler;
    private final DelayedAction debouncer;
    private final VersionUpdater updater;

    public HostPresenter(HostContract.HostView view, Item item) {
        // Listeners are wired last: the countdown reports expiry to onFinish, and the updater
        // reports to onResult and onNewVersion.
        super(view, item);
        subscribeDeviceTopic();
        updater = new VersionUpdater(mItem);
        scheduler = new Countdown();
        scheduler.setListener(this);
        debouncer = new DelayedAction();
        updater.setCallback(this);
    }

    @Override
    protected void onReceive(String topic, String msg) {
        super.onReceive(topic, msg);
        try {
            // Parsing comes before scheduler.cancel(), so a payload that is not valid JSON throws
            // here and leaves the countdown running; only parseable messages count as a sign of
            // life.
            JSONObject json = new JSONObject(msg);
            Iterator<String> iterator = json.keys();
            scheduler.cancel();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // optString turns any value into a string, e.g. {"devnum":3} reaches
                // setDeviceCount as "3".
                String val = json.optString(key);
                switch (key) {
                    case "status":
                        Log.d("HostPresenter", "status value : " + val);
                        // The status key is only logged and broadcast on EventBus; the screen's
                        // status is set after the loop regardless of its value.
                        EventBus.getDefault().post(val);
                        break;
                    case "ipaddr":
                        mItem.updateDeviceProp(key, val);
                        getAttachedView().setIp(val);
                        break;
                    case "devnum":
                        mItem.updateDeviceProp(key, val);
                        getAttachedView().setDeviceCount(val);
                        break;
                    case "scnnum":
                        mItem.updateDeviceProp(key, val);
                        getAttachedView().setSceneCount(val);
                        break;
                    case "version":
                        mItem.updateDeviceProp(key, val);
                        getAttachedView().setVersion(val);
                        break;
                    case "channel":
                        mItem.updateDeviceProp(key, val);
                        getAttachedView().setChannel(val);
                        break;
                    // debug and smallzhi are cached in mItem but not shown, and unknown keys are
                    // ignored.
                    case "debug":
                        Log.d("HostPresenter", "debug value :" + val);
                        mItem.updateDeviceProp(key, val);
                        break;
                    case "smallzhi":
                        mItem.updateDeviceProp(key, val);
                        break;
                    default:
                        break;
                }
            }

            // Any parsed message, even {} or one carrying status "offline", marks the host online,
            // because receiving it shows the host responded.
            mItem.updateDeviceProp("status", "online");
            getAttachedView().setStatus("online");

            // If the updater reports a pending check, it runs now, while the host is known to be
            // reachable.
            if (updater.isPending()) {
                updater.checkVersion();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载主机信息
     */
    public void loadHostInfo() {
        // Bound to the view lifecycle so a response arriving after the screen is destroyed is not
        // delivered.
        DeviceRepository.DeviceRepositoryFactory.create()
                .fetchHostItem(mItem.getId())
                .compose(getAttachedView().bindToLife())
                .subscribe(new CallbackSubscriber(new ResultCallback<HostItem>() {
                    @Override
                    public void onSuccess(HostItem hostItem) {
                        getAttachedView().setIp(hostItem.getIp());
                        getAttachedView().setDeviceCount(hostItem.getDevnum());
                        getAttachedView().setSceneCount(hostItem.getScnnum());
                        getAttachedView().setVersion(hostItem.getVersion());
                        getAttachedView().setChannel(hostItem.getChannel());
                        // Only version and status are cached in mItem; IP, counts and channel are
                        // shown but not stored.
                        mItem.updateDeviceProp("version", hostItem.getVersion());
                        mItem.updateDeviceProp("status", hostItem.getStatus());
                        getAttachedView().setStatus(hostItem.getStatus());
                        scheduleReload();
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // Failure still starts the watchdog and queries the host directly, so the
                        // screen falls back to MQTT data and turns offline if nothing arrives.
                        scheduleReload();
                    }
                }));
    }

    // 开始离线倒计时，并请求主机状态
    private void scheduleReload() {
        // Once a message cancels this countdown it is not restarted here; a new one starts only
        // when loadHostInfo runs again.
        scheduler.startCountdown(10L);
        requestDeviceInfo();
    }

    /**
     * Stops everything that could still call back into the view: the topic subscription, the
     * watchdog, the delayed reminder and any running version check.
     */
    public void releaseResources() {
        unsubscribeDeviceTopic();
        scheduler.cancel();
        debouncer.cancel();
        updater.cancelCheck();
    }

    /**
     * 开始下载固件包
     */
    public void startFirmwareDownload() {
        String topic = MqttTopics.hostPath(mItem.getDeviceId());
        // The payload is whatever download URL the updater holds, sent on the same host topic used
        // for restarts.
        sendCommand(topic, updater.downloadUrl());
    }

    /**
     * 重启主机
     */
    public void restartHost() {
        // Relies on the cached status, so the restart is sent only when the last message or fetch
        // left "online"; otherwise an offline warning toast is shown.
        if (TextUtils.equals(mItem.getDeviceProp("status"), "online")) {
            String topic = MqttTopics.hostPath(mItem.getDeviceId());
            String content = SystemCommands.buildRestartCommand();
            sendCommand(topic, content);
            getAttachedView().showToast("主机已重启");
        } else {
            getAttachedView().showToast(AppContext.getContext().getString(R.string.toast_warning_host_offline));
        }
    }

    /**
     * 检查固件升级
     */
    public void checkForUpdate() {
        // Order matters: being offline takes precedence over a running check, and a tap during a
        // check gets a toast instead of a second request.
        if (!TextUtils.equals(mItem.getDeviceProp("status"), "online")) {
            getAttachedView().showToast(AppContext.getContext().getString(R.string.toast_warning_host_offline));
        } else if (updater.isLoading()) {
            getAttachedView().showToast("正在检查主机固件版本");
        } else {
            updater.checkVersion();
        }
    }

    /**
     * 取消检查固件升级
     */
    public void cancelUpdateCheck() {
        // Called from the remind popup's middle button to store the user's choice through the
        // updater.
        updater.saveRecord();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result or one without data is ignored; only OK with data on request code 200
        // reloads, which also restarts the watchdog.
        if (resultCode == Activity.RESULT_OK && null != data) {
            if (requestCode == 200) {
                loadHostInfo();
            }
        }
    }

    @Override
    protected String getHostTopic() {
        // Same host path that startFirmwareDownload and restartHost publish to.
        return MqttTopics.hostPath(mItem.getDeviceId());
    }

    @Override
    public void onFinish() {
        // Runs when the countdown expires with no parseable message received: the host is marked
        // offline locally and the server is notified, with a failure only logged.
        mItem.updateDeviceProp("status", "offline");
        getAttachedView().setStatus("offline");
        DeviceRepository.DeviceRepositoryFactory.create()
                .sendRemoteCommand(mItem.getDeviceId(), "offline")
                .compose(getAttachedView().bindToLife())
                .subscribe(new CallbackSubscriber(new ResultCallback<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        Log.d("HostPresenter", "offline request failed: " + t);
                    }
                }));
    }

    @Override
    public void onResult(boolean isUpgradeAvailable, boolean isUpgradeRequested) {
        // The red dot always follows availability, while a popup or toast appears only when
        // isUpgradeRequested is false. For example, (true, false) opens the update popup, (false,
        // false) shows the already-latest toast, and any call with true second only updates the
        // dot.
        getAttachedView().setUpdateDotVisible(isUpgradeAvailable);
        if (!isUpgradeRequested) {
            if (isUpgradeAvailable) {
                getAttachedView().showUpdateDialog();
            } else {
                getAttachedView().showToast("当前主机已经是最新的固件");
            }
        }
    }

    @Override
    public void onNewVersion() {
        // Shows the remind popup 500 ms later rather than at once; the activity skips it if the
        // update popup is already open.
        debouncer.startDelayed(500, TimeUnit.MILLISECONDS, new DelayedAction.DelayedActionListener() {
            @Override
            public void onFinish() {
                getAttachedView().showUpdateRemindDialog();
            }
        });
    }

    /**
     * Ticks need no handling here; only expiry in onFinish matters.
     */
    @Override
    public void onTick(long remainingTime) {
    }

    @Override
    public void onError() {
    }
}
