/*
 * Popup base that does all of its setup in the constructor. It inflates the subclass layout, sizes
 * it from getPopupHeight and getPopupWidth, and applies focus, outside-touch, a transparent
 * background and the animation style. When dimming is on, it also restores the activity background
 * on dismiss. toggle dismisses a showing popup; otherwise it dims the background and hands the
 * trigger view to bindContent. toggle calls no show method, so binding and showing are left to
 * bindContent.
 */
package com.talteria.clorisapp.widget.dialog.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.talteria.clorisapp.util.MiscUtils;

/**
 * PopupWindow基类，封装通用的初始化逻辑
 */
public abstract class BasePopupWindow extends PopupWindow {
    protected Context context;
    private final View contentView;

    /**
     * Every hook, from getLayoutRes through shouldDimBackground, is called here before the
     * subclass constructor has run, so overrides must not read subclass instance fields. With
     * dimming on, context must be an Activity for the cast on dismiss.
     */
    public BasePopupWindow(Context context) {
        super(context);

        this.context = context;

        contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(getLayoutRes(), null);
        setContentView(contentView);

        setHeight(getPopupHeight());
        setWidth(getPopupWidth());
        setFocusable(shouldFocus());
        setOutsideTouchable(shouldTouchOutside());
        update();

        // Color 0 is fully transparent, so only the layout's own drawing shows.
        ColorDrawable dw = new ColorDrawable(0);
        setBackgroundDrawable(dw);
        setAnimationStyle(getAnimationRes());
        if(shouldDimBackground()){
            setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    MiscUtils.restoreBackground((Activity)context);
                }
            });
        }
    }

    /**
     * @param id id
     * @return 内容视图中对应 id 的 View，id 为负时返回 null
     */
    protected View findViewById(int id){
        if(id<0)
            return null;
        return contentView.findViewById(id);
    }

    protected View getRootView(){
        return contentView;
    }

    protected abstract int getLayoutRes();
    protected abstract int getAnimationRes();

    /**
     * 可以不重载此方法，默认可获取焦点
     * @return 弹出窗是否可获取焦点
     */
    protected boolean shouldFocus() {return true;}

    /**
     * 可以不重载此方法，默认会允许点击外面区域
     * @return 是否允许点击外面区域
     */
    protected boolean shouldTouchOutside() {return true;}

    public int getPopupHeight(){return ViewGroup.LayoutParams.WRAP_CONTENT;}
    public int getPopupWidth(){return ViewGroup.LayoutParams.MATCH_PARENT;}

    public boolean shouldDimBackground(){return false;}

    /**
     * 弹出窗未显示时调用，在此绑定内容
     * @param trigger trigger view
     */
    protected abstract void bindContent(View trigger);

    public final void toggle(View trigger) {
        if (isShowing()) {
            dismiss();
        } else {
            // shouldDimBackground is read here and in the constructor, so it must return the same
            // value both times or darkening and restoring fall out of step.
            if(shouldDimBackground()){
                MiscUtils.darkenBackground((Activity)context);
            }
            bindContent(trigger);
        }
    }
}
