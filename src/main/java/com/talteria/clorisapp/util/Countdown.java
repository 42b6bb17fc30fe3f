/*
 * Runs a once-per-second countdown with RxJava and passes it to a listener on the Android main
 * thread. startCountdown builds the stream and stores its subscription in a field. cancel
 * unsubscribes it, and restartCountdown calls cancel and then start, in that order. Each callback
 * reads the listener field when it runs, so a listener can be set or replaced while a countdown is
 * running.
 */
package com.talteria.clorisapp.util;

import android.util.Log;

import com.talteria.clorisapp.net.callback.CallbackSubscriber;
import com.talteria.clorisapp.net.callback.ResultCallback;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class Countdown {

    private Subscription subscription;

    private CountdownListener listener;

    public void setListener(CountdownListener listener) {
        this.listener = listener;
    }

    /**
     * 根据指定秒数倒计时
     */
    public void startCountdown(final long seconds) {
        // Completes when the tick at elapsed second `seconds` arrives, without emitting it.
        // Emissions start at 0 immediately.
        subscription = Observable.interval(0, 1, TimeUnit.SECONDS)
                .takeWhile(new Func1<Long, Boolean>() {
                    @Override
                    public Boolean call(Long aLong) {
                        // With seconds = 3, ticks 0, 1 and 2 pass. With seconds of 0 or less the
                        // first tick fails, so the stream completes without a value.
                        return aLong < seconds;
                    }
                })
                .map(new Func1<Long, Long>() {
                    @Override
                    public Long call(Long aLong) {
                        // Turns elapsed ticks into remaining seconds: 0, 1 and 2 become 3, 2 and
                        // 1, so the remaining count never reaches 0 in a tick.
                        return seconds - aLong;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CallbackSubscriber<Long>(new ResultCallback<Long>() {
                    @Override
                    public void onSuccess(Long result) {
                        if (listener != null) {
                            listener.onTick(result);
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        Log.d("RxCountdown", " " + e.getMessage());
                    }

                    @Override
                    public void onCompleted() {
                        if (listener != null) {
                            listener.onFinish();
                        }
                    }
                }));
    }

    /**
     * 根据指定秒数重启倒计时
     */
    public void restartCountdown(long seconds) {
        // Cancelling first stops the old stream before startCountdown overwrites the field, so two
        // countdowns do not tick into the same listener.
        cancel();
        startCountdown(seconds);
    }

    public void cancel() {
        if (subscription == null || subscription.isUnsubscribed()) {
            return;
        }
        subscription.unsubscribe();
    }

    public interface CountdownListener {
        void onTick(long currentSeconds);

        void onFinish();
    }
}
