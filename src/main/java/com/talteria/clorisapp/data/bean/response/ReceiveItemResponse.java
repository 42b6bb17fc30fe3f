/*
 * One item shared to this account: the share record's id, the shared Item and when it was shared.
 */
package com.talteria.clorisapp.data.bean.response;

/**
 * 分享给某账号的一个条目。JSON: {"id","item":Item,"when":<ms>}。
 */
public class ReceiveItemResponse extends BaseResponse {

    private String id;
    private Item item;
    private long when;

    public String getId() {
        return id;
    }

    public Item getItem() {
        return item;
    }

    public long getWhen() {
        return when;
    }
}
