/*
 * Holds one Retrofit instance built from an OkHttp client and base URL that a subclass supplies,
 * and hands out API proxies from it. reset rebuilds the instance so that new credentials or a new
 * address take effect.
 */
package com.talteria.clorisapp.network;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public abstract class BaseRetrofitClient {
    private Retrofit retrofit;
    /**
     * The constructor calls the abstract createHttpClient and getBaseUrl. Subclass overrides
     * therefore run before subclass field initializers and must not depend on them.
     */
    public BaseRetrofitClient() {
        initRetrofit();
    }

    private void initRetrofit() {
        OkHttpClient okHttpClient = createHttpClient();
        // init retrofit
        retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(getBaseUrl())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    /**
     * Proxies already made by createService keep the previous Retrofit instance. Call
     * createService again after a reset to use the new client.
     */
    public void reset() {
        initRetrofit();
    }

    public abstract OkHttpClient createHttpClient();
    public abstract String getBaseUrl();

    public <T> T createService(Class<T> clzApiService) {
        if (clzApiService == null) {
            throw new RuntimeException("Api service is null!");
        }
        return retrofit.create(clzApiService);
    }
}
