/*
 * Event reporting an MQTT connection state as an int code: 0 means success, 1 means reconnecting
 * and 2 means failure.
 */
package com.talteria.clorisapp.data.event;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MqttConnectStatusEvent extends BaseEvent {

    /**
     * Source-only marker for status parameters; it lists no allowed values, so any int still
     * compiles.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Status {
    }

    public static final int STATUS_CONNECT_SUCCESS = 0;
    public static final int STATUS_CONNECT_RECONNECT = 1;
    public static final int STATUS_CONNECT_FAILURE = 2;

    private int mStatus = 0;

    public MqttConnectStatusEvent(@Status int status) {
        this.mStatus = status;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int mStatus) {
        this.mStatus = mStatus;
    }
}
