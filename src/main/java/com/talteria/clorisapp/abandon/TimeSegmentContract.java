/*
 * Declares empty view and presenter roles for the time-segment screen; the view role takes
 * everything from MvpView.
 */
package com.talteria.clorisapp.abandon;

import com.talteria.clorisapp.base.MvpView;

/**
 * MVP Contract
 *
 */
public interface TimeSegmentContract {

    interface TimeSegmentView extends MvpView {

    }

    interface TimeSegmentPresenter {

    }
}
