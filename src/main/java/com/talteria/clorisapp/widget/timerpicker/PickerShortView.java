/*
 * Same scrolling picker as PickerView, but built with three visible rows instead of five, which
 * also lowers its default height.
 */
package com.talteria.clorisapp.widget.timerpicker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 矮一些的选择器，只显示 3 行，用于一排放多个选择器的页面
 */
public class PickerShortView extends PickerView {

    public interface PickerShortSelectListener extends OnSelectListener {
    }

    public PickerShortView(Context context) {
        this(context, null);
    }

    public PickerShortView(Context context, AttributeSet attrs) {
        super(context, attrs, 3);
    }
}
