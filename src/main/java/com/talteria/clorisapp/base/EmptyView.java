package com.talteria.clorisapp.base;

/**
 * 空布局
 */

public interface EmptyView extends MvpView {
    /**
     * 隐藏空布局
     */
    void hide();
}
