/*
 * Caches lists of Column in a process-wide singleton, keyed by the current account id joined with
 * a caller tag, so each account's lists stay apart. A separate key set records what was saved, so
 * load returns null for keys not saved here, and clearAll removes those keys from the CacheStore.
 */
package com.talteria.clorisapp.cache;

import android.os.Bundle;

import com.talteria.clorisapp.data.bean.response.Column;
import com.talteria.clorisapp.manager.AccountManager;
import com.talteria.clorisapp.util.cache.CacheStore;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ColumnCache implements ColumnStore {

    private CacheStore dataCache;
    private Set<String> keys;

    private ColumnCache() {
        dataCache = new CacheStore();
        keys = new HashSet<>();
    }

    public static ColumnCache getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The holder class defers building the instance until getInstance first runs, and class
     * loading creates it only once.
     */
    private static class SingletonHolder {
        private static ColumnCache instance = new ColumnCache();
    }

    @Override
    public void save(List<Column> columns, String tag) {
        String key = toCacheKey(tag);
        keys.add(key);
        dataCache.putList(key, columns);
    }

    @Override
    public List<Column> load(String tag) {
        String key = toCacheKey(tag);
        // The cast is unchecked and returns whatever was stored under the key.
        return keys.contains(key) ? (List<Column>) dataCache.get(key) : null;
    }

    public void remove(String tag) {
        String key = toCacheKey(tag);
        keys.remove(key);
        dataCache.remove(key);
    }

    private String toCacheKey(String tag) {
        // Account "42" with tag "home" gives key "42home"; the account is read at call time, so
        // lists saved under another account are not found.
        return AccountManager.getInstance().getAccountId() + tag;
    }

    public void clearAll() {
        for (String key : keys) {
            dataCache.remove(key);
        }
        keys.clear();
    }

    public void saveState(Bundle bundle) {}

    public void restoreState(Bundle bundle) {}

}
