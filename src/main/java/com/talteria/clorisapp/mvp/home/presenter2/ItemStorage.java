/*
 * Keeps a list of items, presumably the ones picked by the user, and operates on them together.
 * Callers add, remove and clear items, remove them by device, host, IR-controller or controller
 * id, hide, show or deselect them all, and query ids, visibility and shareability. getFirst and
 * getIds throw NullPointerException when the list is empty, so callers check isEmpty first.
 */
package com.talteria.clorisapp.mvp.home.presenter2;

import android.text.TextUtils;

import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.util.MiscUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ItemStorage {

    /**
     * Final, so the same list object lives as long as the storage; getItems hands out this live
     * list.
     */
    private final List<Item> items = new ArrayList<>();

    public void addItem(Item item) {
        this.items.add(item);
    }

    public void removeItem(Item item) {
        this.items.remove(item);
    }

    public void clear() {
        this.items.clear();
    }

    public boolean isEmpty() {
        return items.size() == 0;
    }

    public int getSize() {
        return this.items.size();
    }

    public Item getFirst() {
        if (isEmpty()) {
            throw new NullPointerException("Storage is Empty");
        }
        return this.items.get(0);
    }

    public List<Item> getItems() {
        return this.items;
    }

    public void removeByDeviceId(String deviceId) {
        // Removes only the first match; the other removals below drop every match through the
        // iterator.
        for (int i = 0; i < items.size(); i++) {
            if (TextUtils.equals(items.get(i).getDeviceId(), deviceId)) {
                items.remove(i);
                return;
            }
        }
    }

    public void removeByHostId(String hostId) {
        Iterator<Item> iterator = items.iterator();
        while (iterator.hasNext()) {
            if (TextUtils.equals(iterator.next().getHostId(), hostId)) {
                iterator.remove();
            }
        }
    }

    public void removeByIrControllerId(String irControllerId) {
        Iterator<Item> iterator = items.iterator();
        while (iterator.hasNext()) {
            if (TextUtils.equals(iterator.next().getIrControllerId(), irControllerId)) {
                iterator.remove();
            }
        }
    }

    public void removeByControllerId(String controllerId) {
        Iterator<Item> iterator = items.iterator();
        while (iterator.hasNext()) {
            if (TextUtils.equals(iterator.next().getControllerId(), controllerId)) {
                iterator.remove();
            }
        }
    }

    /**
     * Changes the flag on the shared Item objects, so any list holding the same items sees the
     * change.
     */
    public void setAllHidden(boolean hidden) {
        for (Item item : items) {
            item.setHidden(hidden);
        }
    }

    public void deselectAll() {
        for (Item item : items) {
            item.setSelected(false);
        }
    }

    public String[] getIds() {
        if (isEmpty()) {
            throw new NullPointerException("Storage is Empty");
        }
        String[] ids = new String[this.items.size()];
        for (int i = 0; i < this.items.size(); i++) {
            ids[i] = this.items.get(i).getId();
        }
        return ids;
    }

    /**
     * True for an empty list; false as soon as one item is hidden.
     */
    public boolean allVisible() {
        for (Item item : items) {
            if (item.isHidden()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Like ColumnStorage.allItemsOnline: one item failing MiscUtils.isShareable gives false, and
     * an empty list also gives false.
     */
    public boolean allItemsOnline() {
        for (Item item : items) {
            if (!MiscUtils.isShareable(item)) {
                return false;
            }
        }
        return items.size() > 0;
    }

}
