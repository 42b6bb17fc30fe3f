/*
 * A stateless presenter: the constructor attaches the view, and each verifyCode call issues one
 * independent sendFeedback request whose result reaches the view with no progress handling.
 */
package com.talteria.clorisapp.mvp.presenter;

import com.talteria.clorisapp.base.BasePresenter;
import com.talteria.clorisapp.data.bean.response.BaseResponse;
import com.talteria.clorisapp.mvp.contract.VerifyCodeContract;
import com.talteria.clorisapp.net.callback.CallbackSubscriber;
import com.talteria.clorisapp.net.callback.ResultCallback;
import com.talteria.clorisapp.remote.device.AccountService;

/**
 * Sends the feedback screen's content and contact to the server; success and failure each go
 * straight to one view callback.
 */
public class CheckCodePresenter extends BasePresenter<VerifyCodeContract.VerifyCodeView> {

    public CheckCodePresenter(VerifyCodeContract.VerifyCodeView verifyCodeView) {
        // Attaching here lets verifyCode reach the view through getAttachedView from the first
        // call.
        attachView(verifyCodeView);
    }

    /**
     * 提交意见反馈：code 为反馈内容，phone 为联系方式
     */
    public void verifyCode(String code, String phone) {
        // The argument order is swapped for the service: contact first, then content.
        AccountService.Factory.create()
                .sendFeedback(phone, code)
                .compose(getAttachedView().bindToLife())
                .subscribe(new CallbackSubscriber<>(new ResultCallback<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        // The response body is not read; any success counts.
                        getAttachedView().onVerified();
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        getAttachedView().onVerifyFailed();
                    }
                }));
    }
}
