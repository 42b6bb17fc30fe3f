/*
 * Event describing an action on a shared account, using action codes 0 to 3. The private
 * constructor fixes the code, and four static factories call it. Remove and add events also carry
 * the affected Sharer. Refresh and force-refresh events leave the Sharer null.
 */
package com.talteria.clorisapp.data.event;

import com.talteria.clorisapp.data.bean.response.Sharer;

public class ShareAccountEvent extends BaseEvent {

    public static final int REMOVE = 0;
    public static final int ADD = 1;
    public static final int REFRESH = 2;
    public static final int FORCE_REFRESH_ZONES = 3;

    private Sharer mSharer;
    private int action;

    /**
     * Private so that instances come only from the four factories, each passing its own action
     * code.
     */
    private ShareAccountEvent(int action) {
        this.action = action;
    }

    /**
     * The Sharer is attached after construction through setSharer, because the constructor only
     * takes the action.
     */
    public static ShareAccountEvent newRemoveEvent(Sharer sharer) {
        ShareAccountEvent event = new ShareAccountEvent(REMOVE);
        event.setSharer(sharer);
        return event;
    }

    public static ShareAccountEvent newAddEvent(Sharer sharer) {
        ShareAccountEvent event = new ShareAccountEvent(ADD);
        event.setSharer(sharer);
        return event;
    }

    /**
     * No Sharer is attached, so getSharer returns null for this event and for the force-refresh
     * event.
     */
    public static ShareAccountEvent newRefreshEvent() {
        return new ShareAccountEvent(REFRESH);
    }

    public static ShareAccountEvent newForceRefreshEvent() {
        return new ShareAccountEvent(FORCE_REFRESH_ZONES);
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public Sharer getSharer() {
        return mSharer;
    }

    public void setSharer(Sharer mSharer) {
        this.mSharer = mSharer;
    }

}
