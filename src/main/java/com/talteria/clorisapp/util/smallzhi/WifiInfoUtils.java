/*
 * Reads the current Wi-Fi connection through a WifiManager taken from the application context.
 * Other classes in this package use the same accessor.
 */
package com.talteria.clorisapp.util.smallzhi;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * 当前连接的 wifi 信息
 */
public class WifiInfoUtils {

    /**
     * 当前 wifi 名称（去掉引号），未连接时返回 ""
     */
    public static String getWifiSsid(Context context) {
        WifiInfo info = getWifiManager(context).getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        // Android reports "<unknown ssid>" when the name cannot be exposed. Mapping it to empty
        // keeps it from ever equalling a real SSID.
        if (ssid == null || "<unknown ssid>".equals(ssid)) {
            return "";
        }
        // Android quotes SSIDs that decode as UTF-8, so a quoted Home becomes Home, while an
        // unquoted name passes through unchanged.
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public static int getWifiNetWorkId(Context context) {
        WifiInfo info = getWifiManager(context).getConnectionInfo();
        // Returns -1 both when there is no connection info and when no network is connected.
        return info == null ? -1 : info.getNetworkId();
    }

    static WifiManager getWifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }
}
