/*
 * Holds one entry parsed from a response, which is either a scene (when sceneId is non-empty) or a
 * device, with its ids, localized Names for its column, zone and host, and maps of scenes, values
 * and props. Gson fills the fields, using the @SerializedName keys where they are given. The
 * Parcelable constructor reads the fields back in the same order that writeToParcel writes them. A
 * list adapter reads getItemType and isSelected. Several getters create an empty container when
 * the field is null. getValue and setValue remap motor and curtain values, so the value that is
 * shown can differ from the value that is stored.
 */
package com.talteria.clorisapp.data.bean.response;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.talteria.clorisapp.data.bean.aux.SelectItemEntity;
import com.talteria.clorisapp.data.bean.local.LockUser;
import com.talteria.clorisapp.util.LanguageHelper;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * MultiItemEntity lets an adapter choose a view type from getItemType, and SelectItemEntity
 * exposes isSelected. Java serialization of a whole Item also needs Name, SceneExtra, Value and
 * the LockUser entries to be serializable.
 */
public class Item extends BaseResponse implements Parcelable, MultiItemEntity, SelectItemEntity, Serializable {

    @SerializedName("_id")
    private String id;

    private String type;
    private Name name;
    private String owner;
    @SerializedName("column")
    private String columnId;
    private Name columnName;
    @SerializedName("zone")
    private String zoneId;
    private Name zoneName;
    private int order;
    @SerializedName("host")
    private String hostId;
    private Name hostName;
    private boolean hidden;
    /**
     * A non-empty sceneId is what makes isScene true, so it decides whether sceneType or
     * deviceType describes this item.
     */
    @SerializedName("scene")
    private String sceneId;
    private String sceneType;
    private String status;

    @SerializedName("device")
    private String deviceId;
    private String deviceType;
    private boolean hasDetail;
    /**
     * isSelected and itemType are list state, yet both are parcelled and both take part in equals
     * and hashCode.
     */
    private boolean isSelected;
    @SerializedName("new")
    private boolean isNew;
    private int itemType;

    private SceneExtra sceneExtra;

    private List<LockUser> users;

    /**
     * Holds the raw value. getValue may return a remapped form of it, and getRealValue returns it
     * unchanged.
     */
    private String value;
    private String prop;

    @SerializedName("ir-controller")
    private String irControllerId;

    @SerializedName("camera")
    private String serialnumber;

    private String user;
    private String password;
    private String originItem;

    @SerializedName("hver")
    private String hostVer;

    @SerializedName("controller")
    private String controllerId;

    private Map<String, String> scenes;

    private Map<String, Value> values;

    private Map<String, String> props;

    public Item() {
    }

