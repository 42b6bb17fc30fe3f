/*
 * Adds no state; every method forwards to CustomDeviceToolbarLayout or acts on views found by id
 * in the inflated hierarchy.
 */
package com.talteria.clorisapp.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.zhhjia.android.R;

/**
 * 页面标题栏（custom_appbar）。与 CustomDeviceToolbarLayout 同一布局和属性，区别：
 * setTitleColor 接收颜色资源 id；右侧图标和文字共用 setOverClickListener，且可分别显示/隐藏
 */
public class CustomAppBarLayout extends CustomDeviceToolbarLayout {

    public CustomAppBarLayout(@NonNull Context context) {
        super(context);
    }

    public CustomAppBarLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param colorRes 颜色资源 id，如 R.color.white
     */
    @Override
    public void setTitleColor(int colorRes) {
        // Callers pass a resource id, and ContextCompat.getColor resolves it to an ARGB int, which
        // is what the superclass receives; an already resolved colour passed here would be looked
        // up as a resource id.
        super.setTitleColor(ContextCompat.getColor(getContext(), colorRes));
    }

    @Override
    public void setOverClickListener(OnClickListener clickListener) {
        super.setOverClickListener(clickListener);
        setOverTextClickListener(clickListener);
    }

    public void setOverIconVisible(boolean visible) {
        // Each call looks the view up by id; GONE rather than INVISIBLE, so the hidden view takes
        // no space.
        findViewById(R.id.iv_overflow).setVisibility(visible ? VISIBLE : GONE);
    }

    public void setOverTextVisible(boolean visible) {
        findViewById(R.id.tv_overflow).setVisibility(visible ? VISIBLE : GONE);
    }
}
