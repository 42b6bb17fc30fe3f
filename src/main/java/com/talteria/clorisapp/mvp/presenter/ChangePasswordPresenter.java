/*
 * Changes the signed-in account's password: changePassword checks the two new-password fields,
 * shows progress and hands off to saveNewPassword, which sends the phone held by AccountManager
 * with both values to the reset-password endpoint. Success caches confirmPassword in CacheStore
 * and calls onSuccess; failure shows a toast, hides progress and calls onFailure.
 */
package com.talteria.clorisapp.mvp.presenter;

import android.text.TextUtils;

import com.talteria.clorisapp.data.bean.response.BaseResponse;
import com.talteria.clorisapp.manager.AccountManager;
import com.talteria.clorisapp.mvp.contract.PasswordContract;
import com.talteria.clorisapp.mvp.presenter2.FormInputPresenter;
import com.talteria.clorisapp.net.callback.CallbackSubscriber;
import com.talteria.clorisapp.net.callback.ResultCallback;
import com.talteria.clorisapp.remote.device.AccountService;
import com.talteria.clorisapp.util.common.AppContext;
import com.talteria.clorisapp.util.common.CacheStore;
import com.zhhjia.android.R;

public class ChangePasswordPresenter extends FormInputPresenter<PasswordContract.ModifyPasswordView> {

    public ChangePasswordPresenter(PasswordContract.ModifyPasswordView resetPasswordView) {
        super(resetPasswordView);
    }

    private void saveNewPassword(String password, final String confirmPassword) {
        // The phone comes from AccountManager, not from a parameter, so it must already be set
        // there before changePassword is called.
        AccountService.Factory.create()
                .resetPassword(AccountManager.getInstance().getPhone(), password, confirmPassword)
                .compose(getAttachedView().bindToLife())
                .subscribe(new CallbackSubscriber<>(new ResultCallback<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        CacheStore cacheStore = new CacheStore();
                        // The cached value is confirmPassword, the second argument, not password.
                        cacheStore.put("101", confirmPassword);
                        getAttachedView().onSuccess();
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        getAttachedView().showToast(AppContext.getContext()
                                .getString(R.string.toast_failure_modify_password));
                        getAttachedView().hideProgress();
                        getAttachedView().onFailure();
                    }
                }));
    }

    public void changePassword(String oldPassword, String createPassword, String confirmPassword) {
        // Equal createPassword and confirmPassword values end the call with a toast and no
        // request; TextUtils.equals also counts two nulls as equal. Example: ("a1", "a1") stops
        // here, while ("a1", "b2") shows progress and sends password "a1" with confirmPassword
        // "b2".
        if (TextUtils.equals(createPassword, confirmPassword)) {
            getAttachedView().showToast(AppContext.getContext()
                    .getString(R.string.toast_failure_modify_same_password));
            return;
        }
        getAttachedView().showProgress(AppContext.getContext()
                .getString(R.string.progress_modify_password));
        saveNewPassword(createPassword, confirmPassword);
    }
}
