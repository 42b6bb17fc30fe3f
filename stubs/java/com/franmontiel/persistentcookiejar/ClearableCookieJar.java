package com.franmontiel.persistentcookiejar;

import okhttp3.CookieJar;

/**
 * Stand-in for PersistentCookieJar: only the members this app calls. The app uses it only as an
 * OkHttp cookie jar.
 */
public interface ClearableCookieJar extends CookieJar {
}
