/*
 * Adds a fixed layout type to SelectEntity. The only constructor takes the type, so data has to be
 * filled in afterwards with setData.
 */
package com.talteria.clorisapp.data.bean.aux;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 可选中的多类型列表条目
 */
public class SelectMultiEntity<T> extends SelectEntity<T> implements MultiItemEntity {

    private int itemType;

    public SelectMultiEntity(int itemType) {
        this.itemType = itemType;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
