package com.talteria.clorisapp.base;

/**
 * Presenter基类，用于关联view层
 */

public class BasePresenter<V> implements Presenter {

    /**
     * 持有的View层组件
     */
    private V view;

    /**
     * Must be called before getAttachedView. detachView clears this reference.
     */
    public void attachView(V view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    /**
     * 判断presenter持有View
     *
     * @return boolean
     */
    public boolean isViewAttached() {
        return view != null;
    }

    /**
     * 检查是否持有View层组件
     */
    public void checkViewAttached() {
        if (!isViewAttached()) throw new NotAttachedException();
    }

    /**
     * 获得View
     *
     * @return View层组件
     */
    protected V getAttachedView() {
        // Throws NotAttachedException when attachView was never called.
        checkViewAttached();
        return view;
    }

    /**
     * 异常
     */
    public static class NotAttachedException extends RuntimeException {
        public NotAttachedException() {
            super("请求数据前请先调用 attachView(MvpView) 方法与View建立连接");
        }
    }
}
