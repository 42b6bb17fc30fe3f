/*
 * Sets a new password for a given phone: validateAndReset checks that both entries match, shows
 * progress and calls resetPassword, which sends the phone and new password to the service's
 * changePassword endpoint. Success calls onSuccess; failure hides progress, then calls onFailure.
 */
package com.talteria.clorisapp.mvp.presenter;

import android.text.TextUtils;

import com.talteria.clorisapp.data.bean.response.BaseResponse;
import com.talteria.clorisapp.mvp.contract.PasswordContract;
import com.talteria.clorisapp.mvp.presenter2.FormInputPresenter;
import com.talteria.clorisapp.net.callback.CallbackSubscriber;
import com.talteria.clorisapp.net.callback.ResultCallback;
import com.talteria.clorisapp.remote.device.AccountService;
import com.talteria.clorisapp.util.common.AppContext;
import com.zhhjia.android.R;

public class ResetPasswordPresenter extends FormInputPresenter<PasswordContract.ResetPasswordView> {

    public ResetPasswordPresenter(PasswordContract.ResetPasswordView passwordView) {
        super(passwordView);
    }

    private void resetPassword(String phone, String password) {
        // This is the service's changePassword, while ChangePasswordPresenter uses resetPassword
        // for the signed-in account.
        AccountService.Factory.create()
                .changePassword(phone, password)
                .compose(getAttachedView().bindToLife())
                .subscribe(new CallbackSubscriber<>(new ResultCallback<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        getAttachedView().onSuccess();
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        getAttachedView().hideProgress();
                        getAttachedView().onFailure();
                    }
                }));
    }

    public void validateAndReset(String phone, String password, String confirmPassword) {
        // Any mismatch, including one null and one non-null value, shows a toast and sends
        // nothing.
        if (!TextUtils.equals(password, confirmPassword)) {
            getAttachedView().showToast(AppContext.getContext().getString(R.string.toast_failure_set_password));
            return;
        } else {
            getAttachedView().showProgress("正在重置密码...");
            // confirmPassword equals password at this point, so passing either sends the same
            // value.
            resetPassword(phone, confirmPassword);
        }
    }
}
