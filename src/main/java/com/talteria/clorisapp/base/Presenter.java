package com.talteria.clorisapp.base;

/**
 * Presenter基类
 */

public interface Presenter {
    /**
     * 释放资源
     */
    void detachView();
}
