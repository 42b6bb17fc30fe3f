/*
 * Pairs the zone-picking screen with its presenter: the presenter loads zones and saves a chosen
 * Column, and the view shows the list and messages, preselects the default zone and is told when a
 * save finishes.
 */
package com.talteria.clorisapp.mvp.setzone.contract;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.talteria.clorisapp.base.MvpView;
import com.talteria.clorisapp.base.Presenter;
import com.talteria.clorisapp.data.bean.response.Column;

import java.util.List;

public interface SetZoneContract {

    interface ZoneView extends MvpView {

        void showZones(List<MultiItemEntity> list);

        void showMessage(String message);

        void selectDefaultZone(String zoneId);

        void finishSave();
    }

    interface ZonePresenter extends Presenter {

        void loadZones();

        void saveZone(Column selectedZone);
    }
}
