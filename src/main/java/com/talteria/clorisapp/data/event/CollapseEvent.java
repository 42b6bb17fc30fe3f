/*
 * Event holding only a message string; newInstance creates the event and stores the text through
 * BaseEvent's setMsg.
 */
package com.talteria.clorisapp.data.event;

/**
 * collapse item event
 */

public class CollapseEvent extends BaseEvent {

    public static CollapseEvent newInstance(String msg) {
        CollapseEvent event = new CollapseEvent();
        event.setMsg(msg);
        return event;
    }

}
