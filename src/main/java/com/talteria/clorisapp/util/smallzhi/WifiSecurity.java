/*
 * Classifies a Wi-Fi network's security into the three codes that WifiUtils.connectWifi accepts.
 * It finds the network with a matching SSID in the last scan results and inspects that result's
 * capabilities string.
 */
package com.talteria.clorisapp.util.smallzhi;

import android.content.Context;
import android.net.wifi.ScanResult;

import java.util.List;

/**
 * wifi 加密方式：0 不加密，1 WEP，2 WPA/WPA2
 */
public class WifiSecurity {
    public static final int NONE = 0;
    public static final int WEP = 1;
    public static final int WPA = 2;

    /**
     * 当前连接的 wifi 的加密方式
     */
    public static int getCurrentWifiSecurity(Context context) {
        return getCipherTypeFromScanResult(context, WifiInfoUtils.getWifiSsid(context));
    }

    /**
     * 从扫描结果中取指定 wifi 的加密方式，找不到时按不加密处理
     */
    public static int getCipherTypeFromScanResult(Context context, String ssid) {
        List<ScanResult> results = WifiInfoUtils.getWifiManager(context).getScanResults();
        if (results != null) {
            for (ScanResult result : results) {
                // The first result with exactly that SSID decides, and a null ssid throws
                // NullPointerException.
                if (ssid.equals(result.SSID)) {
                    String capabilities = result.capabilities == null ? "" : result.capabilities;
                    // WPA is tested first. "[WPA2-PSK-CCMP][ESS]" gives WPA, "[WEP][ESS]" gives
                    // WEP, and "[ESS]" gives NONE.
                    if (capabilities.contains("WPA")) {
                        return WPA;
                    } else if (capabilities.contains("WEP")) {
                        return WEP;
                    }
                    return NONE;
                }
            }
        }
        // A network absent from the scan is treated as open, so stale or empty scan results report
        // NONE even for a secured network.
        return NONE;
    }
}
