/*
 * Data holder for the Wi-Fi connect handshake fields. Only boxSn and boxIp can be read back, while
 * errorCode and assistantIp have setters only.
 */
package com.talteria.clorisapp.util.smallzhi;

/**
 * 音箱连上 wifi 后的 udp 握手：音箱广播 boxSn/boxIp，手机单播 boxSn/errorCode(810)/assistantIp
 */
public class ConnectWifiStateInfo {
    private String boxSn;
    private String boxIp;
    private int errorCode;
    private String assistantIp;

    public String getBoxSn() {
        return boxSn;
    }

    public void setBoxSn(String boxSn) {
        this.boxSn = boxSn;
    }

    public String getBoxIp() {
        return boxIp;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setAssistantIp(String assistantIp) {
        this.assistantIp = assistantIp;
    }
}
