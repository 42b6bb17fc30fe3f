/*
 * Event describing one change to an item, built only through static factories because the
 * constructor is private. Each factory sets a type code and fills exactly one matching field.
 * Removal types fill a device id, host id, IR controller id or air controller id. A host rename
 * stores the Item itself. The other fields stay null, so a receiver has to branch on getEventType
 * before reading any id.
 */
package com.talteria.clorisapp.data.event;

import com.talteria.clorisapp.data.bean.response.Item;

/**
 * when an item is removed or a host is renamed
 */

public class ItemChangedEvent extends BaseEvent {

    /**
     * Type codes run from 0 to 4, and each one is set by exactly one factory below.
     */
    public static final int EVENT_REMOVE_DEVICE = 0;
    public static final int EVENT_REMOVE_HOST = 1;
    public static final int EVENT_REMOVE_IR_CONTROLLER = 2;
    public static final int EVENT_RENMAE_HOST = 3;
    public static final int EVENT_REMOVE_CAC_AIR = 4;

    private int mEventType;
    /**
     * Filled only for EVENT_REMOVE_DEVICE, where it holds the removed device's id.
     */
    private String id;
    private String hostId;
    private String irControllerId;
    private String cacControllerId;
    /**
     * Set only by newRenameHostEvent and left null by every removal factory.
     */
    private Item mDependItem;

    /**
     * Private so that instances come only from the factories, which pair each type code with its
     * field.
     */
    private ItemChangedEvent() {

    }

    public void setHostId(String hostId) {
        this.hostId = hostId;
    }

    public void setIrControllerId(String irControllerId) {
        this.irControllerId = irControllerId;
    }

    public String getHostId() {
        return hostId;
    }

    public String getIrControllerId() {
        return irControllerId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getEventType() {
        return mEventType;
    }

    public void setEventType(int mEventType) {
        this.mEventType = mEventType;
    }

    public Item getDependItem() {
        return mDependItem;
    }

    public void setDependItem(Item mDependItem) {
        this.mDependItem = mDependItem;
    }

    public String getCacControllerId() {
        return cacControllerId;
    }

    public void setCacControllerId(String cacControllerId) {
        this.cacControllerId = cacControllerId;
    }

    public static ItemChangedEvent newRemoveHostEvent(String hostId) {
        ItemChangedEvent event = new ItemChangedEvent();
        event.setEventType(EVENT_REMOVE_HOST);
        event.setHostId(hostId);
        return event;
    }

    /**
     * Unlike the removal factories, this one keeps the whole Item rather than an id, so getHostId
     * returns null here.
     */
    public static ItemChangedEvent newRenameHostEvent(Item item) {
        ItemChangedEvent event = new ItemChangedEvent();
        event.setEventType(EVENT_RENMAE_HOST);
        event.setDependItem(item);
        return event;
    }

    public static ItemChangedEvent newRemoveIrControllerEvent(String irControllerId) {
        ItemChangedEvent event = new ItemChangedEvent();
        event.setEventType(EVENT_REMOVE_IR_CONTROLLER);
        event.setIrControllerId(irControllerId);
        return event;
    }

    public static ItemChangedEvent newRemoveDeviceEvent(String deviceId) {
        ItemChangedEvent event = new ItemChangedEvent();
        event.setEventType(EVENT_REMOVE_DEVICE);
        event.setId(deviceId);
        return event;
    }

    public static ItemChangedEvent newRemoveAirControllerEvent(String acId) {
        ItemChangedEvent event = new ItemChangedEvent();
        event.setEventType(EVENT_REMOVE_CAC_AIR);
        event.setCacControllerId(acId);
        return event;
    }


}
