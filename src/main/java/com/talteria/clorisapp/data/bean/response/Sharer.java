/*
 * One account whose items are visible to the current account, either parsed from JSON or built
 * locally. newInstance() builds the entry for the signed-in account from AccountManager and marks
 * it primary, while newInstance(String) builds a bare entry with only an id. Instances move
 * between Android components as Parcelables: writeToParcel writes the fields in a fixed order, and
 * the Parcel constructor reads them back in the same order.
 */
package com.talteria.clorisapp.data.bean.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.talteria.clorisapp.manager.AccountManager;
import com.talteria.clorisapp.util.LanguageHelper;

/**
 * 把条目共享给本账号的账号。JSON: {"sharer":"<accountId>","name":{Name},"avatar","primary":false}。
 */
public class Sharer implements Parcelable {

    private String sharer;
    private Name name;
    private String avatar;
    private boolean primary;

    public Sharer() {
    }

    /**
     * 本账号自己（主账号），放在账号列表的第一项
     */
    public static Sharer newInstance() {
        Sharer sharer = new Sharer();
        sharer.sharer = AccountManager.getInstance().getAccountId();
        CharSequence accountName = AccountManager.getInstance().getAccountName();
        // A null account name becomes "" before LanguageHelper.toName wraps it into a Name.
        sharer.name = LanguageHelper.toName(accountName == null ? "" : accountName.toString());
        sharer.primary = true;
        return sharer;
    }

    /**
     * Leaves name and avatar null and primary false.
     */
    public static Sharer newInstance(String id) {
        Sharer sharer = new Sharer();
        sharer.sharer = id;
        return sharer;
    }

    public String getSharer() {
        return sharer;
    }

    public Name getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public boolean isPrimary() {
        return primary;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor exactly. Name goes through Java
        // serialization, and the boolean is written as a single byte, 1 or 0.
        dest.writeString(this.sharer);
        dest.writeSerializable(this.name);
        dest.writeString(this.avatar);
        dest.writeByte(this.primary ? (byte) 1 : (byte) 0);
    }

    protected Sharer(Parcel in) {
        this.sharer = in.readString();
        this.name = (Name) in.readSerializable();
        this.avatar = in.readString();
        this.primary = in.readByte() != 0;
    }

    /**
     * Required by Parcelable so the framework can recreate Sharer objects and arrays.
     */
    public static final Creator<Sharer> CREATOR = new Creator<Sharer>() {
        @Override
        public Sharer createFromParcel(Parcel source) {
            return new Sharer(source);
        }

        @Override
        public Sharer[] newArray(int size) {
            return new Sharer[size];
        }
    };
}
