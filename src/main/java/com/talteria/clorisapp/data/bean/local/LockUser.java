/*
 * A lock user that can be passed as a Parcelable and can also be Java-serialized. Its identity is
 * the id alone, so lists and sets treat two users with the same id as one, even when their names
 * differ.
 */
package com.talteria.clorisapp.data.bean.local;

import android.os.Parcel;
import android.os.Parcelable;

import com.talteria.clorisapp.data.bean.response.Name;
import com.talteria.clorisapp.util.LanguageHelper;

import java.io.Serializable;

/**
 * 门锁用户（Item.users）。JSON: {"id","name":{Name}}。开锁事件也以 LockUser 经 EventBus 发出。
 */
public class LockUser implements Parcelable, Serializable {

    private String id;
    private Name name;

    public LockUser(String id) {
        this.id = id;
    }

    public LockUser(String id, String name) {
        this.id = id;
        // The plain string is turned into a Name through LanguageHelper.toName. The one-argument
        // constructor leaves name null.
        this.name = LanguageHelper.toName(name);
    }

    public String getId() {
        return id;
    }

    public Name getName() {
        return name;
    }

    public void setName(Name name) {
        this.name = name;
    }

    /**
     * 按 id 比较
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LockUser lockUser = (LockUser) o;
        return id != null ? id.equals(lockUser.id) : lockUser.id == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written as id, then name, and the Parcel constructor has to read them back in
        // that same order. name goes through writeSerializable, so Name must stay Serializable.
        dest.writeString(this.id);
        dest.writeSerializable(this.name);
    }

    protected LockUser(Parcel in) {
        this.id = in.readString();
        this.name = (Name) in.readSerializable();
    }

    public static final Creator<LockUser> CREATOR = new Creator<LockUser>() {
        @Override
        public LockUser createFromParcel(Parcel source) {
            return new LockUser(source);
        }

        @Override
        public LockUser[] newArray(int size) {
            return new LockUser[size];
        }
    };
}
