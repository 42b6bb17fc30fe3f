/*
 * Declares the splash view, which the presenter calls to open login with the cached credentials.
 */
package com.talteria.clorisapp.mvp.splash.contract;

import com.talteria.clorisapp.base.MvpView;

/**
 * Description: SplashContract
 */
public interface SplashContract {

    interface SplashView extends MvpView {
        void showLogin(String phoneNum, String pwdText);
    }
}
