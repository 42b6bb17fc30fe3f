/*
 * Keeps two values in [min, max] and draws them as thumbs on a horizontal track. Every change,
 * from code or touch, goes through update, which clamps both values, snaps them to the cell grid,
 * keeps the reserve gap, stores them, redraws and notifies the listener. toX and toValue convert
 * between values and x positions on a track inset by one thumb radius from each padded edge, so
 * the end thumbs stay inside the view. The dragging field links touch handling to update and
 * decides which thumb gives way when the gap is too small.
 */
package com.talteria.clorisapp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talteria.clorisapp.util.common.DensityUtils;

/**
 * 双滑块范围选择条。两个滑块之间至少相差 reserve；cells 大于 0 时数值按 (max-min)/cells 取整格
 */
public class RangeSeekBar extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int thumbRadius = DensityUtils.dp2px(12);

    private float min = 0;
    private float max = 100;
    private float reserve = 0;
    private int cells = 0;
    private float leftValue = 0;
    private float rightValue = 100;
    /**
     * 正在拖动的滑块：0 无，1 左，2 右
     */
    private int dragging;
    private OnRangeChangedListener listener;

    public interface OnRangeChangedListener {
        void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser);
    }

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.parseColor("#DDDDDD"));
        trackPaint.setStrokeWidth(DensityUtils.dp2px(3));
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        rangePaint.setColor(Color.parseColor("#3F51B5"));
        rangePaint.setStrokeWidth(DensityUtils.dp2px(3));
        rangePaint.setStrokeCap(Paint.Cap.ROUND);
        thumbPaint.setColor(Color.WHITE);
        thumbBorderPaint.setStyle(Paint.Style.STROKE);
        thumbBorderPaint.setStrokeWidth(DensityUtils.dp2px(1));
        thumbBorderPaint.setColor(Color.parseColor("#BBBBBB"));
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    public void setRange(float min, float max, float reserve, int cells) {
        this.min = min;
        this.max = max;
        this.reserve = reserve;
        this.cells = cells;
        // Re-applies the current values under the new bounds, so they are clamped and snapped at
        // once and the listener fires with isFromUser false.
        setCurrentRange(leftValue, rightValue);
    }

    public float getReserveValue() {
        return reserve;
    }

    public int getCellsCount() {
        return cells;
    }

    public void setCurrentRange(float left, float right) {
        update(left, right, false);
    }

    public float[] getCurrentRange() {
        // Returns a new array on each call, so callers can change it without touching the bar's
        // state.
        return new float[]{leftValue, rightValue};
    }

    private void update(float left, float right, boolean fromUser) {
        // Clamps before snapping, so the grid is counted from min.
        left = snap(Math.max(min, Math.min(max, left)));
        right = snap(Math.max(min, Math.min(max, right)));
        if (right - left < reserve) {
            // 保持最小间隔：拖动哪个滑块就由哪个让步
            if (dragging == 2) {
                // While the right thumb is dragged, right is pushed to left + reserve, capped at
                // max, and left is then set reserve below it, so near max the left thumb is pushed
                // back; with min 0, max 100, reserve 20, left 90 and the right thumb dragged to
                // 95, right = min(100, 110) = 100 and left = 80.
                right = Math.min(max, left + reserve);
                left = right - reserve;
            } else {
                // Every other case, including calls from code while dragging is 0, moves left to
                // right - reserve, floored at min, and sets right from it; with reserve 20 and
                // right 10 this gives left 0 and right 20.
                left = Math.max(min, right - reserve);
                right = left + reserve;
            }
        }
        leftValue = left;
        rightValue = right;
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, leftValue, rightValue, fromUser);
        }
    }

    private float snap(float value) {
        // cells of 0 or less turns snapping off.
        if (cells <= 0) {
            return value;
        }
        float step = (max - min) / cells;
        // Rounds to the nearest grid point; with min 0, max 100 and cells 4 the step is 25, so 37
        // snaps to 25 and 38 to 50.
        return min + Math.round((value - min) / step) * step;
    }

    private float trackStart() {
        return getPaddingLeft() + thumbRadius;
    }

    private float trackWidth() {
        // Width left for the track after the padding and one thumb radius on each side.
        return getWidth() - getPaddingRight() - thumbRadius - trackStart();
    }

    private float toX(float value) {
        // Equal bounds put every value at the track start instead of dividing by zero.
        return max == min ? trackStart() : trackStart() + (value - min) / (max - min) * trackWidth();
    }

    private float toValue(float x) {
        // Not clamped: a touch past a track end gives a value beyond min or max, which update then
        // clamps.
        return min + (x - trackStart()) / trackWidth() * (max - min);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height fits one thumb diameter plus the padding and dp2px(4); the width comes from the
        // parent's spec.
        int height = thumbRadius * 2 + getPaddingTop() + getPaddingBottom() + DensityUtils.dp2px(4);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float value = toValue(event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 按下时选离手指近的滑块
                float leftDistance = Math.abs(event.getX() - toX(leftValue));
                float rightDistance = Math.abs(event.getX() - toX(rightValue));
                // Picks the nearer thumb; when both are equally far, as with stacked thumbs, a
                // touch left of the left value takes the left thumb and any other the right, so
                // overlapping thumbs can still be pulled apart.
                dragging = leftDistance < rightDistance || (leftDistance == rightDistance && value < leftValue) ? 1 : 2;
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through
            case MotionEvent.ACTION_MOVE:
                // DOWN falls through to here, so the thumb jumps to the finger on press; the other
                // value is passed unchanged, though update may still move it to keep the gap.
                if (dragging == 1) {
                    update(value, rightValue, true);
                } else if (dragging == 2) {
                    update(leftValue, value, true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // With dragging cleared, later calls from code use the rule where the left value
                // gives way.
                dragging = 0;
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The track is centred vertically inside the padding.
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float start = trackStart();
        canvas.drawLine(start, cy, start + trackWidth(), cy, trackPaint);
        float leftX = toX(leftValue);
        float rightX = toX(rightValue);
        canvas.drawLine(leftX, cy, rightX, cy, rangePaint);
        canvas.drawCircle(leftX, cy, thumbRadius, thumbPaint);
        canvas.drawCircle(leftX, cy, thumbRadius, thumbBorderPaint);
        canvas.drawCircle(rightX, cy, thumbRadius, thumbPaint);
        canvas.drawCircle(rightX, cy, thumbRadius, thumbBorderPaint);
    }
}
