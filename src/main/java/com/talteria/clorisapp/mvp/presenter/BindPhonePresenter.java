/*
 * Runs the SMS code flow for binding a phone number: the code request goes through the register
 * SMS endpoint, and onCodeVerified checks the given phone with the account service. On success the
 * phone is written to AccountManager and to CacheStore under key "100", the view is told, and an
 * UpdateInformationEvent is posted on the default EventBus.
 */
package com.talteria.clorisapp.mvp.presenter;

import com.talteria.clorisapp.data.bean.response.BaseResponse;
import com.talteria.clorisapp.data.bean.response.SmsResponse;
import com.talteria.clorisapp.data.event.UpdateInformationEvent;
import com.talteria.clorisapp.manager.AccountManager;
import com.talteria.clorisapp.mvp.contract.SmsContract;
import com.talteria.clorisapp.mvp.presenter2.SmsCodePresenter;
import com.talteria.clorisapp.net.callback.CallbackSubscriber;
import com.talteria.clorisapp.net.callback.ResultCallback;
import com.talteria.clorisapp.remote.device.AccountService;
import com.talteria.clorisapp.util.common.CacheStore;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;

public class BindPhonePresenter extends SmsCodePresenter<SmsContract.SmsResultView> {

    public BindPhonePresenter(SmsContract.SmsResultView codeView) {
        super(codeView);
    }

    @Override
    protected Observable<SmsResponse> requestSmsCode(String phone, String type) {
        return AccountService.Factory.create().sendRegisterSms(phone, type);
    }

    /**
     * The argument is used as a phone number here: it is sent to checkAccount and stored, so
     * whatever calls this must pass the phone, not the code.
     */
    @Override
    protected void onCodeVerified(final String phone) {
        AccountService.Factory.create()
                .checkAccount(phone)
                .compose(getAttachedView().bindToLife())
                .subscribe(new CallbackSubscriber<>(new ResultCallback<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        CacheStore cacheStore = new CacheStore();
                        AccountManager.getInstance().setPhone(phone);
                        cacheStore.put("100", phone);
                        getAttachedView().onSuccess();
                        // Subscribers registered on the default EventBus receive this event only
                        // after the view has been notified.
                        EventBus.getDefault().post(new UpdateInformationEvent());
                    }

                    @Override
                    public void onFailure(Throwable e) {
                    }
                }));
    }
}
