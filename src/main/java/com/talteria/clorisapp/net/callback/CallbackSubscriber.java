/*
 * Adapts an RxJava Subscriber to the simpler ResultCallback, so screens can pass a ResultCallback
 * to subscribe. Each item goes to onSuccess, completion goes to onCompleted, and every error goes
 * to onFailure.
 */
package com.talteria.clorisapp.net.callback;

import com.talteria.clorisapp.exception.TalteriaException;
import com.talteria.clorisapp.util.common.ToastUtil;

import rx.Subscriber;

/**
 * 把 Subscriber 的事件转给 ResultCallback；服务器返回的错误（TalteriaException）会先以 toast 提示用户
 */
public class CallbackSubscriber<T> extends Subscriber<T> {

    private final ResultCallback<T> callback;

    public CallbackSubscriber(ResultCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void onNext(T t) {
        callback.onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        if (e instanceof TalteriaException) {
            // Only TalteriaException messages are shown as a toast; other errors reach onFailure
            // without one.
            ToastUtil.showShort(e.getMessage());
        }
        // Runs for every error, after the toast when one is shown.
        callback.onFailure(e);
    }

    @Override
    public void onCompleted() {
        callback.onCompleted();
    }
}
