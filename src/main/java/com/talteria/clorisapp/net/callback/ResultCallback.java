/*
 * Base callback for request results. Subclasses must handle success and failure, and may override
 * onCompleted, which does nothing by default.
 */
package com.talteria.clorisapp.net.callback;

/**
 * 请求结果回调
 */
public abstract class ResultCallback<T> {

    public abstract void onSuccess(T data);

    public abstract void onFailure(Throwable error);

    /**
     * 请求结束时调用（出错时不调用）
     */
    public void onCompleted() {
    }
}
