/*
 * Common base for a scene's condition and action entries, holding the JSON fields both share plus
 * local list state. Subclasses supply getPropertyKey, which returns the property id stored under
 * their own condition or action key. The type string decides both the icon name and whether an
 * entry can be edited. getValue turns a missing value into an empty string. As a MultiItemEntity,
 * the itemType field picks the row layout in the scene list.
 */
package com.talteria.clorisapp.data.bean.response;

import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

/**
 * 情景中的一个点（条件或动作）。JSON: {"point","type","device","deviceName","itemId","hostId","value",
 * "valueName","suffix","from","to","push"}，另加子类的 action/actionName 或 condition/conditionName。
 */
public abstract class ScenePoint implements MultiItemEntity, Serializable {

    /**
     * Not among the JSON fields; it is set locally through setMarkerId.
     */
    private int markerId;
    private String point;
    private String type;
    private String device;
    private String deviceName;
    private String itemId;
    private String hostId;
    private String value;
    private String valueName;
    private String suffix;
    /**
     * Numeric interval bounds for range values; both stay 0 when the keys are absent.
     */
    private int from;
    private int to;
    private boolean push;
    /**
     * Row layout type for the multi-type list; it is 0 until set.
     */
    private int itemType;

    /**
     * 条件为 condition，动作为 action（即属性 id）
     */
    public abstract String getPropertyKey();

    /**
     * 列表中显示的图标名（见 ImageResolver）
     */
    public String getIconType() {
        // Returns type unchanged; a subclass may override this to pick a different icon.
        return type;
    }

    /**
     * 执行手动情景的动作没有编辑页
     */
    public boolean isUnableEdit() {
        // TextUtils.equals accepts null, so a null type counts as editable.
        return TextUtils.equals(type, "manual");
    }

    public int getMarkerId() {
        return markerId;
    }

    public void setMarkerId(int markerId) {
        this.markerId = markerId;
    }

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getHostId() {
        return hostId;
    }

    public void setHostId(String hostId) {
        this.hostId = hostId;
    }

    /**
     * 从不返回 null（空的时段条件也会被 split）
     */
    public String getValue() {
        // Mapping null to "" lets callers split the result without a null check; splitting "" on a
        // separator yields one empty element.
        return value == null ? "" : value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValueName() {
        return valueName;
    }

    public void setValueName(String valueName) {
        this.valueName = valueName;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public int getTo() {
        return to;
    }

    public void setTo(int to) {
        this.to = to;
    }

    public boolean isPush() {
        return push;
    }

    public void setPush(boolean push) {
        this.push = push;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
