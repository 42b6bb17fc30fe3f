/*
 * Phone and code screen backed by SmsResendPresenter. When onCodeSent reports a phone, it is
 * passed to SetPswActivity under "phone", and this screen stays open. Unlike the other variants,
 * it moves on from onCodeSent rather than from a verification or success callback.
 */
package com.talteria.clorisapp.mvp.updateprofile;

import android.os.Bundle;

import com.talteria.clorisapp.mvp.contract.SmsContract;
import com.talteria.clorisapp.mvp.editpassword.SetPswActivity;
import com.talteria.clorisapp.mvp.presenter.SmsResendPresenter;

/**
 * Description: RegisterActivity
 */
public class RegisterActivity extends BindPhoneActivity<SmsResendPresenter> implements SmsContract.SmsSendView {

    @Override
    public String getNextStepText() {
        return "\u4e0b\u4e00\u6b65";
    }

    @Override
    protected SmsResendPresenter createPresenter() {
        return new SmsResendPresenter(this);
    }

    @Override
    public void onCodeSent(String phone) {
        Bundle bundle = new Bundle();
        bundle.putString("phone", phone);
        openActivity(SetPswActivity.class, bundle);
    }

    @Override
    protected String getTitleText() {
        return "\u6ce8\u518c";
    }
}
