package com.talteria.clorisapp.base;

import com.a.a.b_2;

/**
 * View-layer contract that presenters attach to through attachView2.
 */
public interface MvpView {
    <T> b_2<T> bindToLife();
}
