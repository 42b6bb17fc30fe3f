/*
 * Change-password screen in which the first field takes the old password and the second the new
 * one. Confirm sends the phone number, old and new password to
 * ChangePasswordPresenter.changePassword. Success shows a short toast and closes the screen, while
 * onFailure does nothing in this class.
 */
package com.talteria.clorisapp.mvp.editpassword;

import android.view.View;

import com.talteria.clorisapp.mvp.contract.PasswordContract;
import com.talteria.clorisapp.mvp.presenter.ChangePasswordPresenter;
import com.zhhjia.android.R;

/**
 * 修改密码顺序：原密码-新密码.
 */
public class ModifyPswActivity extends BasePswActivity<ChangePasswordPresenter>
        implements PasswordContract.ModifyPasswordView {

    @Override
    protected ChangePasswordPresenter createPresenter() {
        return createModifyPresenter();
    }

    /**
     * Kept apart from createPresenter so that a subclass can return a different
     * ChangePasswordPresenter.
     */
    protected ChangePasswordPresenter createModifyPresenter() {
        return new ChangePasswordPresenter(this);
    }

    @Override
    protected String getTitleText() {
        return "修改密码";
    }

    @Override
    protected String getPswHint() {
        return "原密码";
    }

    @Override
    protected String getConfirmHint() {
        return "新密码";
    }

    @Override
    protected void onConfirm(View v, String phone, String originalInput, String confirmInput) {
        getPresenter().changePassword(phone, originalInput, confirmInput);
    }

    @Override
    public void onSuccess() {
        showShortToast(getString(R.string.toast_success_update_password));
        finish();
    }

    @Override
    public void onFailure() {

    }

}
