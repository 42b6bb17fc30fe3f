/*
 * Records a phone number, a password and the creation time in epoch milliseconds. equals and
 * hashCode use only the phone, so a newer record for the same number equals the older one and
 * matches it in set or list lookups, whatever its password or time.
 */
package com.talteria.clorisapp.data.bean.local;

/**
 * 一条登录记录，按手机号去重（见 LoginHistoryStore）
 */
public class LoginHistory {

    private String phone;
    private String password;
    private long lastLogin;

    public LoginHistory(String phone, String password) {
        this.phone = phone;
        this.password = password;
        this.lastLogin = System.currentTimeMillis();
    }

    public String getPhone() {
        return phone;
    }

    public String getPassword() {
        return password;
    }

    public long getLastLogin() {
        return lastLogin;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LoginHistory that = (LoginHistory) o;
        return phone != null ? phone.equals(that.phone) : that.phone == null;
    }

    @Override
    public int hashCode() {
        return phone != null ? phone.hashCode() : 0;
    }
}
