/*
 * One room of the account, parsed from JSON with Gson or rebuilt from a Parcel; it is also
 * Serializable. Columns are created lazily, so callers never get null from getColumns.
 * fillZoneMessage sets the image and name locally when the server returns only the id.
 * writeToParcel and the Parcel constructor must handle the fields in the same order.
 */
package com.talteria.clorisapp.data.bean.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.talteria.clorisapp.util.LanguageHelper;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 区域（房间）。JSON: {"_id","name":{Name},"image","isDefault","columns":[Column]}。
 */
public class Zone extends BaseResponse implements Parcelable, Serializable {

    /**
     * Maps the JSON key _id onto id.
     */
    @SerializedName("_id")
    private String id;
    private Name name;
    private String image;
    private boolean isDefault;
    private List<Column> columns;

    public Zone() {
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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public List<Column> getColumns() {
        // A missing columns array becomes an empty list held by this zone, so items added through
        // the returned list are kept.
        if (columns == null) {
            columns = new ArrayList<>();
        }
        return columns;
    }

    /**
     * newZone 只返回 id，图片和当前语言的名字由本地补上
     */
    public void fillZoneMessage(String image, String name) {
        this.image = image;
        // LanguageHelper.toName turns the plain text into a Name.
        this.name = LanguageHelper.toName(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeSerializable(this.name);
        dest.writeString(this.image);
        dest.writeByte(this.isDefault ? (byte) 1 : (byte) 0);
        // writeTypedList accepts a null list and createTypedArrayList reads it back as null, so a
        // zone parcelled before getColumns was called comes back with null columns, which
        // getColumns then replaces.
        dest.writeTypedList(this.columns);
    }

    protected Zone(Parcel in) {
        this.id = in.readString();
        this.name = (Name) in.readSerializable();
        this.image = in.readString();
        this.isDefault = in.readByte() != 0;
        this.columns = in.createTypedArrayList(Column.CREATOR);
    }

    public static final Creator<Zone> CREATOR = new Creator<Zone>() {
        @Override
        public Zone createFromParcel(Parcel source) {
            return new Zone(source);
        }

        @Override
        public Zone[] newArray(int size) {
            return new Zone[size];
        }
    };
}
