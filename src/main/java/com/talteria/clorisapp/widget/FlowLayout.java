/*
 * Lays out children in rows with a fixed gap, in the two passes the framework drives. onMeasure
 * walks the visible children to add up row heights and find the widest row; onLayout repeats the
 * same walk to place each child, starting a new row when the next child would pass the right
 * padding edge. GONE children are skipped in both passes. setChildViews replaces all children and
 * gives each a click listener that reports its index.
 */
package com.talteria.clorisapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.talteria.clorisapp.util.common.DensityUtils;

import java.util.List;

/**
 * 流式布局：子 View 从左到右排列，放不下时换行。点击子 View 回调其序号
 */
public class FlowLayout extends ViewGroup {

    /**
     * Used both between items in a row and between rows.
     */
    private final int spacing = DensityUtils.dp2px(8);
    private OnFlowItemClickListener itemClickListener;

    public interface OnFlowItemClickListener {
        void onClick(int position, View view);
    }

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(OnFlowItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * 用这些 View 替换现有子 View，顺序即点击回调的序号
     */
    public void setChildViews(List<View> views) {
        removeAllViews();
        for (int i = 0; i < views.size(); i++) {
            // Captured per child, so the reported position is the index in the list given to
            // setChildViews, whatever the visibility of the other children.
            final int position = i;
            View child = views.get(i);
            // Replaces any click listener the child already had.
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onClick(position, v);
                    }
                }
            });
            addView(child);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Children added without LayoutParams, as addView(child) does here, get WRAP_CONTENT on
        // both axes.
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // With no width limit every child stays on one row.
        boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            // The first child of a row never wraps, even when wider than maxWidth, so no row is
            // empty. With maxWidth 200, children 90 wide and spacing 8, the third child sees
            // lineWidth 196 and 196 + 90 > 200, so it starts row two.
            if (lineWidth > 0 && !unbounded && lineWidth + w > maxWidth) {
                height += lineHeight + spacing;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += w + spacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
            // lineWidth carries a trailing spacing, which is removed here so the measured width
            // ends at the last child.
            usedWidth = Math.max(usedWidth, lineWidth - spacing);
        }
        // Each row's height is added when the next row starts, and the last row here; with no
        // visible children the height is the padding alone.
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        usedWidth += getPaddingLeft() + getPaddingRight();
        // resolveSize caps the result at an AT_MOST limit and uses the given size under EXACTLY.
        setMeasuredDimension(resolveSize(usedWidth, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Right limit in this view's own coordinates, since l and r are in the parent's.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Same wrap rule as onMeasure: x still at the left padding means the row is empty, so
            // the child is placed even if it overflows.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + spacing;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
