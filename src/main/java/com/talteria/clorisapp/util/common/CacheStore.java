/*
 * Wraps one private SharedPreferences file as a string key-value store. The file is opened in the
 * constructor through AppContext, so AppContext.init must already have run before a CacheStore is
 * created.
 */
package com.talteria.clorisapp.util.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 基于 SharedPreferences 的字符串键值存储
 */
public class CacheStore {

    private final SharedPreferences sp;

    public CacheStore() {
        this("talteria");
    }

    public CacheStore(String name) {
        sp = AppContext.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String get(String key) {
        // A missing key comes back as an empty string, never null.
        return get(key, "");
    }

    public String get(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void put(String key, String value) {
        // apply updates the in-memory map at once and writes to disk in the background, so no
        // write failure reaches the caller.
        sp.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        sp.edit().remove(key).apply();
    }
}
