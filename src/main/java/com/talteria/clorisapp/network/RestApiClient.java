/*
 * Supplies one lazily built, process-wide Retrofit client whose credentials and base URL both come
 * from the default RestResponse rather than from ServerAddressManager.
 */
package com.talteria.clorisapp.network;

import com.talteria.clorisapp.data.bean.response.RestResponse;

import okhttp3.OkHttpClient;

public class RestApiClient extends BaseRetrofitClient {

    // singleton
    private static volatile RestApiClient instance;

    @Override
    public OkHttpClient createHttpClient() {
        return OkHttpClientFactory.createDefaultClient();
    }

    @Override
    public String getBaseUrl() {
        return RestResponse.createDefault().getCompletedAddr();
    }

    /**
     * Double-checked locking on the volatile field means this method builds at most one client
     * across threads.
     */
    public static RestApiClient getInstance() {
        if (instance == null) {
            synchronized (RestApiClient.class) {
                if (instance == null) {
                    instance = new RestApiClient();
                }
            }
        }
        return instance;
    }

}
