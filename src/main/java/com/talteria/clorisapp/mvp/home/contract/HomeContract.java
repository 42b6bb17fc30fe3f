package com.talteria.clorisapp.mvp.home.contract;

import com.talteria.clorisapp.base.MvpView;
import com.talteria.clorisapp.base.Presenter;
import com.talteria.clorisapp.data.bean.response.Sharer;
import com.talteria.clorisapp.data.bean.response.Zone;

import java.util.List;

/**
 * Home screen contract. HomePresenter declares nothing beyond the base Presenter, so all methods
 * here belong to the view side.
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

        void showLoading2();

        void onLoadComplete();

        void showSharers(List<Sharer> sharers);

        void showSharer(Sharer sharer);

        void refreshAll();

        void showNetworkError();

        void showEmpty2();
    }

    interface HomePresenter extends Presenter {
    }
}
