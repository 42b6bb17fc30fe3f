package com.talteria.clorisapp.mvp.home.contract;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.talteria.clorisapp.base.MvpView;
import com.talteria.clorisapp.base.Presenter;
import com.talteria.clorisapp.data.bean.response.Item;

import java.util.List;

/**
 * Contract for the control screens. The three presenter interfaces add no methods to Presenter.
 */
public interface ControlContract {

    interface ColumnPresenter extends Presenter {
    }

    interface DevicePresenter extends Presenter {
    }

    interface ScenePresenter extends Presenter {
    }

    interface ControlView extends MvpView {
        void init();

        void setEditable(boolean editable);
        //显示分区和设备
        void showItems(List<MultiItemEntity> items);

        void setSelectMode(boolean selectMode, boolean allSelected);

        /**
         * Six positional boolean flags. Swapping two arguments still compiles but enables the
         * wrong buttons.
         */
        void setButtonsEnabled(boolean top, boolean center, boolean bottom, boolean undo, boolean redo, boolean save);

        void hideLoading();

        void showShortToast(String s);

        void appendItems(List<MultiItemEntity> devices);

        void notifyItemChanged(int position);

        /**
         * pos is the list position of the item the dialog is for.
         */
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
