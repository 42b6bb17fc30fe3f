/*
 * Event pairing a Zone with an int action code, where CLEAR is 0 and SELECT_ALL is 1. The
 * constructor sets both values, and the setters can replace them later.
 */
package com.talteria.clorisapp.data.event;

import com.talteria.clorisapp.data.bean.response.Zone;

public class BatchEvent extends BaseEvent {
    private Zone mZone;
    /**
     * Not checked against CLEAR or SELECT_ALL, so any int passed in is stored as is.
     */
    private int mEvent;

    public static final int CLEAR = 0;
    public static final int SELECT_ALL = 1;

    public BatchEvent(Zone zone, int event){
        this.mZone = zone;
        this.mEvent = event;
    }

    public Zone getZone() {
        return mZone;
    }

    public void setZone(Zone mZone) {
        this.mZone = mZone;
    }

    public int getEvent() {
        return mEvent;
    }

    public void setEvent(int mEvent) {
        this.mEvent = mEvent;
    }
}
