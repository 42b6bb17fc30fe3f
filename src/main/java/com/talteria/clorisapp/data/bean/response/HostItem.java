/*
 * Read-only host details. Every field is a String with no setter, filled only by deserialization,
 * so values such as devnum and scnnum stay text.
 */
package com.talteria.clorisapp.data.bean.response;

/**
 * 主机详情。JSON: {"ip","devnum","scnnum","version","channel","status"}。
 */
public class HostItem extends BaseResponse {

    private String ip;
    private String devnum;
    private String scnnum;
    private String version;
    private String channel;
    private String status;

    public String getIp() {
        return ip;
    }

    public String getDevnum() {
        return devnum;
    }

    public String getScnnum() {
        return scnnum;
    }

    public String getVersion() {
        return version;
    }

    public String getChannel() {
        return channel;
    }

    public String getStatus() {
        return status;
    }
}
