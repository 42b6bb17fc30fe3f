/*
 * Event carrying the id of the zone to make default; unlike the other events here, it does not
 * extend BaseEvent.
 */
package com.talteria.clorisapp.data.event;

/**
 * to set default zone
 */

public class SetZoneDefaultEvent {

    private String zoneId;

    public SetZoneDefaultEvent(String zoneId) {
        this.zoneId = zoneId;
    }

    public SetZoneDefaultEvent() {

    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

}
