/*
 * A two-option text toggle: it inflates a layout holding a left and a right TextView, colors the
 * selected one and reports changes to an optional listener. Texts and both colors come from styled
 * attributes, and the left option starts selected.
 */
package com.talteria.clorisapp.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talteria.clorisapp.StyleableAttrs;
import com.zhhjia.android.R;

public class HorizontalSwitch extends FrameLayout {

    private int selectedIndex;
    private TextView leftView, rightView;
    private OnSwitchListener switchListener;

    public HorizontalSwitch(@NonNull Context context) {
        this(context, null);
    }

    public HorizontalSwitch(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.horizontal_switch_item, this);
        // Attributes are read by index: 0 selected color (default colorPrimary), 3 unselected
        // color (default white), 1 left text, 2 right text; an undefined text comes back null. The
        // array is recycled once they are read.
        TypedArray t = context.obtainStyledAttributes(attrs, StyleableAttrs.Styleable.HorizontalSwitch);
        final int selectedTextColor =
                t.getColor(
                        0,
                        ContextCompat.getColor(context, R.color.colorPrimary));
        final int unSelectedTextColor =
                t.getColor(
                        3,
                        ContextCompat.getColor(context, R.color.white));
        final String leftValue =
                t.getString(1);
        final String rightValue =
                t.getString(2);
        t.recycle();

        // 0 means the left view and 1 the right; nothing public sets it, so only clicks change it.
        selectedIndex = 0;
        leftView = (TextView) findViewById(R.id.tv_left_switch);
        rightView = (TextView) findViewById(R.id.tv_right_switch);

        leftView.setText(leftValue);
        rightView.setText(rightValue);
        leftView.setTextColor(selectedTextColor);
        rightView.setTextColor(unSelectedTextColor);

        leftView.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clicking the already selected side does nothing, so the listener hears
                        // only real changes, with the clicked view and its new index.
                        if (selectedIndex == 0) return;
                        selectedIndex = 0;
                        leftView.setTextColor(selectedTextColor);
                        rightView.setTextColor(unSelectedTextColor);
                        if (switchListener != null) {
                            switchListener.onSwitched(view, selectedIndex);
                        }
                    }
                });

        rightView.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (selectedIndex == 1) return;
                        selectedIndex = 1;
                        rightView.setTextColor(selectedTextColor);
                        leftView.setTextColor(unSelectedTextColor);
                        if (switchListener != null) {
                            switchListener.onSwitched(view, selectedIndex);
                        }
                    }
                });
    }

    public void setOnSwitchListener(OnSwitchListener switchListener) {
        this.switchListener = switchListener;
    }

    /**
     * 动态修改左右按钮显示的字符
     *
     * @param names left text, right text
     */
    public void setTextNames(String... names) {
        // Calls with fewer than two names are ignored, names past the second go unused, and
        // selection and colors stay as they are.
        if (names.length < 2) return;
        leftView.setText(names[0]);
        rightView.setText(names[1]);
    }

    public interface OnSwitchListener {

        void onSwitched(View view, int position);
    }
}
