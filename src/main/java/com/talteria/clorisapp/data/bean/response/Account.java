/*
 * Holds the account and notification settings returned by the server; the field names match the
 * JSON keys. It passes between components as a Parcelable. writeToParcel and the Parcel
 * constructor cover the same eleven fields in the same order, so any change to one must be made in
 * the other. The error inherited from BaseResponse is not written, so an Account rebuilt from a
 * Parcel always has a null error.
 */
package com.talteria.clorisapp.data.bean.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 登录 / profile 返回的账号。JSON: {"accountid","openid","phone","accountName","avatar","push","vibrate",
 * "showHost","noDisturb","noDisturbTime":"h,m,h,m","trial"}。
 */
public class Account extends BaseResponse implements Parcelable {

    /**
     * accountid and openid have no setters, so their values come only from deserialization or from
     * a Parcel.
     */
    private String accountid;
    private String openid;
    private String phone;
    private String accountName;
    private String avatar;
    private boolean push;
    private boolean vibrate;
    private boolean showHost;
    private boolean noDisturb;
    /**
     * Kept as the raw server string. Nothing here parses or checks its parts.
     */
    private String noDisturbTime;
    private boolean trial;

    /**
     * Public no-argument constructor. The Parcel constructor is protected and is reached through
     * CREATOR.
     */
    public Account() {
    }

    public String getAccountid() {
        return accountid;
    }

    public String getOpenid() {
        return openid;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public boolean isPush() {
        return push;
    }

    public void setPush(boolean push) {
        this.push = push;
    }

    public boolean isVibrate() {
        return vibrate;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public boolean isShowHost() {
        return showHost;
    }

    public void setShowHost(boolean showHost) {
        this.showHost = showHost;
    }

    public boolean isNoDisturb() {
        return noDisturb;
    }

    public void setNoDisturb(boolean noDisturb) {
        this.noDisturb = noDisturb;
    }

    public String getNoDisturbTime() {
        return noDisturbTime;
    }

    public void setNoDisturbTime(String noDisturbTime) {
        this.noDisturbTime = noDisturbTime;
    }

    public boolean isTrial() {
        return trial;
    }

    public void setTrial(boolean trial) {
        this.trial = trial;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.accountid);
        dest.writeString(this.openid);
        dest.writeString(this.phone);
        dest.writeString(this.accountName);
        dest.writeString(this.avatar);
        // Each boolean is written as one byte, 1 for true and 0 for false. The reader treats any
        // non-zero byte as true.
        dest.writeByte(this.push ? (byte) 1 : (byte) 0);
        dest.writeByte(this.vibrate ? (byte) 1 : (byte) 0);
        dest.writeByte(this.showHost ? (byte) 1 : (byte) 0);
        dest.writeByte(this.noDisturb ? (byte) 1 : (byte) 0);
        dest.writeString(this.noDisturbTime);
        dest.writeByte(this.trial ? (byte) 1 : (byte) 0);
    }

    protected Account(Parcel in) {
        this.accountid = in.readString();
        this.openid = in.readString();
        this.phone = in.readString();
        this.accountName = in.readString();
        this.avatar = in.readString();
        this.push = in.readByte() != 0;
        this.vibrate = in.readByte() != 0;
        this.showHost = in.readByte() != 0;
        this.noDisturb = in.readByte() != 0;
        this.noDisturbTime = in.readString();
        this.trial = in.readByte() != 0;
    }

    public static final Creator<Account> CREATOR = new Creator<Account>() {
        @Override
        public Account createFromParcel(Parcel source) {
            return new Account(source);
        }

        @Override
        public Account[] newArray(int size) {
            return new Account[size];
        }
    };
}
