/*
 * Holds MQTT broker connection settings. They come either from the balance reply or from the
 * built-in default that createDefault builds. Every field is a String with no setter, and the port
 * is kept as a String.
 */
package com.talteria.clorisapp.data.bean.response;

import java.io.Serializable;

/**
 * balance 中的 mqtt 部分：{"ip":"127.0.0.1","domain":"127.0.0.1","port":"18830","user":"","pass":"","name":""}。
 */
public class MqttResponse implements Serializable {

    private String ip;
    private String domain;
    private String port;
    private String user;
    private String pass;
    private String name;

    /**
     * 内置的默认 broker，地址取自 assets/settings.properties 的 mqtt.host / mqtt.port
     */
    public static MqttResponse createDefault() {
        // Each value is read through RestResponse.setting with its key and a literal second
        // argument. domain is not read on its own but copied from ip, so in a default instance
        // both name the same host.
        MqttResponse mqtt = new MqttResponse();
        mqtt.ip = RestResponse.setting("mqtt.host", "127.0.0.1");
        mqtt.domain = mqtt.ip;
        mqtt.port = RestResponse.setting("mqtt.port", "18830");
        mqtt.user = RestResponse.setting("mqtt.user", "");
        mqtt.pass = RestResponse.setting("mqtt.pass", "");
        mqtt.name = RestResponse.setting("mqtt.name", "");
        return mqtt;
    }

    public String getIp() {
        return ip;
    }

    public String getDomain() {
        return domain;
    }

    public String getPort() {
        return port;
    }

    public String getUser() {
        return user;
    }

    public String getPass() {
        return pass;
    }

    public String getName() {
        return name;
    }
}
