/*
 * Event carrying a set of zone ids whose items need updating. Ids can be given as varargs, added
 * later, or passed in as a whole set.
 */
package com.talteria.clorisapp.data.event;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * to update zone items
 */

public class UpdateZoneEvent extends BaseEvent {

    private Set<String> zoneIdSet;

    /**
     * Calls the no-argument constructor first so the HashSet exists before the ids are added to
     * it.
     */
    public UpdateZoneEvent(String... zoneIds) {
        this();
        zoneIdSet.addAll(Arrays.asList(zoneIds));
    }

    /**
     * Stores the caller's set itself rather than a copy, so addZoneIds later adds to that same
     * set.
     */
    public UpdateZoneEvent(Set<String> zoneIdSet) {
        this.zoneIdSet = zoneIdSet;
    }

    public UpdateZoneEvent() {
        zoneIdSet = new HashSet<>();
    }

    public void addZoneIds(String... zoneIds) {
        zoneIdSet.addAll(Arrays.asList(zoneIds));
    }

    public Set<String> getZoneIdSet() {
        return zoneIdSet;
    }

    public void setZoneIdSet(Set<String> zoneIdSet) {
        this.zoneIdSet = zoneIdSet;
    }
}
