/*
 * Presenter for the time-segment screen; its only behaviour is attaching the view passed to its
 * constructor through BasePresenter.
 */
package com.talteria.clorisapp.abandon;

import com.talteria.clorisapp.base.BasePresenter;

/**
 * MVP Presenter
 *
 */
public class TimeSegmentPresenterImpl extends BasePresenter<TimeSegmentContract.TimeSegmentView>
        implements TimeSegmentContract.TimeSegmentPresenter {

    public TimeSegmentPresenterImpl(TimeSegmentContract.TimeSegmentView view) {
        attachView(view);
    }
}
