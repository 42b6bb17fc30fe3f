/*
 * Runs a sticky started service that keeps checking the remaining trial time of the cached trial
 * id against the remote account service. Each successful check passes the parsed value to the
 * static listener, if one is set. A positive value restarts the Countdown, whose onFinish runs the
 * next check, so polling loops for as long as time remains. A zero or negative value shows an
 * expiry dialog over the top activity, or goes straight to login if there is none. Other code
 * reads the static pollingActive and remainTime without holding the service.
 */
package com.talteria.clorisapp.service;

import android.app.Activity;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.IBinder;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;

import com.talteria.clorisapp.data.bean.response.TrialResponse;
import com.talteria.clorisapp.manager.ActivityStack;
import com.talteria.clorisapp.mvp.login.view.LoginActivity;
import com.talteria.clorisapp.remote.device.AccountService;
import com.talteria.clorisapp.net.callback.CallbackSubscriber;
import com.talteria.clorisapp.net.callback.ResultCallback;
import com.talteria.clorisapp.util.Countdown;
import com.talteria.clorisapp.util.common.AppContext;
import com.talteria.clorisapp.util.common.CacheStore;
import com.zhhjia.android.R;

public class PollingAuthService extends Service implements Countdown.CountdownListener {

    /**
     * Overwritten by onTick with each value the Countdown reports, so it only holds the latest
     * tick.
     */
    public static long remainTime;
    /**
     * Set true on every start command and false in onDestroy.
     */
    public static boolean pollingActive = false;
    private CacheStore preferences;
    private AlertDialog expiredDialog;
    private Countdown timer;
    /**
     * Static, so it outlives any one service instance; nothing here clears it.
     */
    private static TrialRemainListener remainTimeListener;

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = new CacheStore();
        timer = new Countdown();
        // Must be set before checkTrialStatus runs, because the success callback calls
        // restartCountdown and its finish calls back into this service.
        timer.setListener(this);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        pollingActive = true;
        checkTrialStatus();
        // After the system kills the service, START_STICKY lets it recreate it, and the new start
        // command runs a fresh check.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        pollingActive = false;
        // Dismissing here also fires the dismiss listener set in createExpiredDialog, which runs
        // redirectToLogin and stopSelf.
        if (expiredDialog != null && expiredDialog.isShowing()) {
            expiredDialog.dismiss();
        }
        // Cancelling stops the timer from reaching onFinish, so no check runs after destroy.
        timer.cancel();
    }

    public static void setRemainTimeListener(TrialRemainListener listener) {
        remainTimeListener = listener;
    }

    private void checkTrialStatus() {
        String trialId = preferences.get("104");
        // No cached id means there is nothing to poll, so the service stops itself without a
        // network call.
        if (TextUtils.isEmpty(trialId)) {
            stopSelf();
            return;
        }
        AccountService.Factory.create()
                .getTrial(trialId)
                .subscribe(new CallbackSubscriber(new ResultCallback<TrialResponse>() {
                    @Override
                    public void onSuccess(TrialResponse response) {
                        try {
                            // Long.parseLong throws NumberFormatException for null or non-numeric
                            // text; the catch below only logs it, and no countdown is restarted.
                            long millis = Long.parseLong(response.getSecs());
                            if (remainTimeListener != null) {
                                remainTimeListener.onRemainTimeChanged(millis);
                            }
                            // For example, 0 or -5 takes the expired branch, while 90 restarts the
                            // countdown and the next check runs when it finishes.
                            if (millis > 0) {
                                timer.restartCountdown(millis);
                            } else {
                                // 试用过期提醒
                                expiredDialog = createExpiredDialog();
                                if (expiredDialog != null) {
                                    expiredDialog.show();
                                } else {
                                    // With no top activity there is no dialog, so the user is sent
                                    // to login at once; stopSelf is only called from the dialog's
                                    // dismiss path.
                                    redirectToLogin();
                                }
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            Log.d("PollingAuthService", "throwable: NumberFormatException");
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        // Failures are only logged and no countdown is restarted, so polling stops
                        // until the next start command.
                        Log.d("PollingAuthService", "throwable:" + e);
                    }
                }));
    }

    private void redirectToLogin() {
        // Removing the cached id makes any later checkTrialStatus stop the service at once.
        preferences.remove("104");
        Intent intent = new Intent(PollingAuthService.this, LoginActivity.class);
        // A Service is not an Activity context, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // The login screen is started first, and then every tracked activity is finished.
        ActivityStack.getInstance().finishAll();
    }

    @Override
    public void onTick(long remainSecs) {
        remainTime = remainSecs;
        Log.d("PollingAuthService", "sTrialRemainTime:" + remainTime);
    }

    @Override
    public void onFinish() {
        checkTrialStatus();
    }

    /**
     * tips when expired, null if no activity is on top
     */
    private AlertDialog createExpiredDialog() {
        Activity topActivity = ActivityStack.getInstance().getTopActivity();
        if (topActivity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(topActivity, R.style.AlertDialogCustom);
            builder.setMessage("您的体验时间已经到了")
                    .setTitle(AppContext.getContext().getString(R.string.app_name))
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // 跳转登录页面
                    redirectToLogin();
                    stopSelf();
                }
            });
            return dialog;
        }
        return null;
    }

    public interface TrialRemainListener {
        /**
         * Called on every successful check with the parsed value, including zero and negative
         * ones.
         */
        void onRemainTimeChanged(long millis);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }

}
