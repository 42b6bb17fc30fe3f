/*
 * Event wrapping one Item whose display should be refreshed.
 */
package com.talteria.clorisapp.data.event;

import com.talteria.clorisapp.data.bean.response.Item;

/**
 * to refresh items
 */

public class RefreshItemEvent extends BaseEvent {

    private Item mItem;

    public RefreshItemEvent(Item item) {
        this.mItem = item;
    }

    /**
     * Puts in a new empty Item instead of null, so getItem does not return null for events built
     * this way.
     */
    public RefreshItemEvent() {
        mItem = new Item();
    }


    public Item getItem() {
        return mItem;
    }

    public void setItem(Item mItem) {
        this.mItem = mItem;
    }
}
