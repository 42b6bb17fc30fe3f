/*
 * One account that receives shares from this account, with its display name, avatar and number of
 * shared items. itemCount is the only field with a setter; the other fields are filled only from
 * JSON.
 */
package com.talteria.clorisapp.data.bean.response;

import java.io.Serializable;

/**
 * 接收本账号分享的账号。JSON: {"id","receiver":"<accountId>","name":{Name},"avatar","itemCount"}。
 */
public class Receiver implements Serializable {

    private String id;
    private String receiver;
    private Name name;
    private String avatar;
    private int itemCount;

    public String getId() {
        return id;
    }

    public String getReceiver() {
        return receiver;
    }

    public Name getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }
}
