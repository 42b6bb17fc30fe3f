/*
 * Password-setting screen backed by RegisterPresenter, in which the fields take the new password
 * and its confirmation. Both go with the phone number to validateAndRegister. Success shows the
 * register toast and opens LoginActivity, and failure shows a failure toast.
 */
package com.talteria.clorisapp.mvp.editpassword;

import android.view.View;

import com.talteria.clorisapp.mvp.contract.PasswordContract;
import com.talteria.clorisapp.mvp.login.view.LoginActivity;
import com.talteria.clorisapp.mvp.presenter.RegisterPresenter;
import com.zhhjia.android.R;

/**
 * 设置密码顺序：新密码-确认密码
 */
public class SetPswActivity extends BasePswActivity<RegisterPresenter>
        implements PasswordContract.SetPasswordView {

    @Override
    public void onSuccess() {
        showShortToast(getString(R.string.toast_success_register));
        openActivity(LoginActivity.class);
    }

    @Override
    public void onFailure() {
        showShortToast(getString(R.string.toast_failure_register));
    }

    @Override
    protected String getTitleText() {
        return "设置密码";
    }

    @Override
    protected String getPswHint() {
        return "新密码";
    }

    @Override
    protected String getConfirmHint() {
        return "确认密码";
    }

    @Override
    protected void onConfirm(View v, String phone, String originalInput, String confirmInput) {
        // Here originalInput is the first password entry and confirmInput its repeat.
        getPresenter().validateAndRegister(phone, originalInput, confirmInput);
    }

    @Override
    protected RegisterPresenter createPresenter() {
        return createSetPresenter();
    }

    /**
     * Kept apart from createPresenter so that a subclass can return a different RegisterPresenter.
     */
    protected RegisterPresenter createSetPresenter() {
        return new RegisterPresenter(this);
    }

}
