/*
 * Collects a set of columns, presumably those picked by the user, in insertion order. Callers add,
 * remove and clear them, then query the set as a whole: the first one, all ids, whether any is
 * common, and whether every contained item passes MiscUtils.isShareable. getFirst and getIds throw
 * NullPointerException when nothing is stored, so callers check isEmpty first.
 */
package com.talteria.clorisapp.mvp.home.presenter2;

import com.talteria.clorisapp.data.bean.response.Column;
import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.util.MiscUtils;

import java.util.ArrayList;
import java.util.List;

public class ColumnStorage {

    private List<Column> columns = new ArrayList<>();

    public void addColumn(Column column) {
        this.columns.add(column);
    }

    public void removeColumn(Column column) {
        // Removal relies on Column's equals, and only the first equal entry is removed.
        this.columns.remove(column);
    }

    public void clear() {
        this.columns.clear();
    }

    public boolean isEmpty() {
        return columns.size() == 0;
    }

    public int getSize() {
        return this.columns.size();
    }

    public Column getFirst() {
        if (isEmpty()) {
            throw new NullPointerException("Storage is Empty");
        }
        return this.columns.get(0);
    }

    public String[] getIds() {
        if (isEmpty()) {
            throw new NullPointerException("Storage is Empty");
        }
        String[] ids = new String[this.columns.size()];
        for (int i = 0; i < this.columns.size(); i++) {
            ids[i] = this.columns.get(i).getId();
        }
        return ids;
    }

    /**
     * is there a common column in the storage
     *
     * @return true if there is a common column
     */
    public boolean hasCommonColumn() {
        for (Column column : this.columns) {
            if (column.isCommon()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false as soon as one item fails MiscUtils.isShareable. It also returns false when
     * the columns hold no items at all, because totalCount stays 0. So two empty columns give
     * false.
     */
    public boolean allItemsOnline() {
        int totalCount = 0;
        for (Column column : this.columns) {
            List<Item> items = column.getItems();
            for (Item item : items) {
                totalCount++;
                if (!MiscUtils.isShareable(item)) {
                    return false;
                }
            }
        }
        return totalCount > 0;
    }

    public List<Item> getAllItems() {
        // A new flat list in column order; the items themselves are the same objects held by the
        // columns.
        List<Item> items = new ArrayList<>();
        for (Column column : columns) {
            items.addAll(column.getItems());
        }
        return items;
    }

    public List<Column> getColumns() {
        // Returns the live list, so changes made by the caller show up here.
        return this.columns;
    }

}
