/*
 * One history entry of a device property: its id, a ready-made description text and its time in
 * milliseconds.
 */
package com.talteria.clorisapp.data.bean.response;

/**
 * 设备属性的一条历史记录。JSON: {"_id","desc","whenMs"}。
 */
public class PropertyHistoryResponse extends BaseResponse {

    private String _id;
    private String desc;
    private long whenMs;

    public String get_id() {
        return _id;
    }

    public String getDesc() {
        return desc;
    }

    public long getWhenMs() {
        return whenMs;
    }
}
