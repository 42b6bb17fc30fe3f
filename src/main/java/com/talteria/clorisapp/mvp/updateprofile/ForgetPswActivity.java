/*
 * Phone and code screen backed by ResetCodePresenter. When onCodeVerified reports a phone, it is
 * passed to ResetPswActivity under "phone", and this screen stays open underneath because it does
 * not call finish. The title and button label are fixed literals handed to the base class.
 */
package com.talteria.clorisapp.mvp.updateprofile;

import android.os.Bundle;

import com.talteria.clorisapp.mvp.contract.SmsContract;
import com.talteria.clorisapp.mvp.editpassword.ResetPswActivity;
import com.talteria.clorisapp.mvp.presenter.ResetCodePresenter;

public class ForgetPswActivity extends BindPhoneActivity<ResetCodePresenter> implements SmsContract.SmsVerifyView {

    @Override
    protected ResetCodePresenter createPresenter() {
        return new ResetCodePresenter(this);
    }

    @Override
    public void onCodeVerified(String phone) {
        Bundle bundle = new Bundle();
        bundle.putString("phone", phone);
        openActivity(ResetPswActivity.class, bundle);
    }

    @Override
    public String getNextStepText() {
        return "\u4e0b\u4e00\u6b65";
    }

    @Override
    protected String getTitleText() {
        return "\u5fd8\u8bb0\u5bc6\u7801";
    }
}
