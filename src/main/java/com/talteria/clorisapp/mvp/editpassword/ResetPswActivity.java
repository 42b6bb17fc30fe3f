/*
 * Reset-password screen in which both fields hold the new password, once and again as
 * confirmation. Confirm hands them with the phone number to
 * ResetPasswordPresenter.validateAndReset. Success shows a toast and opens LoginActivity, and
 * failure only shows a toast.
 */
package com.talteria.clorisapp.mvp.editpassword;

import android.view.View;

import com.talteria.clorisapp.mvp.contract.PasswordContract;
import com.talteria.clorisapp.mvp.login.view.LoginActivity;
import com.talteria.clorisapp.mvp.presenter.ResetPasswordPresenter;
import com.zhhjia.android.R;

/**
 * 重新输入密码顺序：新密码-确认新密码.
 */
public class ResetPswActivity extends BasePswActivity<ResetPasswordPresenter>
        implements PasswordContract.ResetPasswordView {

    @Override
    protected ResetPasswordPresenter createPresenter() {
        return createResetPresenter();
    }

    /**
     * Kept apart from createPresenter so that a subclass can return a different
     * ResetPasswordPresenter.
     */
    protected ResetPasswordPresenter createResetPresenter() {
        return new ResetPasswordPresenter(this);
    }

    @Override
    protected String getTitleText() {
        return "设置新密码";
    }

    @Override
    protected String getPswHint() {
        return "新密码";
    }

    @Override
    protected String getConfirmHint() {
        return "确认新密码";
    }

    @Override
    protected void onConfirm(View v, String phone, String originalInput, String confirmInput) {
        // Here originalInput is the first new-password entry and confirmInput its repeat.
        getPresenter().validateAndReset(phone, originalInput, confirmInput);
    }

    @Override
    public void onSuccess() {
        showShortToast(getString(R.string.toast_success_reset));
        openActivity(LoginActivity.class);
    }

    @Override
    public void onFailure() {
        showShortToast(getString(R.string.toast_failure_reset));
    }

}
