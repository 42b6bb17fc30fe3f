/*
 * Builds a vertical layout of an icon above a one-line label, entirely in code, from styled
 * attributes for text color, icon resource, label, em width and text size. Subclasses can override
 * shouldUseMaxEms to fix the label width instead of capping it.
 */
package com.talteria.clorisapp.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talteria.clorisapp.StyleableAttrs;
import com.zhhjia.android.R;

/**
 * 包含icon和文字的view
 */

public class ItemView extends LinearLayout {

    protected ImageView imageView;
    protected TextView nameView;

    protected int imageResId;
    protected int textColor;

    public ItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableAttrs.Styleable.ItemView);
        textColor = ta.getColor(0, ContextCompat.getColor(context, R.color.color_major_text));
        // -1 marks "no icon", which skips setImageResource below.
        imageResId = ta.getResourceId(1, -1);
        // Defaults to 6 ems; it serves as a cap or as an exact width depending on shouldUseMaxEms.
        int maxEms = ta.getInteger(3, 6);
        String name = ta.getString(2);
        // The value is in pixels; the default is 14sp converted to pixels.
        float textSize = ta.getDimension(4, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                context.getResources().getDisplayMetrics()));
        ta.recycle();

        setOrientation(LinearLayout.VERTICAL);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        imageView = new ImageView(context);
        imageView.setLayoutParams(layoutParams);
        if (imageResId != -1) {
            imageView.setImageResource(imageResId);
        }

        nameView = new TextView(context);
        layoutParams.setMargins(0, 10, 0, 0);
        nameView.setLayoutParams(layoutParams);
        nameView.setText(name);
        nameView.setGravity(Gravity.CENTER);
        nameView.setTextColor(textColor);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // One line with an end ellipsis, so a long label is cut off with "…".
        nameView.setLines(1);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        // true calls setMaxEms, which lets short labels shrink; false calls setEms, which fixes
        // the width at that many ems.
        if (shouldUseMaxEms()) {
            nameView.setMaxEms(maxEms);
        } else {
            nameView.setEms(maxEms);
        }

        addView(imageView);
        addView(nameView);
    }

    /**
     * Hook for subclasses; this class always returns true.
     */
    protected boolean shouldUseMaxEms() {
        return true;
    }

    /**
     * 设置图片
     *
     * @param resId 图片
     */
    public void setImage(int resId) {
        imageView.setImageResource(resId);
    }

    /**
     * 设置文字
     *
     * @param name name
     */
    public void setName(String name) {
        nameView.setText(name);
    }

}
