/*
 * Event collecting the ids of zones to refresh into a HashSet, so an id passed more than once is
 * stored only once.
 */
package com.talteria.clorisapp.data.event;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * to refresh zones
 */

public class RefreshZoneEvent extends BaseEvent {

    private Set<String> zoneIdSet = new HashSet<>();

    /**
     * Appends the varargs ids to the set made by the field initializer; calling it with no ids
     * leaves the set empty.
     */
    public RefreshZoneEvent(String... zoneIds) {
        this();
        zoneIdSet.addAll(Arrays.asList(zoneIds));
    }

    public RefreshZoneEvent() {
    }

    public void addZoneIds(String... zoneIds) {
        zoneIdSet.addAll(Arrays.asList(zoneIds));
    }

    public Set<String> getZoneIdSet() {
        return zoneIdSet;
    }

    /**
     * Replaces the set itself, so later addZoneIds calls write into whatever set is passed here.
     */
    public void setZoneIdSet(Set<String> zoneIdSet) {
        this.zoneIdSet = zoneIdSet;
    }
}
