/*
 * Drives phone verification. sendSmsCode validates the number, generates a code locally, passes
 * phone and code to the subclass's requestSmsCode, then starts a one-second countdown through a
 * weak handler. verifyCode later compares the user's input with the stored code and phone before
 * calling onCodeVerified, so sendSmsCode must run first.
 */
package com.talteria.clorisapp.mvp.presenter2;

import android.os.Message;
import android.text.TextUtils;

import com.talteria.clorisapp.base.BasePresenter;
import com.talteria.clorisapp.data.bean.response.SmsResponse;
import com.talteria.clorisapp.mvp.contract.SmsContract;
import com.talteria.clorisapp.net.callback.CallbackSubscriber;
import com.talteria.clorisapp.net.callback.ResultCallback;
import com.talteria.clorisapp.util.HandlerUtils;
import com.talteria.clorisapp.util.MiscUtils;
import com.talteria.clorisapp.util.common.AppContext;
import com.talteria.clorisapp.util.common.TextValidator;
import com.zhhjia.android.R;

import rx.Observable;

public abstract class SmsCodePresenter<T extends SmsContract.SmsBaseView> extends BasePresenter<T>
        implements	HandlerUtils.MessageCallback {
	/**
	 * Set only by sendSmsCode; before it runs both are null, so any non-null code entered fails
	 * verification.
	 */
	private String phone, code;
	/**
	 * Seconds left before resending is offered; reset to 60 when the countdown ends.
	 */
	private int countdown;
	private HandlerUtils.WeakHandler countdownHandler;

	public SmsCodePresenter(T view) {
		attachView(view);
		countdownHandler = new HandlerUtils.WeakHandler(this);
		countdown = 60;
	}

	public void validateInput(String code, String phoneNum) {
		if (code.length() == 4 && TextValidator.isPhoneNumber(phoneNum)) {
			getAttachedView().showVerified();
		} else {
			getAttachedView().resetInput();
		}
	}

	public void sendSmsCode(String phoneNum) {
		if (!TextValidator.isPhoneNumber(phoneNum)) {
			getAttachedView().showPhoneError(AppContext.getContext()
					.getString(R.string.toast_input_valid_phone));
			return;
		}

		phone = phoneNum;
		code = MiscUtils.generateVerifyCode();
		requestSmsCode(phone, code)
				.compose(getAttachedView().<SmsResponse>bindToLife())
				.subscribe(new CallbackSubscriber<>(new ResultCallback<SmsResponse>() {
					@Override
					public void onSuccess(SmsResponse result) {
						// Checking for a pending tick stops a repeated successful send from
						// starting a second, faster countdown while one runs.
						if (!countdownHandler.hasMessages(3000)) {
							countdownHandler.sendEmptyMessage(3000);
							getAttachedView().showVerifying();
						}
					}

					@Override
					public void onFailure(Throwable e) {
						if (e != null) {
							getAttachedView().showPhoneError(e.getMessage());
						}
					}
				}));
	}

	public void verifyCode(String phoneNum, String code) {
		// The code is checked before the phone, so a wrong code with a changed number reports only
		// the code error.
		if (!TextUtils.equals(code, this.code)) {
			getAttachedView().showShortToast(AppContext.getContext().getString(R.string.toast_failure_ver_code));
			return;
		}

		if (!TextUtils.equals(phoneNum, phone)) {
			getAttachedView().showPhoneError(AppContext.getContext().getString(R.string.toast_failure_phone_not_match));
			return;
		}

		onCodeVerified(phoneNum);
	}

	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
			// 倒计时消息，每秒刷新一次
			case 3000:
				if (countdown == 0) {
					getAttachedView().showCountdown(
							AppContext.getContext().getString(R.string.btn_send_code_again), R.color.white,
							R.drawable.shape_universal_general_bg);
					getAttachedView().onTimerEnd();
					countdownHandler.removeMessages(3000);
					countdown = 60;
				} else {
					getAttachedView().showCountdown(String.format(
									AppContext.getContext().getString(R.string.btn_send_again),
									String.valueOf(countdown)), R.color.color_minor_text,
							R.drawable.shape_universal_darker_bg);
					countdown--;
					countdownHandler.sendEmptyMessageDelayed(3000, 1000);
				}
				break;
			default:
				break;
		}
	}

	protected abstract Observable<SmsResponse> requestSmsCode(String phone, String code);

	protected abstract void onCodeVerified(String phone);
}
