/*
 * Declares the contracts between the control screen's view and its presenters. Presenter behaviour
 * is split three ways: column (zone) operations, per-item operations, and scene and mode handling.
 * One ControlView receives the results. Columns and items travel to the view as MultiItemEntity
 * lists, so one list can hold both headers and entries. The view also takes button-state flags and
 * position-based change notices.
 */
package com.talteria.clorisapp.mvp.home.contract;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.talteria.clorisapp.base.MvpView;
import com.talteria.clorisapp.base.Presenter;
import com.talteria.clorisapp.data.bean.response.Column;
import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.data.event.BatchEvent;

import java.util.List;

/**
 * Contract for the control screens.
 */
public interface ControlContract {

    /**
     * Column-level operations; several act on whatever is currently selected rather than on a
     * passed column.
     */
    interface ColumnPresenter extends Presenter {
        void updateZoneSetting(String provinces, String city);

        void renameZone(String name);

        void deleteSelectedColumns();

        void reorderColumnItems(String origin, String target);

        void bindItems(String origin, String destId);

        void refreshSelectionState();

        void toggleColumnSelected(Column column);

        void selectAllItemsInColumn(Column column);
    }

    /**
     * Item-level operations. Only swapItems and isItemVisible return a result to the caller, and
     * getDeviceActivity returns the Activity class to open for an item.
     */
    interface DevicePresenter extends Presenter {
        void renameItem(String name);

        void deleteSelectedItems();

        void shareItem();

        void removeSharedItem();

        boolean swapItems(Column toColumn, Item dragged, Item target);

        void attachItem(String columnId, String itemId);

        void detachItem(String dragStart, String child);

        void markItemViewed(Item item, int position);

        void setItemsHidden();

        boolean isItemVisible(Item item);

        void showSelectedItems();

        void toggleItemSelected(Item item);

        Class getDeviceActivity(Item item);
    }

    /**
     * Mode handling, including entering and leaving select mode, plus the entry point for batch
     * events.
     */
    interface ScenePresenter extends Presenter {
        void onBatchEvent(BatchEvent event);

        void setMode(int mode);

        void enterSelectMode();

        void exitSelectMode();
    }

    /**
     * Callbacks the presenters drive; list content is pushed whole with showItems or extended with
     * appendItems.
     */
    interface ControlView extends MvpView {
        void init();

        void setEditable(boolean editable);
        //显示分区和设备
        void showItems(List<MultiItemEntity> items);

        void setSelectMode(boolean selectMode, boolean allSelected);

        /**
         * Six independent enable flags, one per edit-toolbar button, passed together so the view
         * updates them in one call.
         */
        void setButtonsEnabled(boolean top, boolean center, boolean bottom, boolean undo, boolean redo, boolean save);

        void hideLoading();

        void showShortToast(String s);

        void appendItems(List<MultiItemEntity> devices);

        void notifyItemChanged(int position);

        void showDeviceDialog(String deviceName, int pos, String deviceType);

        void showDevices(List<Item> devices);

        void showLoading();

        void refreshList();

        void showSaveSuccess();

        void showEditMode();

        void hideEditMode();

        void notifyDataChanged();
    }
}
