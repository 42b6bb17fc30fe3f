/*
 * Provides one lazily built, process-wide client whose single LegacyApi proxy is made in the
 * constructor.
 */
package com.talteria.clorisapp.network;

import com.talteria.clorisapp.abandon.LegacyApi;
import com.talteria.clorisapp.manager.ServerAddressManager;

import okhttp3.OkHttpClient;

/**
 * Credentials come from ServerAddressManager's getBalance and the base URL from its getRestUrl.
 */
public class LegacyRestApiClient extends BaseRetrofitClient {

    private static volatile LegacyRestApiClient instance;
    private LegacyApi legacyService;

    public LegacyRestApiClient() {
        super();

        // The proxy is made once here, after super has built Retrofit. A later reset does not
        // replace it, so getService keeps returning this proxy.
        legacyService = createService(LegacyApi.class);
    }

    @Override
    public OkHttpClient createHttpClient() {
        return OkHttpClientFactory.createUserClient();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressManager.getInstance().getRestUrl();
    }

    /**
     * Double-checked locking. The volatile field lets the unsynchronized first read see a fully
     * built instance, and the lock keeps two threads from building two instances.
     */
    public static LegacyRestApiClient getInstance() {
        if (instance == null) {
            synchronized (LegacyRestApiClient.class) {
                if (instance == null) {
                    instance = new LegacyRestApiClient();
                }
            }
        }
        return instance;
    }

    public LegacyApi getService() {
        return legacyService;
    }
}
