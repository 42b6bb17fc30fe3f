/*
 * Data holder with setters for the outgoing Wi-Fi credentials and user fields. The reply fields
 * stateCode and boxSn have getters only. stateCode stays 0 until filled, which differs from the
 * 801 success code.
 */
package com.talteria.clorisapp.util.smallzhi;

/**
 * 手机经音箱热点发给音箱的 wifi 信息，以及音箱的应答（stateCode 801 成功，boxSn 音箱序列号）
 */
public class TranSportInfo {
    private String SSID;
    private String password;
    private int encryptType;
    private String phoneNumber;
    private String userId;
    private int stateCode;
    private String boxSn;

    public void setSSID(String SSID) {
        this.SSID = SSID;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setEncryptType(int encryptType) {
        this.encryptType = encryptType;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getStateCode() {
        return stateCode;
    }

    public String getBoxSn() {
        return boxSn;
    }
}
