/*
 * View callbacks for SMS code screens: SmsBaseView holds countdown, phone error, verification
 * state and toast calls, and each subview adds one completion callback, for a verified code, plain
 * success, or a sent phone number.
 */
package com.talteria.clorisapp.mvp.contract;

import com.talteria.clorisapp.base.MvpView;

public interface SmsContract {

    interface SmsBaseView extends MvpView {

        void showCountdown(String phone, int num, int maxNum);

        void onTimerEnd();

        void showPhoneError(String msg);

        void showVerifying();

        void showVerified();

        void resetInput();

        void showShortToast(String msg);
    }

    interface SmsVerifyView extends SmsBaseView {
        void onCodeVerified(String code);
    }

    interface SmsResultView extends SmsBaseView {

        void onSuccess();
    }

    interface SmsSendView extends SmsBaseView {
        void onCodeSent(String phone);
    }
}