    /**
     * The write order must match Item(Parcel) field for field. A new field must be added at the
     * same position in both, or every later read gets the wrong data. Booleans travel as one byte,
     * 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.type);
        dest.writeSerializable(this.name);
        dest.writeString(this.owner);
        dest.writeString(this.columnId);
        dest.writeSerializable(this.columnName);
        dest.writeString(this.zoneId);
        dest.writeSerializable(this.zoneName);
        dest.writeInt(this.order);
        dest.writeString(this.hostId);
        dest.writeSerializable(this.hostName);
        dest.writeByte(this.hidden ? (byte) 1 : (byte) 0);
        dest.writeString(this.sceneId);
        dest.writeString(this.sceneType);
        dest.writeString(this.status);
        dest.writeString(this.deviceId);
        dest.writeString(this.deviceType);
        dest.writeByte(this.hasDetail ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isNew ? (byte) 1 : (byte) 0);
        dest.writeInt(this.itemType);
        dest.writeParcelable(this.sceneExtra, flags);
        dest.writeTypedList(this.users);
        dest.writeString(this.value);
        dest.writeString(this.prop);
        dest.writeString(this.irControllerId);
        dest.writeString(this.serialnumber);
        dest.writeString(this.user);
        dest.writeString(this.password);
        dest.writeString(this.originItem);
        dest.writeString(this.hostVer);
        dest.writeString(this.controllerId);

        // Each map is written as an entry count followed by key/value pairs. The lazy getters
        // replace a null map with an empty one, so writing never meets null and a null field
        // becomes an empty map. HashMap iteration order does not matter, because the reader
        // rebuilds the maps by key.
        dest.writeInt(getScenes().size());
        for (Map.Entry<String, String> item : getScenes().entrySet()) {
            dest.writeString(item.getKey());
            dest.writeString(item.getValue());
        }
        dest.writeInt(getValues().size());
        for (Map.Entry<String, Value> item : getValues().entrySet()) {
            dest.writeString(item.getKey());
            dest.writeParcelable(item.getValue(), flags);
        }
        dest.writeInt(getProps().size());
        for (Map.Entry<String, String> item : getProps().entrySet()) {
            dest.writeString(item.getKey());
            dest.writeString(item.getValue());
        }
    }

    /**
     * Reads in exactly the order writeToParcel writes. Any mismatch shifts every later read.
     */
    protected Item(Parcel in) {
        this.id = in.readString();
        this.type = in.readString();
        this.name = (Name) in.readSerializable();
        this.owner = in.readString();
        this.columnId = in.readString();
        this.columnName = (Name) in.readSerializable();
        this.zoneId = in.readString();
        this.zoneName = (Name) in.readSerializable();
        this.order = in.readInt();
        this.hostId = in.readString();
        this.hostName = (Name) in.readSerializable();
        this.hidden = in.readByte() != 0;
        this.sceneId = in.readString();
        this.sceneType = in.readString();
        this.status = in.readString();
        this.deviceId = in.readString();
        this.deviceType = in.readString();
        this.hasDetail = in.readByte() != 0;
        this.isSelected = in.readByte() != 0;
        this.isNew = in.readByte() != 0;
        this.itemType = in.readInt();
        // The nested Parcelable is read generically, so it is given SceneExtra's class loader to
        // find its CREATOR.
        this.sceneExtra = in.readParcelable(SceneExtra.class.getClassLoader());
        this.users = in.createTypedArrayList(LockUser.CREATOR);
        this.value = in.readString();
        this.prop = in.readString();
        this.irControllerId = in.readString();

        this.serialnumber = in.readString();
        this.user = in.readString();
        this.password = in.readString();
        this.originItem = in.readString();
        this.hostVer = in.readString();
        this.controllerId = in.readString();

        // Each map is rebuilt with the count as its initial capacity. A count of 0 gives an empty
        // map, never null.
        int scenesSize = in.readInt();
        this.scenes = new HashMap<>(scenesSize);
        for (int i = 0; i < scenesSize; i++) {
            String key = in.readString();
            String value = in.readString();
            this.scenes.put(key, value);
        }
        int valuesSize = in.readInt();
        this.values = new HashMap<>(valuesSize);
        for (int i = 0; i < valuesSize; i++) {
            String key = in.readString();
            Value parcelable = in.readParcelable(Value.class.getClassLoader());
            this.values.put(key, parcelable);
        }

        int propsSize = in.readInt();
        this.props = new HashMap<>(propsSize);
        for (int i = 0; i < propsSize; i++) {
            String key = in.readString();
            String value = in.readString();
            this.props.put(key, value);
        }
    }

