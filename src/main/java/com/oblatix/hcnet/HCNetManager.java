/*
 * Sets up the SADP discovery and HCNet SDK singletons and offers helpers that the stream client
 * uses. These helpers convert time strings into SDK time structs and offset SDK error numbers into
 * this library's error range.
 */
package com.oblatix.hcnet;

import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_TIME;
import com.hikvision.sadp.Sadp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class HCNetManager {

    final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    static Sadp sadp;
    static HCNetSDK hcNetSdk;

    private HCNetManager() {
    }

    /**
     * Every call re-fetches both SDK singletons, runs NET_DVR_Init, registers the exception
     * handler, sets a 5000 ms connect time and returns a new HCNetManager. It returns null if
     * either SDK is unavailable, and clears up SADP first when only HCNetSDK is missing.
     */
    public static HCNetManager getInstance() {
        sadp = Sadp.getInstance();
        if (sadp == null) return null;

        hcNetSdk = HCNetSDK.getInstance();
        if (hcNetSdk == null) {
            sadp.SADP_Clearup();
            sadp = null;
            return null;
        }

        hcNetSdk.NET_DVR_Init();
        hcNetSdk.NET_DVR_SetExceptionCallBack(HCNetExceptionHandler.getInstance());
        hcNetSdk.NET_DVR_SetConnectTime(5000);

        instance = new HCNetManager();

        return instance;
    }

    static HCNetManager instance;

    /**
     * Returns false and leaves the struct untouched on null input or a parse failure. Otherwise it
     * fills every field of time and returns true.
     */
    boolean toNetTime(String timeStr, NET_DVR_TIME time) {
        boolean isSuccessful = true;

        if (timeStr == null
                || time == null) {
            isSuccessful = false;
        } else {
            // Removes the T and Z separators so that a form like yyyyMMddTHHmmssZ matches the
            // 14-digit pattern yyyyMMddHHmmss.
            timeStr = timeStr.replace("T", "").replace("Z", "");

            try {
                Date date = timeFormat.parse(timeStr);

                Calendar c = Calendar.getInstance();
                c.setTime(date);
                time.dwYear = c.get(Calendar.YEAR);
                // Calendar months are 0-based, so January is 0 and is stored as 1.
                time.dwMonth = c.get(Calendar.MONTH) + 1;
                time.dwDay = c.get(Calendar.DAY_OF_MONTH);
                time.dwHour = c.get(Calendar.HOUR_OF_DAY);
                time.dwMinute = c.get(Calendar.MINUTE);
                time.dwSecond = c.get(Calendar.SECOND);
            } catch (ParseException e) {
                isSuccessful = false;
                e.printStackTrace();
            }
        }

        return isSuccessful;
    }

    /**
     * A nonzero SDK error is shifted up by 50000; for example 7 becomes 50007. A 0 stays 0,
     * meaning success.
     */
    int toErrorCode(int netSdkErrorCode) {
        return netSdkErrorCode != 0 ? netSdkErrorCode + 50000 : 0;
    }

    public HCNetSDK getSdk() {
        return hcNetSdk;
    }

}
