/*
 * Wraps one incoming MQTT message as an event, holding its topic and its payload string, neither
 * of which changes after construction.
 */
package com.talteria.clorisapp.data.event;

/**
 * 收到的一条 MQTT 消息
 */
public class MqttEvent extends BaseEvent {

    private String topic;
    private String message;

    public MqttEvent(String topic, String message) {
        this.topic = topic;
        this.message = message;
    }

    public String getTopic() {
        return topic;
    }

    public String getMessage() {
        return message;
    }
}
