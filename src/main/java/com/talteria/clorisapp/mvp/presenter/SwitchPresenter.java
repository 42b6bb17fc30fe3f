/*
 * Sends account setting changes to the server: setSwitch passes a single flag through getAccount,
 * and setSwitchValue sends one named setting as a 0 or 1 value through updateSettings.
 */
package com.talteria.clorisapp.mvp.presenter;

import com.talteria.clorisapp.base.BasePresenter;
import com.talteria.clorisapp.base.MvpView;
import com.talteria.clorisapp.data.bean.response.BaseResponse;
import com.talteria.clorisapp.net.callback.CallbackSubscriber;
import com.talteria.clorisapp.net.callback.ResultCallback;
import com.talteria.clorisapp.remote.device.AccountService;

import java.util.HashMap;
import java.util.Map;

public class SwitchPresenter extends BasePresenter<MvpView> {

    /**
     * The view is attached at construction because each request composes with its bindToLife.
     */
    public SwitchPresenter(MvpView switchView) {
        attachView(switchView);
    }

    public void setSwitch(boolean on) {
        // The boolean is passed to getAccount as is.
        AccountService.Factory.create()
                .getAccount(on)
                .compose(getAttachedView().bindToLife())
                .subscribe(new CallbackSubscriber<>(new ResultCallback<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse response) {

                    }

                    @Override
                    public void onFailure(Throwable e) {

                    }
                }));
    }

    public void setSwitchValue(String key, boolean isOn) {
        // A one-entry map carries the setting, true as 1 and false as 0; for example key "k" with
        // isOn true sends {k=1}.
        Map<String, Integer> map = new HashMap<>();
        map.put(key, isOn ? 1 : 0);
        AccountService.Factory.create()
                .updateSettings(map)
                .compose(getAttachedView().bindToLife())
                .subscribe(new CallbackSubscriber<>(new ResultCallback<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        // 成功
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        // 失败
                    }
                }));
    }
}
