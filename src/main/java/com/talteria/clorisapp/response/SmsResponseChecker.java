/*
 * Rx map function that passes an SmsResponse through when its message or its result's msg equals
 * "OK", and otherwise throws a TalteriaException with one of two messages.
 */
package com.talteria.clorisapp.response;

import android.text.TextUtils;

import com.talteria.clorisapp.data.bean.response.SmsResponse;
import com.talteria.clorisapp.exception.TalteriaException;

import rx.functions.Func1;

public class SmsResponseChecker implements Func1 {

    @Override
    public Object call(Object o) {
        return checkSmsResponse((SmsResponse) o);
    }

    public SmsResponse checkSmsResponse(SmsResponse response) {
        // A null message or a null result counts as not OK rather than throwing.
        if (!TextUtils.equals(response.getMessage(), "OK") &&
                (response.getResult() == null
                        || !TextUtils.equals(response.getResult().getMsg(), "OK"))) {
            if (TextUtils.equals(response.getMessage(), "账户余额不足")) {
                throw new TalteriaException("发生未知的错误");
            } else {
                throw new TalteriaException("验证码发送太过频繁");
            }
        } else {
            return response;
        }
    }
}
