/*
 * Declares the home screen contract. HomeView receives zone lists, sharer data, load results and
 * error or dialog prompts. HomePresenter loads zones and sharers, reacts to several event types,
 * and handles the zone and sharer the user picks. loadZones takes a force flag. toggleEngineerMode
 * reports a boolean back to the caller.
 */
package com.talteria.clorisapp.mvp.home.contract;

import com.talteria.clorisapp.base.MvpView;
import com.talteria.clorisapp.base.Presenter;
import com.talteria.clorisapp.data.bean.response.Sharer;
import com.talteria.clorisapp.data.bean.response.Zone;
import com.talteria.clorisapp.data.event.EngineerEvent;
import com.talteria.clorisapp.data.event.ReloadZoneEvent;
import com.talteria.clorisapp.data.event.ShareAccountEvent;
import com.talteria.clorisapp.data.event.UpdateInformationEvent;

import java.util.List;

/**
 * Home screen contract.
 */
public interface HomeContract {
    interface HomeView extends MvpView {
        /**
         * 显示用户所有的分区列表
         *
         * @param rooms 数据
         */
        void showZones(List<Zone> rooms);

        void onLoadFailed();

        void hideLoading();

        void enterEditState();

        void onLoadComplete();

        void showSharers(List<Sharer> sharers);

        void showSharer(Sharer sharer);

        void refreshAll();

        void showNetworkError();

        void showEngineerCheckDialog();
    }

    /**
     * Event methods take the event objects directly, so whoever receives the events forwards them
     * here.
     */
    interface HomePresenter extends Presenter {
        void loadZones(boolean force);

        void loadSharers();

        void onEngineerEvent(EngineerEvent event);

        void onReloadZoneEvent(ReloadZoneEvent event);

        void onUpdateInformationEvent(UpdateInformationEvent event);

        void onShareAccountEvent(ShareAccountEvent event);

        void onZoneChanged(Zone zone);

        void onSharerSelected(Sharer sharer);

        void updateViewState();

        void showOwnerView();

        boolean toggleEngineerMode();
    }
}
