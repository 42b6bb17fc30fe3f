package com.talteria.clorisapp.base;

/**
 * Presenter基类
 */

public interface Presenter<V extends MvpView> {
    /**
     * 释放资源
     */
    void detachView();
}
