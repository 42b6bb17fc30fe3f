/*
 * Adds no fields or behaviour over LinearLayout: each of the three constructors passes its
 * arguments unchanged to the matching superclass constructor, so LinearLayout's default
 * orientation and layout rules apply.
 */
package com.talteria.clorisapp.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 侧滑抽屉内容的基类，子类在构造时自行添加头部、菜单等子View
 */
public class BaseNavigationView extends LinearLayout {

    public BaseNavigationView(@NonNull Context context) {
        super(context);
    }

    public BaseNavigationView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseNavigationView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
