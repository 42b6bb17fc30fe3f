/*
 * Runs the SMS code flow with the register SMS endpoint, the same one BindPhonePresenter uses, and
 * on verification hands the phone number to the view's onCodeSent instead of making a further
 * request.
 */
package com.talteria.clorisapp.mvp.presenter;

import com.talteria.clorisapp.data.bean.response.SmsResponse;
import com.talteria.clorisapp.mvp.contract.SmsContract;
import com.talteria.clorisapp.mvp.presenter2.SmsCodePresenter;
import com.talteria.clorisapp.remote.device.AccountService;

import rx.Observable;

public class SmsResendPresenter extends SmsCodePresenter<SmsContract.SmsSendView> {

    public SmsResendPresenter(SmsContract.SmsSendView codeView) {
        super(codeView);
    }

    @Override
    protected Observable<SmsResponse> requestSmsCode(String phone, String type) {
        return AccountService.Factory.create().sendRegisterSms(phone, type);
    }

    @Override
    protected void onCodeVerified(String phone) {
        getAttachedView().onCodeSent(phone);
    }
}
