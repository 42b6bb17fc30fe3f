/*
 * Models one device property usable in scenes, with its id, multilingual name, unit suffix and a
 * list of selectable values. Values are appended with addValue or addAllValueList and then put in
 * display order by sortValueList, which compares the order field of each value. Each Value also
 * keeps its owning property's id and name, so a row can print "property: value" on its own. For
 * numeric properties a Value also carries a full range and a current range. Value implements
 * MultiItemEntity, so its itemType picks the row layout in a multi-type list adapter.
 */
package com.talteria.clorisapp.data.bean.response;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.talteria.clorisapp.util.LanguageHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 设备的一个可用于情景的属性及其取值（由 PropertyParser 解析）。
 */
public class Property implements Serializable {

    private String id;
    private Name name;
    private String suffix;
    /**
     * Starts empty rather than null, so addValue and sortValueList work on a new instance;
     * setValueList can still replace it, even with null.
     */
    private List<Value> valueList = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Name getName() {
        return name;
    }

    public void setName(Name name) {
        this.name = name;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public List<Value> getValueList() {
        return valueList;
    }

    public void setValueList(List<Value> valueList) {
        this.valueList = valueList;
    }

    public void addValue(Value value) {
        valueList.add(value);
    }

    /**
     * Appends in the given order; call sortValueList afterwards if the list must follow order.
     */
    public void addAllValueList(List<Value> values) {
        valueList.addAll(values);
    }

    /**
     * 按 order 从小到大排序
     */
    public void sortValueList() {
        Collections.sort(valueList, new Comparator<Value>() {
            @Override
            public int compare(Value o1, Value o2) {
                // A negative result puts o1 first; for example, orders 3 and 1 give 2, so the
                // value with order 1 comes first. Collections.sort is stable, so values with equal
                // order keep their insertion order.
                return o1.order - o2.order;
            }
        });
    }

    /**
     * 属性的一个取值，列表中的一行
     */
    public static class Value implements MultiItemEntity, Serializable {
        private String id;
        private Name name;
        /**
         * Sort key read only by sortValueList; it has a setter but no getter.
         */
        private int order;
        /**
         * The owning property's id and name are kept on each value, so getItemShowName can build
         * its label without a reference back to the Property.
         */
        private String propertyId;
        private Name propertyName;
        private boolean selected;
        private int itemType;
        /**
         * The full allowed interval; curRange is the separate interval that getCurRangeDes prints.
         */
        private PropertyValueRange.Range range;
        private PropertyValueRange.Range curRange;
        private String suffix;

        public Value() {
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public Name getName() {
            return name;
        }

        public void setName(Name name) {
            this.name = name;
        }

        public void setOrder(int order) {
            this.order = order;
        }

        public String getPropertyId() {
            return propertyId;
        }

        public void setPropertyId(String propertyId) {
            this.propertyId = propertyId;
        }

        public Name getPropertyName() {
            return propertyName;
        }

        public void setPropertyName(Name propertyName) {
            this.propertyName = propertyName;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        @Override
        public int getItemType() {
            return itemType;
        }

        public void setItemType(int itemType) {
            this.itemType = itemType;
        }

        /**
         * "属性名: 取值名"，如 "模式: 制冷"
         */
        public String getItemShowName() {
            // LanguageHelper.localize picks the text for the current language out of each Name.
            return String.format("%s: %s", LanguageHelper.localize(propertyName), LanguageHelper.localize(name));
        }

        public PropertyValueRange.Range getRange() {
            return range;
        }

        public void setRange(PropertyValueRange.Range range) {
            this.range = range;
        }

        public PropertyValueRange.Range getCurRange() {
            return curRange;
        }

        public void setCurRange(PropertyValueRange.Range curRange) {
            this.curRange = curRange;
        }

        /**
         * 当前区间的文字，如 "20 ~ 26°C"
         */
        public String getCurRangeDes() {
            // curRange must be set before this call, or getFrom throws a NullPointerException. A
            // null suffix prints nothing, so from 16 to 30 with no suffix gives "16 ~ 30".
            return String.format("%s ~ %s%s", curRange.getFrom(), curRange.getTo(), suffix == null ? "" : suffix);
        }

        public String getSuffix() {
            return suffix;
        }

        public void setSuffix(String suffix) {
            this.suffix = suffix;
        }
    }
}
