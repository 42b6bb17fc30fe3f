/*
 * Gathers the custom-view attribute arrays from the generated R.styleable under one holder that
 * cannot be instantiated. Each field holds the generated array reference itself, so it is the same
 * array object R holds and not a copy.
 */
package com.talteria.clorisapp;

import com.zhhjia.android.R;

/**
 * 自定义控件属性数组（values/attrs.xml），控件按下标读取
 */
public final class StyleableAttrs {

    private StyleableAttrs() {
    }

    public static final class Styleable {
        public static final int[] EditTextWithImg = R.styleable.EditTextWithImg;
        public static final int[] ItemView = R.styleable.ItemView;
        public static final int[] CustomAppBarLayout = R.styleable.CustomAppBarLayout;
        public static final int[] MaterialDesignProgressBar = R.styleable.MaterialDesignProgressBar;
        public static final int[] HorizontalselectedView = R.styleable.HorizontalselectedView;
        public static final int[] HorizontalSwitch = R.styleable.HorizontalSwitch;
        public static final int[] ColorSeekBar = R.styleable.ColorSeekBar;
        public static final int[] ColorPickerView = R.styleable.ColorPickerView;

        private Styleable() {
        }
    }
}
