/*
 * Shows firmware update progress as a percentage driven by a once-per-second counter, moved
 * forward by string events received over EventBus. Counting starts at 0. "downloaded" restarts the
 * count from 50, "restarted" finishes with RESULT_OK, and "failed" stops the count and shows a
 * failure message. Only one counter subscription is held at a time; it is cancelled before it is
 * replaced and when the activity is destroyed.
 */
package com.talteria.clorisapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.talteria.clorisapp.base.BaseActivity;
import com.talteria.clorisapp.net.callback.CallbackSubscriber;
import com.talteria.clorisapp.net.callback.ResultCallback;
import com.talteria.clorisapp.util.TitleBarBinder;
import com.talteria.clorisapp.widget.CustomAppBarLayout;
import com.zhhjia.android.R;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UpdateHostActivity extends BaseActivity {

    private CustomAppBarLayout titleBar;

    private TextView statusText;

    private Subscription countdownSubscription;

    @Override
    protected boolean registEventBus() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The counter starts right after super.onCreate. Its first value arrives after a zero
        // delay and is delivered on the main thread, where it writes to statusText.
        startCountdown(0);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        titleBar = (CustomAppBarLayout) findViewById(R.id.custom_appbar);
        statusText = (TextView) findViewById(R.id.tv_update_host);

        TitleBarBinder.setupTitleBar(titleBar, "固件升级", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void startCountdown(final int numberStart) {
        // interval emits 0, 1, 2 and so on every second, and take(100 - numberStart) stops the
        // count at 99%. Starting from 0 shows 0% to 99%, and starting from 50 shows 50% to 99%,
        // after which the text stays until an event arrives. Results are observed on the main
        // thread so that setText is allowed.
        countdownSubscription = Observable.interval(0, 1, TimeUnit.SECONDS).take(100 - numberStart)
                .compose(this.<Long>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CallbackSubscriber<Long>(new ResultCallback<Long>() {
                    @Override
                    public void onSuccess(Long aLong) {
                        // "%%" prints a literal percent sign after the count.
                        statusText.setText(String.format("正在下载固件，请稍候...（%s%%）", numberStart + aLong));
                    }

                    @Override
                    public void onFailure(Throwable e) {

                    }
                }));
    }

    @Subscribe
    public void onEventMainThread(String event) {
        switch (event) {
            case "downloaded":
                // The old counter is cancelled first so that two subscriptions never write to the
                // text at once.
                cancelCountdown();
                startCountdown(50);
                break;
            case "restarted":
                showShortToast(getString(R.string.toast_update_success));
                // Tells the caller that the update succeeded before the activity closes.
                setResult(RESULT_OK, new Intent());
                finish();
                break;
            case "failed":
                cancelCountdown();
                statusText.setText("更新主机固件失败,请退回上个界面重试");
                break;
        }
    }

    @Override
    protected int getStatusColor() {
        return R.color.white;
    }

    @Override
    protected int provideContentView() {
        return R.layout.activity_update_host;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelCountdown();
    }

    private void cancelCountdown() {
        // Guards against the case where no counter exists yet and against one that has already
        // completed or been cancelled.
        if (countdownSubscription != null && !countdownSubscription.isUnsubscribed())
            countdownSubscription.unsubscribe();
    }
}
