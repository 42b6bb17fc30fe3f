/*
 * Defines the contract between the login presenter and the login screen. The view forwards typed
 * text, scan results and history edits to Presenter. Presenter answers through View2 callbacks
 * that toggle the login button, fill the password and show or hide progress.
 */
package com.talteria.clorisapp.mvp.login.contract;

import android.content.Intent;

import com.talteria.clorisapp.base.MvpView;
import com.talteria.clorisapp.data.bean.local.LoginHistory;

import java.util.List;

public interface LoginContract {

    interface Presenter extends com.talteria.clorisapp.base.Presenter {

        void validateInput(String account, String password);

        void fillSavedPassword(String phone);

        void login(String phone, String password);

        List<LoginHistory> getLoginHistory();

        void removeHistory(int index);

        /**
         * Takes resultCode before requestCode, which is the reverse of Activity.onActivityResult.
         */
        void handleScanResult(int resultCode, int requestCode, Intent data);
    }

    interface View2 extends MvpView {

        void enableLogin();

        void disableLogin();

        void onLoginFailed();

        void fillPassword(String password);

        void hideProgress();

        void showProgress(String message);

        void showShortToast(String message);
    }
}
