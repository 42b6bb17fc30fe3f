/*
 * Event carrying one flag that says whether pager sliding is allowed.
 */
package com.talteria.clorisapp.data.event;

/**
 * to allow or block pager sliding
 */

public class PagerSlideEvent extends BaseEvent {

    private boolean allowSlide;

    /**
     * Leaves allowSlide at its default of false, which blocks sliding unless a value is set.
     */
    public PagerSlideEvent() {
    }

    public PagerSlideEvent(boolean allowSlide) {
        this.allowSlide = allowSlide;
    }

    public boolean isAllowSlide() {
        return allowSlide;
    }

    public void setAllowSlide(boolean allowSlide) {
        this.allowSlide = allowSlide;
    }
}
