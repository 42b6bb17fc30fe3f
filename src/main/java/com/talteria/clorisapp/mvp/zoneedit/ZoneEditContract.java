/*
 * Declares what ZoneEditPresenter calls on the zone editing screen: replacing the row list,
 * appending suggestion rows, rebinding rows, and showing or hiding progress. The presenter side
 * adds nothing beyond Presenter.
 */
package com.talteria.clorisapp.mvp.zoneedit;

import com.talteria.clorisapp.base.MvpView;
import com.talteria.clorisapp.base.Presenter;
import com.talteria.clorisapp.data.bean.aux.MultiEntity;

import java.util.List;

public interface ZoneEditContract {

    interface ZoneEditView extends MvpView {

        /**
         * 加载区域列表
         * @param zones
         */
        void showZones(List<MultiEntity> zones);

        void appendZones(List<MultiEntity> zones);

        /**
         * 刷新区域列表
         */
        void refreshZones();

        /**
         * 显示加载进度
         */
        void showProgress(String message);
        /**
         * 隐藏加载进度
         */
        void hideProgress();
    }

    interface ZoneEditPresenterContract extends Presenter {

    }
}
