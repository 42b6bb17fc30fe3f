/*
 * Checks, scans and switches Wi-Fi connections. connectWifi first deletes any saved configuration
 * with the same SSID, then adds a fresh one built from the password and a WifiSecurity code, and
 * enables it with others disabled. connectToConfigredWifi re-enables a saved network by id, or by
 * name when the id is -1. Callers pass unquoted SSIDs, and the code adds quotes wherever it
 * touches WifiConfiguration.
 */
package com.talteria.clorisapp.util.smallzhi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * wifi 扫描、连接、恢复连接
 */
public class WifiUtils {

    public static boolean isConnectWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Only the active network counts, so Wi-Fi that is associated but not the default network
        // gives false.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected();
    }

    public static boolean isConnectWifi(Context context, String ssid) {
        // ssid must be non-null and unquoted, because it is compared with the unquoted name from
        // WifiInfoUtils.
        return isConnectWifi(context) && ssid.equals(WifiInfoUtils.getWifiSsid(context));
    }

    public static void startScan(Context context) {
        // Only requests a scan. Results arrive later, so searchWifi and WifiSecurity keep seeing
        // the previous results until the scan completes.
        WifiInfoUtils.getWifiManager(context).startScan();
    }

    /**
     * 扫描结果中是否有该 wifi
     */
    public static boolean searchWifi(Context context, String ssid) {
        List<ScanResult> results = WifiInfoUtils.getWifiManager(context).getScanResults();
        if (results != null) {
            for (ScanResult result : results) {
                // Scan-result SSIDs are unquoted, so ssid is compared as passed.
                if (ssid.equals(result.SSID)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 添加并连接 wifi，cipher 见 {@link WifiSecurity}
     */
    public static boolean connectWifi(Context context, String ssid, String pwd, int cipher) {
        WifiManager wifiManager = WifiInfoUtils.getWifiManager(context);
        // Removing the old entry first means the newly added configuration, with the current
        // password, is the one that gets enabled.
        removeWifiConfiguration(context, ssid);
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration stores SSIDs quoted, so Home becomes "Home".
        config.SSID = "\"" + ssid + "\"";
        if (cipher == WifiSecurity.WPA) {
            // A quoted preSharedKey is read as an ASCII passphrase. Key management is not set
            // explicitly for WPA.
            config.preSharedKey = "\"" + pwd + "\"";
        } else if (cipher == WifiSecurity.WEP) {
            config.wepKeys[0] = "\"" + pwd + "\"";
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            // WEP uses the key in slot 0 with shared-key authentication.
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        } else {
            // Any code other than WPA or WEP, including NONE, configures an open network, and pwd
            // is ignored.
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        int netId = wifiManager.addNetwork(config);
        // addNetwork returns -1 on failure. enableNetwork with true disables the other saved
        // networks so the device tries only this one.
        return netId != -1 && wifiManager.enableNetwork(netId, true);
    }

    public static void removeWifiConfiguration(Context context, String ssid) {
        WifiManager wifiManager = WifiInfoUtils.getWifiManager(context);
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                // Every matching entry is removed, not just the first.
                if (("\"" + ssid + "\"").equals(config.SSID)) {
                    wifiManager.removeNetwork(config.networkId);
                }
            }
        }
    }

    /**
     * 连回原来保存过的 wifi，netId 未知（-1）时按名称查找
     */
    public static boolean connectToConfigredWifi(Context context, String ssid, int netId) {
        WifiManager wifiManager = WifiInfoUtils.getWifiManager(context);
        if (netId == -1) {
            List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
            if (configs != null) {
                for (WifiConfiguration config : configs) {
                    // The loop does not break, so when several saved entries share the name, the
                    // last one in the list wins.
                    if (("\"" + ssid + "\"").equals(config.SSID)) {
                        netId = config.networkId;
                    }
                }
            }
        }
        return netId != -1 && wifiManager.enableNetwork(netId, true);
    }
}