    public static final Creator<Item> CREATOR = new Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel source) {
            return new Item(source);
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Creates and stores an empty Name when none is set, so this never returns null.
     * getColumnName, getZoneName and getHostName can return null.
     */
    public Name getName() {
        if (name == null) {
            name = new Name();
        }
        return name;
    }

    public void setName(Name name) {
        this.name = name;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getSceneId() {
        return sceneId;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    public String getColumnId() {
        return columnId;
    }

    public void setColumnId(String columnId) {
        this.columnId = columnId;
    }

    public String getSceneType() {
        return sceneType;
    }

    public void setSceneType(String sceneType) {
        this.sceneType = sceneType;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getHostId() {
        return hostId;
    }

    public void setHostId(String hostId) {
        this.hostId = hostId;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so an item is a scene only when sceneId has at
     * least one character.
     */
    public boolean isScene() {
        return !TextUtils.isEmpty(sceneId);
    }

    /**
     * For example, sceneId "s1" with sceneType "manual" gives "manual", and a null sceneId gives
     * deviceType.
     */
    public String getItemRealType() {
        if (isScene()) {
            return sceneType;
        } else {
            return deviceType;
        }
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    /**
     * The choice rests on whether deviceType is empty, not on isScene. An item with both types set
     * returns deviceType.
     */
    public String getSceneOptionType() {
        return TextUtils.isEmpty(deviceType) ? sceneType : deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public Name getColumnName() {
        return columnName;
    }

    public void setColumnName(Name columnName) {
        this.columnName = columnName;
    }

    public Name getZoneName() {
        return zoneName;
    }

    public void setZoneName(Name zoneName) {
        this.zoneName = zoneName;
    }

    public Name getHostName() {
        return hostName;
    }

    public void setHostName(Name hostName) {
        this.hostName = hostName;
    }

    public String getIrControllerId() {
        return irControllerId;
    }

    public void setIrControllerId(String irControllerId) {
        this.irControllerId = irControllerId;
    }

    /**
     * Returns "" instead of null, so callers can compare or concatenate without a null check.
     */
    public String getSerialnumber() {
        return TextUtils.isEmpty(serialnumber) ? "" : serialnumber;
    }

    public void setSerialnumber(String serialnumber) {
        this.serialnumber = serialnumber;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getOriginItem() {
        return originItem;
    }

    public void setOriginItem(String originItem) {
        this.originItem = originItem;
    }

    public String getHostVer() {
        return hostVer;
    }

    public void setHostVer(String hostVer) {
        this.hostVer = hostVer;
    }

    public String getControllerId() {
        return controllerId;
    }

    public void setControllerId(String controllerId) {
        this.controllerId = controllerId;
    }

    /**
     * Creates and stores an empty map when none is set, so updateDeviceProp and getDeviceProp work
     * on a fresh item.
     */
    public Map<String, String> getProps() {
        if (props == null) {
            props = new HashMap<>();
        }
        return props;
    }

    public void setProps(Map<String, String> props) {
        this.props = props;
    }

    /**
     * For "built-in-motor" the raw number is snapped: "50" gives "100" and "49" gives "0". For the
     * two motor-control types, a raw "255" comes back as "2". Every other value and type is
     * returned unchanged.
     */
    public String getValue() {
        if (isCurtain()) {
            // If parsing fails, including on a null value, intValue stays 0 and the result is "0".
            int intValue = 0;
            try {
                intValue = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            return String.valueOf(intValue >= 50 ? 100 : 0);  // 如果当前的数值大于50 需要全部转化为100 如果小于50 需要全部转化为0
        } else if (isMotorDevice() && TextUtils.equals(value, "255")) {
            return "2";
        } else {
            return value;
        }
    }

    public String getRealValue() {
        return value;
    }

    /**
     * For motor and curtain types, "2" and "255" are ignored and the previous value is kept.
     * deviceType must therefore be set before the value for this check to apply. Gson fills the
     * field directly without this setter, so a parsed value can still be "255".
     */
    public void setValue(String value) {
        if (isMotorDevice() || isCurtain()) { // 只有电机类型修改这个
            if (TextUtils.equals(value, "2") || TextUtils.equals(value, "255")) {
                return;
            }
        }
        this.value = value;
    }

    /**
     * Exact string match against the two motor-control types only.
     */
    private boolean isMotorDevice() {
        return TextUtils.equals(getDeviceType(), "motor-control-1-way")
                || TextUtils.equals(getDeviceType(), "motor-control-2-way");
    }

    private boolean isCurtain() {
        return TextUtils.equals(getDeviceType(), "built-in-motor");
    }

    public String getProp() {
        return prop;
    }

    public void setProp(String prop) {
        this.prop = prop;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    //region 其他

    @Override
    public int getItemType() {
        return itemType;
    }

    @Override
    public boolean isSelected() {
        return isSelected;
    }

    public boolean isHasDetail() {
        return hasDetail;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public void setHasDetail(boolean hasDetail) {
        this.hasDetail = hasDetail;
    }

    public Map<String, String> getScenes() {
        if (scenes == null) {
            scenes = new HashMap<>();
        }
        return scenes;
    }

    public void setScenes(Map<String, String> scenes) {
        this.scenes = scenes;
    }

    /**
     * getValues never returns null, so this is true exactly when values holds at least one entry.
     * Calling it also stores an empty map if none existed.
     */
    public boolean tempFilter() {
        return getValues() != null && getValues().size() > 0;
    }

    /**
     * Matches four device types exactly and ignores sceneId.
     */
    public boolean isDeviceScene() {
        return (TextUtils.equals(getDeviceType(), "scene-selector") ||
                TextUtils.equals(getDeviceType(), "scene-selector-3-way") ||
                TextUtils.equals(getDeviceType(), "gesture-recognizer") ||
                TextUtils.equals(getDeviceType(), "emergency-button"));
    }

    /*
     *  判断icon的类型
     *  有的时候场景的反弹开关需要单独重新判断
     */
    public String getIconTypeOfScene() {
        // Non-scene rebound switches of all three widths share the icon key "rebound-switch-0".
        // Scenes give "scene_manual" for sceneType "manual" and "scene_trigger" for any other
        // sceneType, including null. Every other item gives its deviceType.
        if (!isScene() && (TextUtils.equals(getDeviceType(), "rebound-switch-1-way") || TextUtils.equals(getDeviceType(), "rebound-switch-2-way") || TextUtils.equals(getDeviceType(), "rebound-switch-3-way"))) {
            return "rebound-switch-0";
        } else if (isScene()) {
            if (TextUtils.equals(getSceneType(), "manual")) {
                return "scene_manual";
            } else {
                return "scene_trigger";
            }
        }
        return getDeviceType();
    }

    /**
     * Aliases live in sceneExtra, which is created here if needed, so they are parcelled as part
     * of it.
     */
    public void setAlias(List<Name> alias) {
        checkSceneExtra();
        sceneExtra.setAlias(alias);
    }

    /**
     * Even a read creates sceneExtra, which changes this item's equals and hashCode. When no alias
     * is stored, the empty list returned is not kept, so adding to it is lost; use setAlias to
     * store aliases.
     */
    public List<Name> getAlias() {
        checkSceneExtra();
        return sceneExtra.getAlias();
    }

    private void checkSceneExtra() {
        if (sceneExtra == null) {
            sceneExtra = new SceneExtra();
        }
    }

    public void updateDeviceProp(String key, String value) {
        getProps().put(key, value);
    }

    public String getDeviceProp(String key) {
        return getProps().get(key);
    }
    //endregion

    //region getSetValues

    public Map<String, Value> getValues() {
        if (values == null) {
            values = new HashMap<>();
        }
        return values;
    }

    public void setValues(Map<String, Value> values) {
        this.values = values;
    }

    //endregion

    public List<LockUser> getUsers() {
        // A null list yields a new empty list that is not stored, so changes to it are lost.
        // addLockUser is the method that creates and keeps the list.
        return (users == null) ? new ArrayList<>() : users;
    }

    public void setUsers(List<LockUser> users) {
        this.users = users;
    }

    /**
     * Finds the first entry for which user.equals returns true, removes it and returns its former
     * index. Returns -1 when nothing matches or the list is null. user must be non-null.
     */
    public int removeLockUser(LockUser user) {
        for (int i = 0; i < getUsers().size(); i++) {
            if (user.equals(getUsers().get(i))) {
                getUsers().remove(i);
                return i;
            }
        }
        return -1;
    }

    /**
     * Replaces the first equal entry in place and returns its index. When none matches it returns
     * -1 and adds nothing.
     */
    public int setLockUser(LockUser user) {
        for (int i = 0; i < getUsers().size(); i++) {
            if (user.equals(getUsers().get(i))) {
                getUsers().set(i, user);
                return i;
            }
        }
        return -1;
    }

    public void addLockUser(LockUser user) {
        if (users == null) {
            users = new ArrayList<>();
        }
        users.add(user);
    }


    //region new
    public Item copy(int itemType) {
        // Copies only ids, types, names, order, owner, selection and alias. hidden, status, value,
        // props, values, scenes, users, hostName, hostVer and the other fields keep their
        // defaults. Name objects and the alias list are shared by reference, so changing them
        // affects both items. Reading getAlias also creates a SceneExtra on this item.
        Item item = new Item();
        item.setColumnId(this.columnId);
        item.setColumnName(this.columnName);
        item.setZoneName(this.zoneName);
        item.setDeviceId(this.deviceId);
        item.setDeviceType(this.deviceType);
        item.setHostId(this.hostId);
        item.setId(this.id);
        item.setAlias(this.getAlias());
        item.setItemType(itemType);
        item.setName(this.name);
        item.setOrder(this.order);
        item.setOwner(this.owner);
        item.setSceneId(this.sceneId);
        item.setSceneType(this.sceneType);
        item.setSelected(this.isSelected);
        item.setType(this.type);
        item.setZoneId(this.zoneId);
        return item;
    }

    /**
     * Same as copy(int), keeping the current itemType.
     */
    public Item copy() {
        return copy(this.itemType);
    }

    /**
     * sceneId is left unset, so isScene stays false until the caller assigns one.
     */
    public static Item newSceneItem() {
        Item item = new Item();
        item.setType("scene");
        item.setSceneType("manual");
        return item;
    }

    /**
     * A point of type "trigger" gets sceneType "trigger" and sceneId "temp", which makes isScene
     * true and getItemRealType return "trigger". deviceType holds the point's type in both
     * branches.
     */
    public static Item newDeviceItem(ScenePoint point) {
        Item item = new Item();
        item.setType("device");
        item.setDeviceType(point.getType());
        item.setDeviceId(point.getDevice());
        item.setId(point.getItemId());
        item.setHostId(point.getHostId());
        if (TextUtils.equals("trigger", point.getType())) {
            item.setSceneType(point.getType());
            item.setSceneId("temp");
        } else {
            item.setDeviceType(point.getType());
        }
        item.setName(LanguageHelper.toName(point.getDeviceName()));
        return item;
    }


    @Override
    public boolean equals(Object o) {
        // Compares only the order, flags, itemType, ids, types, name, owner and sceneExtra. value,
        // status, the maps, users and the column, zone and host names are ignored. SceneExtra does
        // not override equals, so two items match only if both lack one or they share the same
        // instance.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Item item = (Item) o;

        if (order != item.order) return false;
        if (hidden != item.hidden) return false;
        if (isSelected != item.isSelected) return false;
        if (itemType != item.itemType) return false;
        if (id != null ? !id.equals(item.id) : item.id != null) return false;
        if (type != null ? !type.equals(item.type) : item.type != null) return false;
        if (name != null ? !name.equals(item.name) : item.name != null) return false;
        if (owner != null ? !owner.equals(item.owner) : item.owner != null) return false;
        if (columnId != null ? !columnId.equals(item.columnId) : item.columnId != null)
            return false;
        if (zoneId != null ? !zoneId.equals(item.zoneId) : item.zoneId != null) return false;
        if (hostId != null ? !hostId.equals(item.hostId) : item.hostId != null) return false;
        if (sceneId != null ? !sceneId.equals(item.sceneId) : item.sceneId != null) return false;
        if (sceneType != null ? !sceneType.equals(item.sceneType) : item.sceneType != null)
            return false;
        if (deviceId != null ? !deviceId.equals(item.deviceId) : item.deviceId != null)
            return false;
        if (deviceType != null ? !deviceType.equals(item.deviceType) : item.deviceType != null)
            return false;
        return sceneExtra != null ? sceneExtra.equals(item.sceneExtra) : item.sceneExtra == null;

    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal items hash alike. Changing
        // isSelected, itemType or sceneExtra changes the hash, so such an item must not be changed
        // while it is a key in a hash-based collection.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (owner != null ? owner.hashCode() : 0);
        result = 31 * result + (columnId != null ? columnId.hashCode() : 0);
        result = 31 * result + (zoneId != null ? zoneId.hashCode() : 0);
        result = 31 * result + order;
        result = 31 * result + (hostId != null ? hostId.hashCode() : 0);
        result = 31 * result + (hidden ? 1 : 0);
        result = 31 * result + (sceneId != null ? sceneId.hashCode() : 0);
        result = 31 * result + (sceneType != null ? sceneType.hashCode() : 0);
        result = 31 * result + (deviceId != null ? deviceId.hashCode() : 0);
        result = 31 * result + (deviceType != null ? deviceType.hashCode() : 0);
        result = 31 * result + (isSelected ? 1 : 0);
        result = 31 * result + itemType;
        result = 31 * result + (sceneExtra != null ? sceneExtra.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    //endregion

    private static class SceneExtra implements Parcelable, Serializable {

        /**
         * Holds the alias names for the item. getAlias substitutes a fresh, unstored empty list
         * when alias is null.
         */
        private List<Name> alias;

        public SceneExtra() {
        }

        public List<Name> getAlias() {
            return alias == null ? new ArrayList<>() : alias;
        }

        public void setAlias(List<Name> alias) {
            this.alias = alias;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeList(this.alias);
        }

        public int describeContents() {
            return 0;
        }

        /**
         * Reads into a new list, so alias is non-null after unparcelling.
         */
        protected SceneExtra(Parcel in) {
            this.alias = new ArrayList<Name>();
            in.readList(this.alias, Name.class.getClassLoader());
        }

        public static final Creator<SceneExtra> CREATOR = new Creator<SceneExtra>() {
            @Override
            public SceneExtra createFromParcel(Parcel source) {
                return new SceneExtra(source);
            }

            @Override
            public SceneExtra[] newArray(int size) {
                return new SceneExtra[size];
            }
        };
    }

    /**
     * One entry of the values map. The JSON key "default" fills defaultxx, since default cannot
     * name a Java field.
     */
    public static class Value implements Parcelable, Serializable {

        private String onclick;
        @SerializedName("default")
        private boolean defaultxx;
        private Name name;

        public Value() {
        }

        public String getOnclick() {
            return onclick;
        }

        public void setOnclick(String onclick) {
            this.onclick = onclick;
        }

        public boolean isDefaultxx() {
            return defaultxx;
        }

        public void setDefaultxx(boolean defaultxx) {
            this.defaultxx = defaultxx;
        }

        public Name getName() {
            return name;
        }

        public void setName(Name name) {
            this.name = name;
        }

        /**
         * The flag is written as a byte. Value(Parcel) must read onclick, the flag and name in
         * this same order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.onclick);
            dest.writeByte(this.defaultxx ? (byte) 1 : (byte) 0);
            dest.writeSerializable(this.name);
        }

        public int describeContents() {
            return 0;
        }


        protected Value(Parcel in) {
            this.onclick = in.readString();
            this.defaultxx = in.readByte() != 0;
            this.name = (Name) in.readSerializable();
        }

        public static final Creator<Value> CREATOR = new Creator<Value>() {
            @Override
            public Value createFromParcel(Parcel source) {
                return new Value(source);
            }

            @Override
            public Value[] newArray(int size) {
                return new Value[size];
            }
        };
    }
}
