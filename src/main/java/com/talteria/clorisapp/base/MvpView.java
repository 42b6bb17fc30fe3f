package com.talteria.clorisapp.base;

import com.trello.rxlifecycle.LifecycleTransformer;

/**
 * View-layer contract that presenters attach to through attachView.
 */
public interface MvpView {
    <T> LifecycleTransformer<T> bindToLife();
}
