/*
 * Two-level cache of Serializable values, with an in-memory LruCache in front of a DiskCache.
 * Every put is written to both levels, and disk hits are copied back into memory. Disk entries get
 * a lifetime of 604,800 seconds (seven days).
 */
package com.talteria.clorisapp.util.cache;

import android.support.annotation.NonNull;
import android.util.LruCache;

import com.talteria.clorisapp.util.common.FileUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CacheStore {


    private static int MEGABYTE = 1024 * 1024;
    private LruCache<String, Object> memory;
    private DiskCache disk;

    public CacheStore() {
        disk = DiskCache.open(FileUtil.cacheDir("/zhhjia"));
        // LruCache's default size of one per entry makes this bound 5,242,880 entries, not bytes.
        memory = new LruCache<String, Object>(MEGABYTE * 5);
    }


    public <T extends Serializable> void putList(
            String key, List<T> list) {
        // The list is cast, so it must be an ArrayList; other List types throw ClassCastException.
        memory.put(key, (ArrayList<T>) list);
        disk.putObject(key, (ArrayList<T>) list, 60 * 60 * 24 * 7);
    }

    public <T extends Serializable> void put(
            @NonNull String key, @NonNull T value) {
        memory.put(key, value);
        disk.putObject(key, value, 60 * 60 * 24 * 7);
    }

    public <T extends Serializable> T get(@NonNull String key) {
        T t = (T) memory.get(key);
        if (t == null) {
            t = (T) disk.getObject(key);
            if (t != null) {
                memory.put(key, t);
            }
        }
        return t;
    }

    public void remove(String key) {
        memory.remove(key);
        disk.remove(key);
    }


}
