/*
 * Event telling listeners which kind of zone change happened, as an int type code from 0 to 5. The
 * constructor is private, so instances come from six static factories. Each factory creates a new
 * event and sets exactly one code. Receivers compare getType against the public constants.
 */
package com.talteria.clorisapp.data.event;

/**
 * to reload zones
 */

public class ReloadZoneEvent extends BaseEvent {

    private int type;

    /**
     * The codes are consecutive from 0 and each one belongs to exactly one factory below.
     */
    public static final int ADD_ZONE = 0;
    public static final int REMOVE_ZONE = 1;
    public static final int REORDER_ZONE = 2;
    public static final int MODIFY_ZONE = 3;
    public static final int CHANGED = 4;
    public static final int FORCE_REFRESH = 5;

    /**
     * Private so that callers must pick a factory, which always sets the type explicitly.
     */
    private ReloadZoneEvent() {

    }

    public int getType() {
        return type;
    }

    /**
     * Public and unchecked, so a holder can change the type after a factory set it, even to a
     * value outside 0 to 5.
     */
    public void setType(int type) {
        this.type = type;
    }

    /*
     * add a zone
     */
    public static ReloadZoneEvent addEvent() {
        // Each call returns a new instance, so changing the type on one event does not affect any
        // other.
        ReloadZoneEvent event = new ReloadZoneEvent();
        event.setType(ADD_ZONE);
        return event;
    }

    /*
     * delete a zone
     */
    public static ReloadZoneEvent removeEvent() {
        ReloadZoneEvent event = new ReloadZoneEvent();
        event.setType(REMOVE_ZONE);
        return event;
    }

    /*
     * reorder zones
     */
    public static ReloadZoneEvent reorderEvent() {
        ReloadZoneEvent event = new ReloadZoneEvent();
        event.setType(REORDER_ZONE);
        return event;
    }

    /*
     * modify a zone
     */
    public static ReloadZoneEvent modifyEvent() {
        ReloadZoneEvent event = new ReloadZoneEvent();
        event.setType(MODIFY_ZONE);
        return event;
    }

    /*
     * changed type
     */
    public static ReloadZoneEvent changeEvent() {
        ReloadZoneEvent event = new ReloadZoneEvent();
        event.setType(CHANGED);
        return event;
    }

    /*
     * force refresh
     */
    public static ReloadZoneEvent forceEvent() {
        // FORCE_REFRESH is the highest code, 5.
        ReloadZoneEvent event = new ReloadZoneEvent();
        event.setType(FORCE_REFRESH);
        return event;
    }
}
