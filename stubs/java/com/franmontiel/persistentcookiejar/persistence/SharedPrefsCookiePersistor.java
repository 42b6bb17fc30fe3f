/*
 * Entries are stored differently from the library, which keeps serialized cookies under a
 * scheme-domain-path-name key: here the key is name|domain|path and the value is a URL line plus
 * Set-Cookie text, so the two stores cannot read each other.
 */
package com.franmontiel.persistentcookiejar.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import com.franmontiel.persistentcookiejar.cache.SetCookieCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Stand-in for PersistentCookieJar's store: only the members this app's cookie jar uses. Each
 * cookie is kept in SharedPreferences in its Set-Cookie form and read back with OkHttp's parser.
 */
public class SharedPrefsCookiePersistor {

    private final SharedPreferences prefs;

    public SharedPrefsCookiePersistor(Context context) {
        prefs = context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE);
    }

    public List<Cookie> loadAll() {
        List<Cookie> cookies = new ArrayList<>();
        for (Object value : prefs.getAll().values()) {
            String setCookie = String.valueOf(value);
            String[] parts = setCookie.split("\n", 2);
            // 第一行是 cookie 所属的地址，第二行是 Set-Cookie 文本
            HttpUrl url = HttpUrl.parse(parts[0]);
            Cookie cookie = url == null || parts.length < 2 ? null : Cookie.parse(url, parts[1]);
            if (cookie != null) {
                cookies.add(cookie);
            }
        }
        return cookies;
    }

    public void saveAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Cookie cookie : cookies) {
            String url = (cookie.secure() ? "https://" : "http://") + cookie.domain() + cookie.path();
            editor.putString(SetCookieCache.keyOf(cookie), url + "\n" + cookie);
        }
        editor.apply();
    }

    public void removeAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Cookie cookie : cookies) {
            editor.remove(SetCookieCache.keyOf(cookie));
        }
        editor.apply();
    }
}
