/*
 * Holds the pair of items in a drag-sort, set together by save and reset by clear. The id getters
 * return an empty string for a missing item. isSameColumn dereferences both items, so check
 * isNoNull before calling it.
 */
package com.talteria.clorisapp.data.model;

import android.text.TextUtils;

import com.talteria.clorisapp.data.bean.response.Item;

/*
 * 拖动排序时的全局存储
 */
public class ItemSortStorage {

    private Item fromItem;
    private Item toItem;
    
    public void save(Item fromItem, Item toItem) {
        this.fromItem = fromItem;
        this.toItem = toItem;
    }

    public void clear() {
        fromItem = null;
        toItem = null;
    }
    
    public boolean isSameColumn() {
        // TextUtils.equals treats two null column ids as the same column.
        return TextUtils.equals(fromItem.getColumnId(), toItem.getColumnId());
    }

    public boolean isNoNull() {
        return fromItem != null && toItem != null;
    }
    
    public String getFromItemId() {
        return fromItem == null ? "" : fromItem.getId();
    }
    
    public String getToItemId() {
        return toItem == null ? "" : toItem.getId();
    }

    public Item getFromItem() {
        return fromItem;
    }

    public void setFromItem(Item fromItem) {
        this.fromItem = fromItem;
    }

    public Item getToItem() {
        return toItem;
    }

    public void setToItem(Item toItem) {
        this.toItem = toItem;
    }
}
