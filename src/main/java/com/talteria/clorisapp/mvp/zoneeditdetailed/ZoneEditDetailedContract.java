/*
 * Declares the view calls the zone editing presenter relies on: progress display, short toasts and
 * closing the screen.
 */
package com.talteria.clorisapp.mvp.zoneeditdetailed;

public interface ZoneEditDetailedContract {
    interface Presenter extends com.talteria.clorisapp.base.Presenter{

    }

    interface View2 extends com.talteria.clorisapp.base.MvpView{
        void showProgress(String msg);
        void hideProgress();
        void showShortToast(String msg);
        void close();
    }
}
