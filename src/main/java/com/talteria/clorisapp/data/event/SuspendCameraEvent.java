/*
 * Event carrying a mode string, either VISIBLE or GONE, built only through two static factories
 * because the constructor is private.
 */
package com.talteria.clorisapp.data.event;

public class SuspendCameraEvent extends BaseEvent {

    public static final String VISIBLE = "visible";
    public static final String GONE = "gone";

    /**
     * Holds one of the two constant strings when a factory made the event, but setMode accepts any
     * string, including null.
     */
    private String mode;

    private SuspendCameraEvent() {
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    /**
     * Creates a new event and sets VISIBLE; newGoneEvent does the same with GONE.
     */
    public static SuspendCameraEvent newVisibleEvent() {
        SuspendCameraEvent event = new SuspendCameraEvent();
        event.setMode(VISIBLE);
        return event;
    }

    public static SuspendCameraEvent newGoneEvent() {
        SuspendCameraEvent event = new SuspendCameraEvent();
        event.setMode(GONE);
        return event;
    }

}
