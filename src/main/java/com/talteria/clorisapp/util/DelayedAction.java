/*
 * Runs a single callback after a delay using an RxJava timer. Because the constructor sets
 * useMainThread to true and nothing here changes it, the callback runs on the Android main thread.
 * Every start goes through startDelayed, which cancels any pending timer first, so each instance
 * has at most one pending delay.
 */
package com.talteria.clorisapp.util;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

public class DelayedAction {
    private Subscription subscription;

    private DelayedActionListener listener;

    /**
     * Unit used by both start overloads. It is seconds unless the constructor that takes a
     * TimeUnit is given another unit.
     */
    private TimeUnit timeUnit;

    private boolean useMainThread;

    public DelayedAction() {
        this(TimeUnit.SECONDS);
    }

    public DelayedAction(TimeUnit tu) {
        this.timeUnit = tu;
        this.useMainThread = true;
    }

    public void setListener(DelayedActionListener listener) {
        this.listener = listener;
    }

    /**
     * 在主线程指定自定义的时间单元延时执行事件（默认为秒）
     */
    public void start(int seconds) {
        // Passes the field's current listener, so calling setListener after this does not change
        // the pending timer's callback.
        startDelayed(seconds, timeUnit, listener);
    }

    /**
     * 在主线程指定自定义的时间单元延时执行事件（默认为秒）
     */
    public void start(int seconds, DelayedActionListener listener) {
        startDelayed(seconds, timeUnit, listener);
    }

    /**
     * 按指定的时间单元延时执行事件
     */
    public void startDelayed(int quantity, TimeUnit tu, final DelayedActionListener listener) {
        cancel();
        subscription = Observable.timer(quantity, tu)
                .observeOn(useMainThread ? AndroidSchedulers.mainThread() : Schedulers.io())
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        if (listener != null) {
                            listener.onFinish();
                        }
                    }
                }).subscribe();
    }

    public void cancel() {
        if (subscription == null || subscription.isUnsubscribed()) {
            return;
        }
        subscription.unsubscribe();
    }

    public interface DelayedActionListener {
        void onFinish();
    }
}
