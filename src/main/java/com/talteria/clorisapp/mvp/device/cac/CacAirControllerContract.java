/*
 * View and presenter contract for the controller list screen. The view shows rows, counts, refresh
 * and progress states, while the presenter contract adds nothing to DevicePresenter.
 */
package com.talteria.clorisapp.mvp.device.cac;

import com.talteria.clorisapp.data.bean.local.CacAirConditioner;
import com.talteria.clorisapp.mvp.device.DevicePresenter;
import com.talteria.clorisapp.mvp.device.DeviceView;

import java.util.List;

public interface CacAirControllerContract {

    interface CacAirControllerView extends DeviceView {

        /**
         * Receives the numbers of connected and faulty units as plain counts for display.
         */
        void showConnectionCount(int connection, int fault);

        void showAirConditioners(List<CacAirConditioner> conditioners);

        void notifyAdapterChanged();

        void startRefreshing();

        void stopRefreshing();

        void hide();

        void hideProgress();

        void showEmpty();

        void showProgress(String message);

        void showShortToast(String message);
    }

    interface CacAirControllerPresenterContract extends DevicePresenter {
    }
}
