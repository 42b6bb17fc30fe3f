/*
 * Pairs a layout type with a payload of any type, so one BaseQuickAdapter multi-type list can hold
 * different data. The no-argument constructor leaves itemType at 0. Java serialization of an
 * instance succeeds only if data is itself serializable.
 */
package com.talteria.clorisapp.data.bean.aux;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

/**
 * 多类型列表的通用条目：itemType 决定布局，data 为任意数据
 */
public class MultiEntity<T> implements MultiItemEntity, Serializable {

    private T data;
    private int itemType;

    public MultiEntity() {
    }

    public MultiEntity(int itemType) {
        this.itemType = itemType;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
