/*
 * Draws a rod across the top and two cloth panels whose width follows one shared progress value,
 * and moves that value in three ways: instantly, by a linear ValueAnimator, or by dragging. Every
 * path ends in updateProgress, which clamps, redraws and notifies the listener; only a finger lift
 * and the open/close buttons report fromUser=true. An immediate set, a new animation and a
 * touch-down each cancel the running animator first.
 */
package com.talteria.clorisapp.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.talteria.clorisapp.util.common.DensityUtils;

/**
 * 窗帘控件：左右两幅窗帘从两侧向中间合拢。进度 0 为全开，1 为全关；
 * 手指拖动帘边可设置进度，松手时以 fromUser=true 回调
 */
public class CurtainView extends View {

    /**
     * 全开时每幅窗帘剩余的宽度比例（相对半宽）
     */
    private static final float MIN_PANEL = 0.12f;
    /**
     * 从全开到全关的动画时长
     */
    private static final long FULL_DURATION = 3000;

    private final Paint rodPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint clothPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pleatPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Written only through updateProgress, which clamps it to 0..1.
     */
    private float progress;
    /**
     * Null when nothing has started or after cancelAnimation; a finished animator stays referenced
     * until the next cancel.
     */
    private ValueAnimator animator;
    private CurtainProgressListener progressListener;

    public CurtainView(Context context) {
        this(context, null);
    }

    public CurtainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rodPaint.setColor(Color.parseColor("#8D8D8D"));
        clothPaint.setColor(Color.parseColor("#F2C94C"));
        pleatPaint.setColor(Color.parseColor("#D9A92E"));
        pleatPaint.setStrokeWidth(DensityUtils.dp2px(1.5f));
    }

    public interface CurtainProgressListener {
        void onProgressChanged(float progress, boolean fromUser);
    }

    public void setProgressListener(CurtainProgressListener listener) {
        this.progressListener = listener;
    }

    public float getCurrentDataProgress() {
        return progress;
    }

    public void open() {
        moveByUser(0f);
    }

    public void close() {
        moveByUser(1f);
    }

    public void pause() {
        cancelAnimation();
    }

    public void setProgressImmediately(float progress) {
        cancelAnimation();
        updateProgress(progress, false);
    }

    public void animateProgressTo(float target) {
        cancelAnimation();
        target = clamp(target);
        animator = ValueAnimator.ofFloat(progress, target);
        // The duration scales with the distance so the speed stays constant: moving from 0.25 to
        // 0.75 takes 0.5 × 3000 = 1500 ms, and an unchanged target gives 0 ms.
        animator.setDuration((long) (Math.abs(target - progress) * FULL_DURATION));
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Animation steps report fromUser=false, so listeners can tell them apart from the
                // command reported in moveByUser.
                updateProgress((float) animation.getAnimatedValue(), false);
            }
        });
        animator.start();
    }

    /**
     * 按钮开/关：先以 fromUser=true 报告目标位置（由界面下发命令），再动画移动过去
     */
    private void moveByUser(float target) {
        if (progressListener != null) {
            progressListener.onProgressChanged(target, true);
        }
        animateProgressTo(target);
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    private void updateProgress(float value, boolean fromUser) {
        progress = clamp(value);
        invalidate();
        if (progressListener != null) {
            progressListener.onProgressChanged(progress, fromUser);
        }
    }

    private static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float half = getWidth() / 2f;
        // Before the first layout the width is 0 and the mapping below would divide by zero, so
        // touches are refused.
        if (half <= 0) {
            return false;
        }
        // 手指到最近一侧边缘的距离即为窗帘宽度
        float panel = (half - Math.abs(event.getX() - half)) / half;
        // Maps the panel fraction back onto progress by inverting onDraw's formula; on a 400-wide
        // view, a touch at x=100 gives panel 0.5 and value (0.5-0.12)/0.88 ≈ 0.43. A touch at an
        // edge gives a negative value and one in the centre gives 1; updateProgress clamps both.
        float value = (panel - MIN_PANEL) / (1 - MIN_PANEL);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                cancelAnimation();
                // Keeps ancestors from intercepting the rest of this gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                updateProgress(value, false);
                return true;
            case MotionEvent.ACTION_MOVE:
                updateProgress(value, false);
                return true;
            case MotionEvent.ACTION_UP:
                // Only the position on lift is reported as from the user; DOWN and MOVE updates
                // report false.
                updateProgress(value, true);
                return true;
            // A cancelled gesture keeps the progress the last MOVE set and sends no fromUser=true
            // report.
            case MotionEvent.ACTION_CANCEL:
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the animator so it no longer updates or invalidates a view that has left the
        // window.
        cancelAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        float rodHeight = DensityUtils.dp2px(6);
        canvas.drawRect(0, 0, width, rodHeight, rodPaint);

        float half = width / 2f;
        // Inverse of the touch mapping: progress 0 leaves each panel at 12% of the half width, and
        // progress 1 makes it the full half so the panels meet; at 0.5 on a 400-wide view, panel =
        // 200 × (0.12 + 0.44) = 112.
        float panel = half * (MIN_PANEL + (1 - MIN_PANEL) * progress);
        canvas.drawRect(0, rodHeight, panel, height, clothPaint);
        canvas.drawRect(width - panel, rodHeight, width, height, clothPaint);

        // 褶皱线数量固定，窗帘越收拢越密
        int pleats = 6;
        for (int i = 1; i < pleats; i++) {
            // The lines split each panel into six equal strips, mirrored for the right panel; with
            // panel 112 they fall about every 18.7 px.
            float x = panel * i / pleats;
            canvas.drawLine(x, rodHeight, x, height, pleatPaint);
            canvas.drawLine(width - x, rodHeight, width - x, height, pleatPaint);
        }
    }
}
