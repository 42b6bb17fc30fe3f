/*
 * Drives a lock screen from device messages and one network fetch. Incoming messages update the
 * lock state and battery, post unlock events on the default EventBus, and start a 60-second
 * doorbell countdown. loadDevice subscribes to the device topic, then fetches the Item to restore
 * users, props and any countdown still running from the stored doorbell time. The countingDown
 * flag, set when a countdown starts and cleared in onFinish, makes doorbell messages during a
 * countdown do nothing. requestUnlock sends the lock command, and onActivityResult takes back a
 * returned user list.
 */
package com.talteria.clorisapp.mvp.device.lock.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.talteria.clorisapp.data.bean.local.LockUser;
import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.mvp.device.BaseDevicePresenter;
import com.talteria.clorisapp.mvp.device.lock.contract.LockContract;
import com.talteria.clorisapp.net.callback.CallbackSubscriber;
import com.talteria.clorisapp.net.callback.ResultCallback;
import com.talteria.clorisapp.protocol.json.LockCommands;
import com.talteria.clorisapp.remote.device.DeviceRepository;
import com.talteria.clorisapp.util.Countdown;
import com.talteria.clorisapp.util.common.TimeUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class LockPresenter extends BaseDevicePresenter<LockContract.View2> implements LockContract.Presenter, Countdown.CountdownListener {
    private static final String TAG = "LockPresenter";

    /**
     * Times the doorbell window; the constructor registers this presenter to receive its ticks and
     * finish.
     */
    private final Countdown countdownTimer = new Countdown();
    /**
     * True from startCountdown until onFinish; while it is set, doorbell messages start nothing.
     */
    private boolean countingDown;

    public LockPresenter(LockContract.View2 view, Item item) {
        super(view, item);
        countdownTimer.setListener(this);
    }

    @Override
    protected void onReceive(String topic, String message) {
        super.onReceive(topic, message);

        try {
            // Each key is handled on its own, so one message can update the lock, battery, unlock
            // and doorbell together.
            JSONObject data = new JSONObject(message);
            if (data.has("lock")) {
                getAttachedView().showLockState(data.optString("lock"));
            }
            if (data.has("battery")) {
                getAttachedView().showBatteryLevel(data.optString("battery"));
            }
            if (data.has("unlock")) {
                // The unlock value is wrapped in a LockUser and posted to the default EventBus for
                // any subscriber.
                EventBus.getDefault().post(new LockUser(data.optString("unlock")));
            }
            if (data.has("doorbell")) {
                String status = data.optString("doorbell");
                // Only a "1" received while no countdown runs starts the 60-second window.
                if (!countingDown) {
                    if (TextUtils.equals(status, "1")) {
                        startCountdown(60);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void loadDevice() {
        // Live messages are subscribed to before the one-off fetch, which restores users and props
        // on success. Fetch failures are ignored.
        subscribeDeviceTopic();
        //联网获取一遍数据
        DeviceRepository.DeviceRepositoryFactory.create()
                .fetchItem(mItem.getId())
                .compose(((LockContract.View2) getAttachedView()).bindToLife())
                .subscribe(new CallbackSubscriber<Item>(new ResultCallback<Item>() {
                    @Override
                    public void onFailure(Throwable e) {
                    }

                    @Override
                    public void onSuccess(Item deviceNetBean) {
                        mItem.setUsers(deviceNetBean.getUsers());
                        mItem.setProps(deviceNetBean.getProps());
                        if (mItem.getProps().size() == 0) {
                            return;
                        }
                        if (!TextUtils.isEmpty(mItem.getProps().get("lock"))) {
                            getAttachedView().showLockState(mItem.getProps().get("lock"));
                        }
                        if (!TextUtils.isEmpty(mItem.getProps().get("battery"))) {
                            getAttachedView().showBatteryLevel(mItem.getProps().get("battery"));
                        }
                        if (!TextUtils.isEmpty(mItem.getProps().get("doorbellTime"))) {
                            try {
                                long doorBellTime = Long.parseLong(mItem.getProps().get("doorbellTime"));
                                Log.d(TAG, "strDoorBell:  " + TimeUtil.formatTime(doorBellTime));
                                Log.d(TAG, "strNow:  " + TimeUtil.formatTime(TimeUtil.now()));
                                // This is the seconds left in the 60-second window, counted from
                                // the stored ring time with integer division. A ring 20000 apart
                                // from now gives 60 - 20 = 40, and one 65000 apart gives -5, which
                                // startCountdown ignores.
                                int diff = (int) (60 - ((TimeUtil.now() - doorBellTime) / 1000));
                                Log.d(TAG, "diff:" + diff);
                                startCountdown(diff);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            getAttachedView().showBatteryLevel(mItem.getProps().get("battery"));
                        }
                    }
                }));
    }

    public void requestUnlock() {
        sendToHost(LockCommands.buildLockCommand(mItem.getDeviceId()));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result with data is used. Request code 200 copies the users from the
        // returned Item and leaves the props untouched.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == 200) {
            Bundle bundle = data.getBundleExtra("param");
            Item deviceNetBean = bundle.getParcelable("data");
            if (deviceNetBean == null) {
                return;
            }
            mItem.setUsers(deviceNetBean.getUsers());
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Shows millisUntilFinished exactly as the countdown passes it.
        getAttachedView().showDoorbellHint(true, String.format("门铃响，请开锁 %s秒", millisUntilFinished));
    }

    @Override
    public void onFinish() {
        // The flag is cleared first so that the next doorbell "1" can start a new window.
        countingDown = false;
        getAttachedView().showDoorbellHint(false, "按门铃后可开锁");
    }

    private void startCountdown(int seconds) {
        if (seconds <= 0) {
            return;
        }
        countingDown = true;
        // Any running countdown is cancelled before starting, so a window restored by loadDevice
        // replaces the current one.
        countdownTimer.cancel();
        countdownTimer.startCountdown(seconds);
    }
}
