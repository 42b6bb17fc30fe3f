/*
 * Registers an account from a phone and password pair: validateAndRegister checks that the
 * confirmation matches, shows progress and calls registerAccount, which sends the phone and
 * password to getAccountByPhone and forwards success or failure to the view.
 */
package com.talteria.clorisapp.mvp.presenter;

import android.text.TextUtils;

import com.talteria.clorisapp.data.bean.response.Account;
import com.talteria.clorisapp.mvp.contract.PasswordContract;
import com.talteria.clorisapp.mvp.presenter2.FormInputPresenter;
import com.talteria.clorisapp.net.callback.CallbackSubscriber;
import com.talteria.clorisapp.net.callback.ResultCallback;
import com.talteria.clorisapp.remote.device.AccountService;
import com.talteria.clorisapp.util.common.AppContext;
import com.zhhjia.android.R;

public class RegisterPresenter extends FormInputPresenter<PasswordContract.SetPasswordView> {

    public RegisterPresenter(PasswordContract.SetPasswordView passwordView) {
        super(passwordView);
    }

    private void registerAccount(String phone, String password) {
        // Only completion matters; the returned Account is not read.
        AccountService.Factory.create()
                .getAccountByPhone(phone, password)
                .compose(getAttachedView().bindToLife())
                .subscribe(new CallbackSubscriber<>(new ResultCallback<Account>() {
                    @Override
                    public void onSuccess(Account account) {
                        getAttachedView().onSuccess();
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        getAttachedView().onFailure();
                    }
                }));
    }

    public void validateAndRegister(String phone, String password, String confirmPassword) {
        // TextUtils.equals is null-safe, so two null inputs count as matching and go on to the
        // request.
        if (!TextUtils.equals(password, confirmPassword)) {
            getAttachedView().showToast(AppContext.getContext().getString(R.string.toast_failure_set_password));
            return;
        } else {
            // This progress text is a literal, unlike the toast above, which comes from a string
            // resource.
            getAttachedView().showProgress("正在注册中...");
            registerAccount(phone, password);
        }
    }
}
