/*
 * Supplies an identifier that is generated once and then kept. The first call reads it from
 * CacheStore; if none is stored, it creates a random UUID and stores it. The value is then cached
 * in the static field for later calls.
 */
package com.talteria.clorisapp.util.common;

import android.text.TextUtils;

import java.util.UUID;

/**
 * 设备标识
 */
public class DeviceUtil {

    private static String uuid;

    /**
     * 本机的唯一标识，首次生成后保存，之后一直不变
     */
    public static synchronized String getUuid() {
        // The method is synchronized, so two threads cannot each generate and store a different
        // UUID.
        if (uuid == null) {
            CacheStore store = new CacheStore();
            uuid = store.get("uuid");
            if (TextUtils.isEmpty(uuid)) {
                uuid = UUID.randomUUID().toString();
                store.put("uuid", uuid);
            }
        }
        return uuid;
    }
}
