package com.talteria.clorisapp.mvp.messagelist;

import com.talteria.clorisapp.base.MvpView;
import com.talteria.clorisapp.base.Presenter;

import java.util.List;

public interface MessageListContract {
    /**
     * The presenter calls showItems first, then exactly one of the three end-state methods;
     * a failed load calls showError on the first page and showLoadMoreEnd on later ones.
     */
    interface ListView<T> extends MvpView {
        void showItems(List<T> data);

        void showLoadMoreEnd(boolean showEnd);

        void showLoadComplete();

        void showEmpty();

        void showError();
    }

    interface ListPresenter<T> extends Presenter {

    }
}
