/*
 * Animates three expanding, fading rings by redrawing itself each frame while running. onDraw
 * computes each ring's phase from the time since start and then schedules the next frame, so the
 * loop ends by itself once stop clears the flag. With a target view set, the rings are centred on
 * that view, mapped into this view's coordinates, and grow from its edge to half of this view's
 * shorter side.
 */
package com.talteria.clorisapp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * 语音输入时围绕目标按钮向外扩散的波纹
 */
public class DiffuseWaveView extends View {

    private static final int WAVE_COUNT = 3;
    private static final long PERIOD = 2000;

    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused buffers for getLocationInWindow, so no arrays are allocated on each frame.
     */
    private final int[] selfLocation = new int[2];
    private final int[] targetLocation = new int[2];
    private View targetView;
    private boolean running;
    private long startTime;

    public DiffuseWaveView(Context context) {
        this(context, null);
    }

    public DiffuseWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wavePaint.setColor(Color.parseColor("#4FC3F7"));
    }

    /**
     * 波纹以该 View 的中心为圆心，从它的外沿开始扩散
     */
    public void setTargetView(View targetView) {
        this.targetView = targetView;
    }

    public void start() {
        if (!running) {
            running = true;
            // Ignored while running, so repeated calls do not reset the phase.
            startTime = SystemClock.uptimeMillis();
            invalidate();
        }
    }

    public void stop() {
        running = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!running) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float innerRadius = 0;
        if (targetView != null) {
            getLocationInWindow(selfLocation);
            targetView.getLocationInWindow(targetLocation);
            // Both locations are in window coordinates, so their difference places the target's
            // centre in this view's own coordinates.
            cx = targetLocation[0] - selfLocation[0] + targetView.getWidth() / 2f;
            cy = targetLocation[1] - selfLocation[1] + targetView.getHeight() / 2f;
            innerRadius = Math.min(targetView.getWidth(), targetView.getHeight()) / 2f;
        }
        float outerRadius = Math.min(getWidth(), getHeight()) / 2f;
        // When the target is at least as large as this view, the rings still grow, from
        // innerRadius out to twice it.
        if (outerRadius <= innerRadius) {
            outerRadius = innerRadius * 2;
        }
        long elapsed = SystemClock.uptimeMillis() - startTime;
        for (int i = 0; i < WAVE_COUNT; i++) {
            // 每道波纹相差 1/WAVE_COUNT 个周期
            float fraction = ((elapsed + PERIOD * i / WAVE_COUNT) % PERIOD) / (float) PERIOD;
            // Alpha falls linearly from 160 at the inner radius to 0 at the outer.
            wavePaint.setAlpha((int) (160 * (1 - fraction)));
            canvas.drawCircle(cx, cy, innerRadius + (outerRadius - innerRadius) * fraction, wavePaint);
        }
        postInvalidateOnAnimation();
    }
}
