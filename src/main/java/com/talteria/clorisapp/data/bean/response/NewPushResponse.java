/*
 * Carries only the id the server assigns to a newly created push or voice template.
 */
package com.talteria.clorisapp.data.bean.response;

/**
 * 新建推送 / 语音播报模板的返回。JSON: {"_id"}。
 */
public class NewPushResponse extends BaseResponse {

    private String _id;

    public String get_id() {
        return _id;
    }
}
