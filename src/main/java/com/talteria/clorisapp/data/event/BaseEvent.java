/*
 * Base of the EventBus event classes, carrying an optional text message set after construction.
 */
package com.talteria.clorisapp.data.event;

/**
 * EventBus 事件的基类，可带一条文字消息
 */
public class BaseEvent {

    private String msg;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
