/*
 * Wraps the single id returned when this account is shared.
 */
package com.talteria.clorisapp.data.bean.response;

/**
 * shareAccount 的返回。JSON: {"id":"<accountShareId>"}，用于生成体验二维码。
 */
public class ShareAccountResponse extends BaseResponse {

    private String id;

    public String getId() {
        return id;
    }
}
