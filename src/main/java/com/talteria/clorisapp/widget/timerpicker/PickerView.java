/*
 * A vertical picker that draws rows around the selected index and lets the user drag them. During
 * a drag the finger's travel builds up in offset. Whenever that passes half a row, the index steps
 * and offset shifts back by a row, so the selection changes while dragging rather than on release.
 * On release the leftover offset animates to zero and the listener gets the selected text at once.
 * Row height is the view height divided by the visible row count, which subclasses set through the
 * protected constructor.
 */
package com.talteria.clorisapp.widget.timerpicker;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talteria.clorisapp.util.common.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 上下滚动的选择器：中间一项为选中项（字大、颜色深），旁边写单位标签。松手后对齐到最近一项并回调
 */
public class PickerView extends View {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int selectedColor = Color.parseColor("#333333");
    private final int normalColor = Color.parseColor("#AAAAAA");
    /**
     * 可见的行数
     */
    private final int visibleCount;
    private List<String> data = new ArrayList<>();
    private int selectedIndex;
    private String label;
    /**
     * 拖动中的竖直偏移，像素
     */
    private float offset;
    /**
     * Y of the previous event; each move adds only the change since then to offset.
     */
    private float lastY;
    private ValueAnimator animator;
    private OnSelectListener selectListener;

    public interface OnSelectListener {
        void onSelect(String text);
    }

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 5);
    }

    protected PickerView(Context context, AttributeSet attrs, int visibleCount) {
        super(context, attrs);
        this.visibleCount = visibleCount;
        textPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setColor(selectedColor);
        labelPaint.setTextSize(DensityUtils.dp2px(14));
    }

    public void setData(List<String> data) {
        this.data = new ArrayList<>(data);
        // Clamps the old index into the new list. For an empty list, min gives −1 and max lifts it
        // back to 0, a case getCurrentData guards against.
        selectedIndex = Math.max(0, Math.min(selectedIndex, this.data.size() - 1));
        invalidate();
    }

    public void setSelected(int index) {
        if (animator != null) {
            animator.cancel();
        }
        offset = 0;
        // Unlike a drag, this does not notify the listener.
        selectedIndex = Math.max(0, Math.min(index, data.size() - 1));
        invalidate();
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public String getCurrentData() {
        return data.isEmpty() ? null : data.get(selectedIndex);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.selectListener = listener;
    }

    private float itemHeight() {
        return getHeight() / (float) visibleCount;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize returns the spec size for both exact and at-most specs, so the 80 dp
        // default applies only to an unspecified width. The height asks for 40 dp per visible row.
        setMeasuredDimension(getDefaultSize(DensityUtils.dp2px(80), widthMeasureSpec),
                resolveSize(DensityUtils.dp2px(40) * visibleCount, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (animator != null) {
                    animator.cancel();
                }
                // Keeps a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging down makes offset positive, which moves toward earlier items.
                offset += event.getY() - lastY;
                lastY = event.getY();
                // 偏移超过半行就换选中项；两端不再移动
                float item = itemHeight();
                // With 80 px rows, an offset of 50 steps the index back by one and leaves −30,
                // keeping the same item under the finger.
                while (offset > item / 2 && selectedIndex > 0) {
                    selectedIndex--;
                    offset -= item;
                }
                while (offset < -item / 2 && selectedIndex < data.size() - 1) {
                    selectedIndex++;
                    offset += item;
                }
                // At either end no step is possible, so the offset is capped at half a row and the
                // list can't be pulled further.
                offset = Math.max(-item / 2, Math.min(item / 2, offset));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                settle();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void settle() {
        animator = ValueAnimator.ofFloat(offset, 0);
        animator.setDuration(150);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
        if (selectListener != null) {
            // Fires as the snap animation starts; the value is already final because the index
            // changed during the drag.
            selectListener.onSelect(getCurrentData());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data.isEmpty()) {
            return;
        }
        float item = itemHeight();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float maxSize = item * 0.6f;
        // One row beyond the visible half is drawn on each side, so rows partly scrolled in appear
        // at the edges; with 5 rows, half is 3.
        int half = visibleCount / 2 + 1;
        for (int i = Math.max(0, selectedIndex - half); i <= Math.min(data.size() - 1, selectedIndex + half); i++) {
            float y = cy + (i - selectedIndex) * item + offset;
            // 离中心越远字越小、越淡
            float distance = Math.min(1f, Math.abs(y - cy) / (item * half));
            textPaint.setTextSize(maxSize * (1 - 0.4f * distance));
            // Only a row within half a row of the centre gets the dark colour, because 0.5 / half
            // is half a row in these units.
            textPaint.setColor(distance < 0.5f / half ? selectedColor : normalColor);
            textPaint.setAlpha((int) (255 * (1 - 0.6f * distance)));
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // Shifting by the midpoint of ascent and descent centres the glyphs vertically on y.
            canvas.drawText(data.get(i), cx, y - (fm.ascent + fm.descent) / 2, textPaint);
        }
        if (label != null) {
            textPaint.setTextSize(maxSize);
            // The label is placed from the selected item's width at full size plus 6 dp, so it
            // stays beside the centre text.
            float textHalf = textPaint.measureText(data.get(selectedIndex)) / 2;
            Paint.FontMetrics fm = labelPaint.getFontMetrics();
            canvas.drawText(label, cx + textHalf + DensityUtils.dp2px(6), cy - (fm.ascent + fm.descent) / 2, labelPaint);
        }
    }
}
