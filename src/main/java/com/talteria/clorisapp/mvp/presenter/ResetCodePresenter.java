/*
 * Runs the SMS code flow for password retrieval: codes are requested through the retrieve SMS
 * endpoint, and the verified value is forwarded unchanged to the view's onCodeVerified.
 */
package com.talteria.clorisapp.mvp.presenter;

import com.talteria.clorisapp.data.bean.response.SmsResponse;
import com.talteria.clorisapp.mvp.contract.SmsContract;
import com.talteria.clorisapp.mvp.presenter2.SmsCodePresenter;
import com.talteria.clorisapp.remote.device.AccountService;

import rx.Observable;

public class ResetCodePresenter extends SmsCodePresenter<SmsContract.SmsVerifyView> {

    public ResetCodePresenter(SmsContract.SmsVerifyView codeView) {
        super(codeView);
    }

    @Override
    protected Observable<SmsResponse> requestSmsCode(String phone, String type) {
        // Differs from the register flows only in using sendRetrieveSms.
        return AccountService.Factory.create().sendRetrieveSms(phone, type);
    }

    @Override
    protected void onCodeVerified(String code) {
        getAttachedView().onCodeVerified(code);
    }
}
