/*
 * The reply to the verification-code request. Success may be reported either in message or in
 * result.msg, and result itself can be null when the JSON omits it.
 */
package com.talteria.clorisapp.data.bean.response;

/**
 * sendVerifyCode 的返回。JSON: {"message":"OK","result":{"msg":"OK"}}，两处之一为 "OK" 即发送成功。
 */
public class SmsResponse extends BaseResponse {

    private String message;
    private Result result;

    public String getMessage() {
        return message;
    }

    public Result getResult() {
        return result;
    }

    public static class Result {
        private String msg;

        public String getMsg() {
            return msg;
        }
    }
}
