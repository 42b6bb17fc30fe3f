/*
 * Builds a toolbar from an inflated layout that holds a navigation icon, a title, an overflow icon
 * and an overflow text. It is set up once from XML attributes and afterwards through setters. The
 * constructor inflates the layout, reads the attributes, then looks up the four child views that
 * every setter writes to, so the setters work only once construction has finished.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.talteria.clorisapp.StyleableAttrs;
import com.talteria.clorisapp.util.common.AppContext;
import com.zhhjia.android.R;

public class CustomDeviceToolbarLayout extends FrameLayout {

    private TextView titleView;
    private ImageView navIcon;
    private ImageView overIcon;
    private TextView overText;
    private boolean overflowVisible;

    public CustomDeviceToolbarLayout(@NonNull Context context) {
        // Passing null attributes makes every styled attribute fall back to its default: the
        // overflow is shown with the ic_more icon and there is no title.
        this(context, null);
    }

    public CustomDeviceToolbarLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.custom_toolbar_item, this);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.Styleable.CustomAppBarLayout);
        // Attributes are read by position in the styleable array: 0 is the overflow flag (default
        // true), 1 the overflow icon (default ic_more), and 2 the title, which is null when unset.
        overflowVisible = typedArray.getBoolean(0, true);
        int imgResId = typedArray.getResourceId(1, R.mipmap.ic_more);
        String title = typedArray.getString(2);
        // Recycling comes after all three reads, and the TypedArray must not be read after it.
        typedArray.recycle();

        navIcon = (ImageView) findViewById(R.id.iv_nav);
        titleView = (TextView) findViewById(R.id.title_toolbar);
        overIcon = (ImageView) findViewById(R.id.iv_overflow);
        overText = (TextView) findViewById(R.id.tv_overflow);

        if (overflowVisible) {
            overIcon.setImageResource(imgResId);
        } else {
            // Only the overflow icon is hidden; the overflow text keeps its own visibility.
            overIcon.setVisibility(View.GONE);
        }
        titleView.setText(title);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleColor(int resId) {
        // The argument goes straight to setTextColor, so it must already be a color value, unlike
        // setOverTextColor, which resolves a resource id.
        titleView.setTextColor(resId);
    }

    public void setNavIcon(int resId) {
        navIcon.setImageResource(resId);
    }

    public void setOverIcon(int resId) {
        overIcon.setImageResource(resId);
    }

    public void setNavClickListener(OnClickListener clickListener) {
        navIcon.setOnClickListener(clickListener);
    }

    public void setOverClickListener(OnClickListener clickListener) {
        overIcon.setOnClickListener(clickListener);
    }

    public void hideOverflow() {
        overIcon.setVisibility(GONE);
    }

    public void setOverText(String text) {
        overText.setText(text);
    }

    public void setOverTextColor(int resId) {
        // Resolves the color resource through the application context before applying it.
        overText.setTextColor(ContextCompat.getColor(AppContext.getContext(), resId));
    }

    public void setOverTextClickListener(OnClickListener clickListener) {
        overText.setOnClickListener(clickListener);
    }
}
