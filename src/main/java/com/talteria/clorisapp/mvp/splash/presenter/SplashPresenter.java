/*
 * Drives the start-up sequence as soon as it is constructed. It resets ServerPort. If the
 * DynamicModel is not valid, it first runs a balance fetch and continues from that fetch's
 * completion callback, starting AppInfoService if the fetch fails; otherwise it goes straight to
 * login. login reads the cached credentials and either sends the view to the login screen or signs
 * in, storing the account, setting the push alias and starting TalteriaService. A successful
 * sign-in does not navigate; SplashActivity moves on when a MqttConnectStatusEvent arrives.
 */
package com.talteria.clorisapp.mvp.splash.presenter;

import android.content.Intent;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.talteria.clorisapp.base.BasePresenter;
import com.talteria.clorisapp.data.bean.response.Account;
import com.talteria.clorisapp.data.bean.response.BalanceResponse;
import com.talteria.clorisapp.data.model.DynamicModel;
import com.talteria.clorisapp.manager.AccountManager;
import com.talteria.clorisapp.mvp.splash.contract.SplashContract;
import com.talteria.clorisapp.remote.device.AccountService;
import com.talteria.clorisapp.remote.device.BalanceFetcher;
import com.talteria.clorisapp.net.callback.CallbackSubscriber;
import com.talteria.clorisapp.net.callback.ResultCallback;
import com.talteria.clorisapp.service.AppInfoService;
import com.talteria.clorisapp.service.TalteriaService;
import com.talteria.clorisapp.util.cache.ServerPort;
import com.talteria.clorisapp.util.common.AppContext;
import com.talteria.clorisapp.util.common.CacheStore;
import com.talteria.clorisapp.util.common.Logger;

/**
 * Description: SplashPresenter
 */
public class SplashPresenter extends BasePresenter<SplashContract.SplashView> {

    private DynamicModel dynamicModel;

    /**
     * The view is attached first because login can call showLogin synchronously from inside this
     * constructor.
     */
    public SplashPresenter(SplashContract.SplashView view) {
        super.attachView(view);
        dynamicModel = new DynamicModel();
        ServerPort.resetPort();
        checkInitialized();
    }

    private void checkInitialized() {
        if (!dynamicModel.isValid()) {
            // Success does nothing; login waits for onComplete so it runs after the fetch rather
            // than alongside it.
            new BalanceFetcher().fetchBalance(new BalanceFetcher.SimpleBalanceCallback() {
                @Override
                public void onSuccess(BalanceResponse response) {
                }

                @Override
                public void onError(Exception ex) {
                    // On fetch error AppInfoService is started from the application context.
                    Intent serviceIntent = new Intent(AppContext.getContext(), AppInfoService.class);
                    AppContext.getContext().startService(serviceIntent);
                }

                @Override
                public void onComplete() {
                    super.onComplete();
                    login();
                }
            });
        } else {
            login();
        }
    }

    private void login() {
        CacheStore cacheStore = new CacheStore();
        // The credentials are read from the cache under keys "100" and "101", and either one can
        // be empty.
        final String phoneText = cacheStore.get("100");
        final String pwdText = cacheStore.get("101");
        // The password itself is never logged, only a mask when it is non-empty; the phone value
        // is logged as stored.
        Logger.e("SplashActivity", "phone: -------- " + phoneText + "password: ---------- " + (TextUtils.isEmpty(pwdText) ? "" : "******"));
        // With either value missing there is nothing to sign in with, so the login screen opens
        // prefilled with whatever is cached.
        if (TextUtils.isEmpty(phoneText) || TextUtils.isEmpty(pwdText)) {
            getAttachedView().showLogin(phoneText, pwdText);
        } else {
            AccountService.Factory.create().loginDefault(phoneText, pwdText)
                    .subscribe(new CallbackSubscriber<>(new ResultCallback<Account>() {
                        @Override
                        public void onSuccess(Account response) {
                            // The account is stored first; the push alias is then set to its
                            // account id and TalteriaService is started, with no navigation from
                            // here.
                            AccountManager.getInstance().setAccount(response);
                            JPushInterface.setAlias(AppContext.getContext(), 1001, response.getAccountid());
                            Intent serviceIntent = new Intent(AppContext.getContext(), TalteriaService.class);
                            AppContext.getContext().startService(serviceIntent);
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            // Any failed sign-in falls back to the login screen with the cached
                            // values.
                            getAttachedView().showLogin(phoneText, pwdText);
                        }
                    }));
        }
    }
}
