/*
 * Event holding one int status; the only constructor always overwrites the 0 initializer with its
 * argument.
 */
package com.talteria.clorisapp.data.event;

public class EngineerEvent extends BaseEvent {
    private int mStatus = 0;

    public EngineerEvent(int status){
        this.mStatus = status;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int mStatus) {
        this.mStatus = mStatus;
    }
}
