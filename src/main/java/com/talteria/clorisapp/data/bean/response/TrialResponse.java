/*
 * The trial account's remaining seconds, received and kept as a string rather than a number.
 */
package com.talteria.clorisapp.data.bean.response;

/**
 * 体验账号剩余时间。JSON: {"secs":"3600"}，剩余秒数（字符串）。
 */
public class TrialResponse extends BaseResponse {

    private String secs;

    public String getSecs() {
        return secs;
    }
}
