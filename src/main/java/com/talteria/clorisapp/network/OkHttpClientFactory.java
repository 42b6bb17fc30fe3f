/*
 * Builds the OkHttp clients for the REST services, taking credentials either from the balance held
 * by ServerAddressManager or from the default RestResponse. Every client adds Accept and uuid
 * headers, keeps cookies in shared preferences, checks TLS against the platform trust store and
 * uses 30-second timeouts. Authorization is not sent up front. When a server answers 401, the
 * authenticator retries with Basic credentials whose password is an MD5 token built from the two
 * pass values around a day stamp. The day stamp and token are refreshed under the builder's lock
 * once the calendar day changes.
 */
package com.talteria.clorisapp.network;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.talteria.clorisapp.data.bean.response.BalanceResponse;
import com.talteria.clorisapp.data.bean.response.RestResponse;
import com.talteria.clorisapp.manager.ServerAddressManager;
import com.talteria.clorisapp.util.common.AppContext;
import com.talteria.clorisapp.util.common.DeviceUtil;
import com.talteria.clorisapp.util.common.TimeUtil;
import com.franmontiel.persistentcookiejar.ClearableCookieJar;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.videogo.util.MD5Util;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Authenticator;
import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;
import okhttp3.logging.HttpLoggingInterceptor;

public class OkHttpClientFactory {

    /**
     * Reads the balance on each call, so a client built after the balance changes gets the new
     * user and pass values.
     */
    public static OkHttpClient createUserClient() {
        BalanceResponse response = ServerAddressManager.getInstance().getBalance();
        OkHttpClientBuilder builder = new OkHttpClientBuilder(
                response.getRestUser(),
                response.getRestPass1(),
                response.getRestPass2());
        return builder.getClient();
    }

    public static OkHttpClient createDefaultClient() {
        RestResponse response = RestResponse.createDefault();
        OkHttpClientBuilder builder = new OkHttpClientBuilder(
                response.getUser(),
                response.getPass1(),
                response.getPass2());
        return builder.getClient();
    }

    /**
     * Builds one client and keeps the state its authenticator needs. user and the two pass values
     * are fixed at construction; the day stamp and token are recomputed later.
     */
    private static class OkHttpClientBuilder {
        private static final String CLIENT_AUTH_HEADER_NAME = "Authorization";

        private OkHttpClient client;
        private String user;
        private String pass1;
        private String pass2;
        private String token;
        private long dayStamp;
        private Date lastUpdate;
        /**
         * SimpleDateFormat is not thread-safe, so after construction it is used only under the
         * builder's lock. It formats in the default time zone, so the day boundary follows the
         * device's zone.
         */
        private SimpleDateFormat dateFormat;

        public OkHttpClientBuilder(String user, String pass1, String pass2) {
            this.user = user;
            this.pass1 = pass1;
            this.pass2 = pass2;
            lastUpdate = new Date();
            dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            // dayStamp must be set before computeToken, which reads it.
            dayStamp = getDayStamp();
            token = computeToken();
            HttpLoggingInterceptor loggingInterceptor = createLoggingInterceptor();
            // BASIC logs only the request and response lines, and the logger below filters those
            // again.
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

            // server certificates are checked against the platform's default trust store
            X509TrustManager trustManager = null;
            SSLContext sslContext = null;
            try {
                TrustManagerFactory trustManagerFactory =
                        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init((KeyStore) null);
                // Takes the first trust manager and casts it to X509TrustManager.
                trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
                sslContext = SSLContext.getInstance("SSL");
                sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            } catch (NoSuchAlgorithmException | KeyStoreException | KeyManagementException e) {
                e.printStackTrace();
            }

            // Hands each host check to HttpsURLConnection's default verifier.
            HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                @Override
                public boolean verify(String s, SSLSession sslSession) {
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
                }
            };
            Authenticator authenticator = createAuthenticator();
            // Interceptors run in the order added, so the logging interceptor sees the request
            // after Accept and uuid have been set. The same cookie jar type, timeouts and
            // authenticator apply to every client this factory makes.
            client = new OkHttpClient.Builder()
                    .cookieJar( createCookieJar() )
                    .retryOnConnectionFailure( true )
                    .addInterceptor( createHeaderInterceptor() )
                    .addInterceptor( loggingInterceptor )
                    .sslSocketFactory( sslContext.getSocketFactory(), trustManager)
                    .hostnameVerifier( hostnameVerifier )
                    .connectTimeout( 30, TimeUnit.SECONDS )
                    .readTimeout( 30, TimeUnit.SECONDS )
                    .writeTimeout( 30, TimeUnit.SECONDS )
                    .authenticator( authenticator )
                    .build();
        }

        public OkHttpClient getClient() {
            return client;
        }

        @NonNull
        private ClearableCookieJar createCookieJar() {
            return new PersistentCookieJar(
                new SetCookieCache(),
                new SharedPrefsCookiePersistor(AppContext.getContext()));
        }

        @NonNull
        private HttpLoggingInterceptor createLoggingInterceptor() {
            return new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String message) {
                    // Only lines that start with a brace or contain the --> or <-- markers reach
                    // Logcat; all other lines are dropped.
                    if (message.startsWith("{")) {
                        Log.d("Requst", message);
                    } else if (message.contains("-->")|| message.contains("<--")) {
                        Log.d("Requst", message);
                    }
                }
            });
        }

        @NonNull
        private Interceptor createHeaderInterceptor() {
            return new Interceptor() {
                @Override
                public Response intercept(Interceptor.Chain chain) throws IOException {
                    Request request = chain.request();
                    // header replaces any existing Accept or uuid value instead of adding a second
                    // one.
                    Request newRequest = request.newBuilder()
                            .header( "Accept", "application/json")
                            .header( "uuid", DeviceUtil.getUuid())
                            .build();
                    return chain.proceed(newRequest);
                }
            };
        }

        @NonNull
        private Authenticator createAuthenticator() {
            return new Authenticator() {
                @Override
                public Request authenticate(Route route, Response response) throws IOException {
                    String currentToken;
                    synchronized (OkHttpClientBuilder.this) {
                        // recompute the token once the day has changed
                        lastUpdate.setTime(System.currentTimeMillis());
                        // Compares today and the day of dayStamp as formatted strings. A dayStamp
                        // from one day and a call just after midnight on the next give different
                        // strings, so dayStamp and token are refreshed before use.
                        if (!TextUtils.equals(dateFormat.format(lastUpdate),dateFormat.format(dayStamp))) {
                            dayStamp = getDayStamp();
                            token = computeToken();
                        }
                        // The token is copied inside the lock, so the header below uses the value
                        // that matches the day check even if another thread refreshes it
                        // afterwards.
                        currentToken = token;
                    }

                    String clientAuthCredentials = Credentials.basic(user, currentToken);
                    return response.request().newBuilder()
                            .header( CLIENT_AUTH_HEADER_NAME, clientAuthCredentials)
                            .build();
                }
            };
        }

        private synchronized String computeToken(){
            // Hashes pass1, then the decimal day stamp, then pass2. For pass1 a, dayStamp 1000 and
            // pass2 b, the hashed text is a1000b. The method is synchronized on the same monitor
            // as the authenticator block, which re-enters it while holding the lock.
            return MD5Util.getMD5String( pass1 + String.valueOf(dayStamp) + pass2 );
        }

        private long getDayStamp() {
            return TimeUtil.getCurrentDayTimestamp();
        }
    }
}
