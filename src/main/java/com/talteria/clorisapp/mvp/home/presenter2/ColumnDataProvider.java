/*
 * Holds the working list of columns for the control screen and edits it in place. Callers remove
 * items by device, host, IR-controller or controller id. They can also rename a host, look up and
 * swap columns, and test emptiness and selection. Three builders turn the list into
 * MultiItemEntity lists for the adapter: headers use type 0, items type 2, and special entries
 * types 1 and 3. The builders set item types on the shared Column and Item objects themselves.
 */
package com.talteria.clorisapp.mvp.home.presenter2;

import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.talteria.clorisapp.data.bean.aux.MultiEntity;
import com.talteria.clorisapp.data.bean.response.Column;
import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.data.bean.response.Name;
import com.talteria.clorisapp.data.model.SortHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 分区相关数据的操作
 */
public class ColumnDataProvider {

    /**
     * Replaced wholesale by setColumns, which stores the caller's list reference, so later edits
     * here change that list too.
     */
    private List<Column> columns = new ArrayList<>();

    public boolean isEmpty() {
        return columns.size() == 0;
    }

    public int getColumnCount() {
        return columns.size();
    }

    public void setColumns(List<Column> columns) {
        this.columns = columns;
    }

    //根据设备的ID移除设备
    public void removeItemByDeviceId(String deviceId) {
        // Stops at the first match across all columns, so a device id that appears twice loses
        // only its first entry.
        for (Column column : columns) {
            for (int i = 0; i < column.getItems().size(); i++) {
                if (TextUtils.equals(column.getItems().get(i).getDeviceId(), deviceId)) {
                    column.getItems().remove(i);
                    return;
                }
            }
        }
    }

    public void removeItemsByHostId(String hostId) {
        for (Column column : columns) {
            // Removal goes through the iterator so every matching item can be dropped while
            // looping without a ConcurrentModificationException.
            Iterator<Item> itemIterator = column.getItems().iterator();
            while (itemIterator.hasNext()) {
                if (TextUtils.equals(itemIterator.next().getHostId(), hostId))
                    itemIterator.remove();
            }
        }
    }

    public void removeItemsByIrControllerId(String irControllerId) {
        for (Column column : columns) {
            Iterator<Item> deviceListIterator = column.getItems().iterator();
            while (deviceListIterator.hasNext()) {
                if (TextUtils.equals(deviceListIterator.next().getIrControllerId(), irControllerId))
                    deviceListIterator.remove();
            }
        }
    }

    public void removeItemsByControllerId(String controllerId) {
        for (Column column : columns) {
            Iterator<Item> deviceListIterator = column.getItems().iterator();
            while (deviceListIterator.hasNext()) {
                if (TextUtils.equals(deviceListIterator.next().getControllerId(), controllerId))
                    deviceListIterator.remove();
            }
        }
    }

    public void updateHostName(String targetHostId, Name newName) {
        // Unlike the removals, this touches every item under the host in every column.
        for (Column column : columns) {
            for (int i = 0; i < column.getItems().size(); i++) {
                if (TextUtils.equals(column.getItems().get(i).getHostId(), targetHostId)) {
                    column.getItems().get(i).setHostName(newName);
                }
            }
        }
    }

    public List<Column> getColumns() {
        return columns;
    }

    public Column findColumn(Column column) {
        return findColumnById(column.getId());
    }

    public Column findColumnById(String columnId) {
        for (Column column : columns) {
            if (TextUtils.equals(column.getId(), columnId)) return column;
        }
        // Callers must handle null when no column has that id.
        return null;
    }

    public boolean isAllColumnsEmpty() {
        for (Column column : columns) {
            if (column.getItems().size() > 0) return false; //有一个不为空, 返回false
        }
        return true;
    }

    public void swapColumns(String fromColId, String toColId) {
        // -1 marks "not found". With duplicate ids the later index wins, and if either id is
        // missing the list is left unchanged.
        int i1 = -1, i2 = -1;
        for (int i = 0; i < columns.size(); i++) {
            Column col = columns.get(i);
            if (TextUtils.equals(fromColId, col.getId()))
                i1 = i;
            if (TextUtils.equals(toColId, col.getId()))
                i2 = i;
        }
        if (i1 != -1 && i2 != -1) {
            SortHelper.swap(columns, i1, i2);

        }
    }

    /**
     * 判断全部是否为被选中状态
     */
    public boolean isAllSelected() {
        // An empty column list counts as all selected. Otherwise each column header and every item
        // in it must be selected; one unselected item returns false.
        for (Column column : columns) {
            if (!column.isSelected()) return false;
            for (Item item : column.getItems()) {
                if (!item.isSelected()) return false;
            }
        }
        return true;
    }

    /**
     * Builds the normal view list. Each column with items and at least one shown item contributes
     * a type-0 header, followed by its non-hidden items as type 2. Columns with no items are
     * skipped.
     */
    public List<MultiItemEntity> buildShownList() {
        List<MultiItemEntity> entities = new ArrayList<>();
        for (Column column : columns) {
            if (column.getItems().size() > 0 && column.checkItemHasShown()) {//如果该分区有显示的元素
                column.setItemType(0);    //设置Item类型为  Column
                entities.add(column);
                for (Item item : column.getItems()) {
                    if (!item.isHidden()) {
                        if (item.isScene()) {
                            item.setItemType(2);
                        } else {
                            item.setItemType(2);
                        }
                        entities.add(item); //加入元素
                    }
                }
            }
        }
        return entities;
    }

    /**
     * 构建包含占位符的列表
     */
    public List<MultiItemEntity> buildListWithPlaceholders() {
        // Edit-mode list that keeps every column. A column with items yields header, items; an
        // empty one yields header, placeholder (type 3), so it stays a valid drop target.
        List<MultiItemEntity> entities = new ArrayList<>();
        for (Column column : columns) {
            column.setItemType(0);
            entities.add(column);

            if (column.getItems().size() == 0) {
                //分区下无设备，标记为占位符
                MultiEntity entity = new MultiEntity();
                entity.setItemType(3);
                entities.add(entity);
            } else {
                for (Item item : column.getItems()) {
                    if (item.isScene()) {
                        item.setItemType(2);
                    } else {
                        item.setItemType(2);
                    }
                    entities.add(item);
                }
            }
        }
        return entities;
    }

    /**
     * One entry per column from copy(0), then a single MultiEntity of type 1 at the end. For
     * example, 2 columns give 3 entries.
     */
    public List<MultiItemEntity> buildColumnSummaryList() {
        List<MultiItemEntity> entities = new ArrayList<>();
        for (Column column : columns) {
            entities.add(column.copy(0));
        }
        entities.add(new MultiEntity(1));
        return entities;
    }

}
