/*
 * Fetches an account balance over HTTP without blocking and reports the outcome through a
 * callback. fetchBalance builds a GET request to the "balance" path under the address from
 * RestResponse.createDefault(). It enqueues the request on the client created in the constructor
 * and passes the body text to the DynamicModel, whose save result becomes the BalanceResponse.
 * Each outcome that reaches a callback ends with onError or onSuccess, then onComplete, on
 * OkHttp's callback thread rather than the main thread.
 */
package com.talteria.clorisapp.remote.device;

import android.support.annotation.NonNull;

import com.talteria.clorisapp.data.bean.response.BalanceResponse;
import com.talteria.clorisapp.data.bean.response.RestResponse;
import com.talteria.clorisapp.data.model.DynamicModel;
import com.talteria.clorisapp.network.OkHttpClientFactory;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Headers;

public class BalanceFetcher {

    /**
     * Built once per instance and reused by every fetchBalance call.
     */
    private OkHttpClient client;
    private DynamicModel model;

    public BalanceFetcher() {
        client = OkHttpClientFactory.createDefaultClient();
        model = new DynamicModel();
    }

    public void fetchBalance(final BalanceCallback callback) {

        // An empty header set, so this request adds no headers of its own.
        Headers headers = new Headers.Builder().build();
        final Request request = new Request.Builder()
                .url(RestResponse.createDefault().getCompletedAddr() + "balance")
                .headers(headers)
                .build();

        client.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                        // A null callback is allowed: the request still runs and its outcome is
                        // dropped.
                        if (callback != null) {
                            callback.onError(e);
                            callback.onComplete();
                        }
                    }

                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response httpResponse) throws IOException {
                        if (httpResponse.body() != null) {
                            // string() reads the whole body into memory. If it throws an
                            // IOException, onResponse exits before any callback method runs.
                            String responseString = httpResponse.body().string();
                            final BalanceResponse response = model.save(responseString);
                            // A null result from save is reported as a NullPointerException
                            // carrying a parse message, so callers handle it through onError like
                            // a network failure.
                            if (response == null) {
                                if (callback != null) {
                                    callback.onError(new NullPointerException("parse balance error"));
                                    callback.onComplete();
                                }
                                return;
                            }
                            if (callback != null) {
                                callback.onSuccess(response);
                                callback.onComplete();
                            }
                        } else {
                            if (callback != null) {
                                callback.onError(new NullPointerException("appResponse body is null"));
                                callback.onComplete();
                            }
                        }
                    }
                });
    }

    public interface BalanceCallback {

        void onSuccess(BalanceResponse response);

        void onError(Exception e);

        void onComplete();
    }

    /**
     * Supplies an empty onComplete so implementers only write onSuccess and onError.
     */
    public static abstract class SimpleBalanceCallback implements BalanceCallback {

        @Override
        public void onComplete() {
        }
    }
}
