/*
 * Builds its whole view tree in code: an inset vertical LinearLayout with an oval background holds
 * an icon and a single-line label, and a small round delete badge sits in the frame's top-end
 * corner. Callers fill a slot with setSrc and setName, then call show to reveal it; clear empties
 * and hides the contents again. show sets no content itself, so the order is fill, then show.
 */
package com.talteria.clorisapp.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talteria.clorisapp.util.common.DensityUtils;

/**
 * 组合按钮的一个位置：圆圈内显示按键图标和名称，右上角是删除按钮。clear 后只剩空圆圈
 */
public class ComplexCircle extends FrameLayout {

    private final ImageView iconView;
    private final TextView nameView;
    private final TextView delView;

    public ComplexCircle(Context context) {
        this(context, null);
    }

    public ComplexCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.WHITE);
        circle.setStroke(DensityUtils.dp2px(1), Color.parseColor("#DDDDDD"));
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setBackground(circle);
        // The content is inset by this margin on every side, so the badge, pinned to the frame's
        // own top-end corner, reaches past the circle's edge.
        int margin = DensityUtils.dp2px(6);
        LayoutParams contentParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentParams.setMargins(margin, margin, margin, margin);
        addView(content, contentParams);

        iconView = new ImageView(context);
        int iconSize = DensityUtils.dp2px(28);
        content.addView(iconView, new LinearLayout.LayoutParams(iconSize, iconSize));
        nameView = new TextView(context);
        nameView.setTextSize(12);
        nameView.setTextColor(Color.parseColor("#333333"));
        nameView.setSingleLine(true);
        content.addView(nameView);

        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.parseColor("#F44336"));
        delView = new TextView(context);
        delView.setText("×");
        delView.setTextColor(Color.WHITE);
        delView.setGravity(Gravity.CENTER);
        delView.setBackground(dot);
        int delSize = DensityUtils.dp2px(18);
        addView(delView, new LayoutParams(delSize, delSize, Gravity.TOP | Gravity.END));

        // Starts in the empty state, so a new instance shows only the blank circle.
        clear();
    }

    public void clear() {
        iconView.setImageDrawable(null);
        nameView.setText(null);
        // INVISIBLE rather than GONE keeps the icon and label space reserved, so the circle's
        // content does not shift when a slot is filled or cleared; the badge is a separate child
        // of the frame, so GONE there does not move the content.
        iconView.setVisibility(INVISIBLE);
        nameView.setVisibility(INVISIBLE);
        delView.setVisibility(GONE);
    }

    /**
     * Only changes visibility; set the icon and name before calling this.
     */
    public void show() {
        iconView.setVisibility(VISIBLE);
        nameView.setVisibility(VISIBLE);
        delView.setVisibility(VISIBLE);
    }

    public void setSrc(int resId) {
        iconView.setImageResource(resId);
    }

    public void setName(String name) {
        nameView.setText(name);
    }

    public void setDelOnClickListener(OnClickListener listener) {
        delView.setOnClickListener(listener);
    }
}
