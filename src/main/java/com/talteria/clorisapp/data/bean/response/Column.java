/*
 * A column inside a zone that holds its items. It also serves as a multi-type list entry, with a
 * selection flag and an itemType that only the app sets. Identity is id plus zone, so copies made
 * with copy equal the original whatever their itemType or selection. It travels as a Parcelable,
 * with items written as a typed list.
 */
package com.talteria.clorisapp.data.bean.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 区域中的栏目。JSON: {"_id","name":{Name},"zone":"<zoneId>","common":false,"items":[Item]}。
 */
public class Column implements Parcelable, MultiItemEntity, Serializable {

    /**
     * Gson maps the JSON key "_id" to this field.
     */
    @SerializedName("_id")
    private String id;
    private Name name;
    private String zone;
    private boolean common;
    private List<Item> items;
    private boolean isSelected;
    private int itemType;

    public Column() {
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

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public boolean isCommon() {
        return common;
    }

    /**
     * On the first call with a null list, creates and stores an empty list. It therefore never
     * returns null, and later additions stay in this Column.
     */
    public List<Item> getItems() {
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    /**
     * 复制栏目用于列表显示，items 为同一个列表
     */
    public Column copy(int itemType) {
        Column column = new Column();
        column.id = this.id;
        column.name = this.name;
        column.zone = this.zone;
        column.common = this.common;
        column.items = this.items;
        column.isSelected = this.isSelected;
        column.itemType = itemType;
        return column;
    }

    /**
     * 栏目中是否有未隐藏的条目
     */
    public boolean checkItemHasShown() {
        // Returns false for an empty column, and true as soon as any item is not hidden.
        for (Item item : getItems()) {
            if (!item.isHidden()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        // Only id and zone count; name, common, items, isSelected and itemType are ignored.
        // hashCode uses the same two fields.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Column column = (Column) o;

        if (id != null ? !id.equals(column.id) : column.id != null) return false;
        return zone != null ? zone.equals(column.zone) : column.zone == null;
    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (zone != null ? zone.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeSerializable(this.name);
        dest.writeString(this.zone);
        dest.writeByte(this.common ? (byte) 1 : (byte) 0);
        // writeTypedList writes -1 for a null list, and createTypedArrayList reads that back as
        // null. getItems then replaces it on demand.
        dest.writeTypedList(this.items);
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        dest.writeInt(this.itemType);
    }

    protected Column(Parcel in) {
        this.id = in.readString();
        this.name = (Name) in.readSerializable();
        this.zone = in.readString();
        this.common = in.readByte() != 0;
        this.items = in.createTypedArrayList(Item.CREATOR);
        this.isSelected = in.readByte() != 0;
        this.itemType = in.readInt();
    }

    public static final Creator<Column> CREATOR = new Creator<Column>() {
        @Override
        public Column createFromParcel(Parcel source) {
            return new Column(source);
        }

        @Override
        public Column[] newArray(int size) {
            return new Column[size];
        }
    };
}
