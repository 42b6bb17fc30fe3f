/*
 * One property of a device type: its multilingual name and a flag telling whether the display name
 * gets the property name appended.
 */
package com.talteria.clorisapp.data.bean.response;

import java.io.Serializable;

/**
 * 设备类型的一个属性，split 为 true 时显示名后附带属性名（如 "开关 [第一路]"）。
 */
public class Prop implements Serializable {

    private Name name;
    private boolean split;

    public Name getName() {
        return name;
    }

    public boolean isSplit() {
        return split;
    }
}
