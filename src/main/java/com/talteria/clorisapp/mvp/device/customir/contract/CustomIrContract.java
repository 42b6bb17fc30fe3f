/*
 * Declares the view contract the custom infrared screen's fragment implements: calls to replace,
 * add, remove or rebuild the shown keys, show messages, mark the screen ready, and toggle the
 * error, empty and progress pages.
 */
package com.talteria.clorisapp.mvp.device.customir.contract;

import com.talteria.clorisapp.data.bean.aux.MultiEntity;
import com.talteria.clorisapp.data.bean.response.CustomKey;
import com.talteria.clorisapp.mvp.device.DevicePresenter;
import com.talteria.clorisapp.mvp.device.DeviceView;

import java.util.List;

public interface CustomIrContract {

    interface CustomIrBaseView extends DevicePresenter {

    }

    interface CustomIrCallback extends CustomIrBaseView {

    }

    interface CustomIrPresenter extends CustomIrBaseView {

    }

    /**
     * Positions passed to replaceKey and removeKey are adapter data indices, as
     * BaseCustomIrFragment hands them straight to its adapter.
     */
    interface CustomIrView extends DeviceView {
        void setKeys(List<MultiEntity<CustomKey>> keys);

        void clearKeys();

        void replaceKey(int position, MultiEntity<CustomKey> key);

        void addKey(MultiEntity<CustomKey> key);

        void removeKey(int position);

        void showMessage(String msg);

        void markReady();

        void showError();

        void hideEmpty();

        void hideProgress();

        void showEmpty();

        boolean isProgressShowing();
    }
}
