/*
 * Draws a horizontal gradient bar with a white round pointer and reports the pointer's position as
 * a progress from 0 to 1. Attributes set the bar length, the bar thickness, the pointer radius,
 * and a theme that picks the light or dark gradient. Touches move the pointer within one pointer
 * radius of either end. Progress changes go to a listener, throttled to one per 500 ms during a
 * drag, with lifting the finger always reporting.
 */
package com.talteria.clorisapp.widget.colorpicker;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talteria.clorisapp.StyleableAttrs;
import com.talteria.clorisapp.util.HandlerUtils;
import com.zhhjia.android.R;

/**
 * 渐变拖动条
 */
public class ColorSeekBar extends View implements HandlerUtils.MessageCallback {
    private final int[] lightColors = new int[]{
            Color.parseColor("#85F9FF"),
            Color.parseColor("#FFFFFF"),
            Color.parseColor("#FEF541")
    };
    private final float[] lightPositions = new float[]{0f, 0.5f, 1f};

    private final int[] darkColors = new int[]{
            Color.parseColor("#090909"),
            Color.argb(240, 238, 238, 238)
    };
    /**
     * Since the first stop is 0.13 and the shader clamps, the leftmost 13% of the width is solid
     * #090909.
     */
    private final float[] darkPositions = new float[]{0.13f, 1f};

    private int[] gradientColorArray;
    private float[] gradientPositions;

    private Shader gradientShader;

    private ProgressListener progressListener;
    private Paint barPaint;
    private Paint pointerPaint;
    private RectF barRect = new RectF();
    private int barThickness;
    private int barLength;
    private int pointerRadius;
    private boolean touching;
    /**
     * Starts at -1 so the first reported position always differs from it.
     */
    private float lastProgress;
    /**
     * Set after a drag report and cleared by message 10 after 500 ms or by an UP.
     */
    private boolean notifyPending;
    /**
     * Only ever set to true here, so each size change puts the pointer back at the middle.
     */
    private boolean centerPending;
    private HandlerUtils.WeakHandler handler;
    private float pointerX;

    private float[] hsv = new float[3];


    public ColorSeekBar(Context context) {
        super(context);
        loadAttributes(null, 0);
    }

    public ColorSeekBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs, 0);
    }

    public ColorSeekBar(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(attrs, defStyleAttr);
    }

    /**
     * Missing attributes fall back to dimension resources. Theme 0, the default, selects the light
     * gradient, and any other value selects the dark one.
     */
    private void loadAttributes(AttributeSet attrs, int defStyle) {
        final TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                StyleableAttrs.Styleable.ColorSeekBar, defStyle, 0);

        final Resources res = getContext().getResources();
        this.barThickness = typedArray.getDimensionPixelSize(5,
                res.getDimensionPixelSize(R.dimen.bar_thickness));
        this.barLength = typedArray.getDimensionPixelSize(0,
                res.getDimensionPixelSize(R.dimen.bar_length));
        this.pointerRadius = typedArray.getDimensionPixelSize(4,
                res.getDimensionPixelSize(R.dimen.bar_pointer_radius));
        final int theme = typedArray.getInt(1, 0);
        typedArray.recycle();

        handler = new HandlerUtils.WeakHandler(this);
        lastProgress = -1;
        centerPending = true;

        if (theme == 0) {
            gradientColorArray = lightColors;
            gradientPositions = lightPositions;
        } else {
            gradientColorArray = darkColors;
            gradientPositions = darkPositions;
        }

        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointerPaint.setColor(Color.WHITE);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Width ignores the parent's specs and height fits whichever is larger, the bar or the
        // pointer: thickness 10 with radius 12 gives a height of 24.
        int height = barThickness / 2 > pointerRadius ? barThickness : pointerRadius * 2;
        setMeasuredDimension(barLength, height);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Replaces the attribute length with the real width, so later touch limits and toProgress
        // use the laid-out size.
        barLength = w;

        // Insets the bar by the pointer radius so the pointer circle never draws past the view
        // edges, and centers it vertically.
        barRect.set(pointerRadius, h / 2 - barThickness / 2, barLength - pointerRadius, h / 2
                + barThickness / 2);

        // The gradient runs across the new width, horizontally.
        gradientShader = new LinearGradient(0, 0, w, 0, gradientColorArray,
                gradientPositions, Shader.TileMode.CLAMP);
        barPaint.setShader(gradientShader);

        barPaint.setColor(0xffff0000);

        if (centerPending) {
            pointerX = getWidth() / 2;
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRoundRect(barRect, 8, 8, barPaint);
        canvas.drawCircle(pointerX, getHeight() / 2, pointerRadius, pointerPaint);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Keeps a scrolling parent from taking over the drag.
        getParent().requestDisallowInterceptTouchEvent(true);

        float x = event.getX();

        switch (event.getAction()) {
            // A press inside the track moves the pointer, but progress is only reported on MOVE or
            // UP.
            case MotionEvent.ACTION_DOWN:
                touching = true;
                if (x >= pointerRadius && x <= barLength - pointerRadius) {
                    pointerX = Math.round(x);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touching) {
                    // Positions past either end pin the pointer to that end, so progress stays
                    // within 0..1.
                    if (x >= pointerRadius && x <= barLength - pointerRadius) {
                        pointerX = Math.round(x);
                        invalidate();
                    } else if (x < pointerRadius) {
                        pointerX = pointerRadius;
                        invalidate();
                    } else if (x > barLength - pointerRadius) {
                        pointerX = barLength - pointerRadius;
                        invalidate();
                    }

                    notifyProgress(false);
                }
                break;
            case MotionEvent.ACTION_UP:
                touching = false;
                notifyProgress(true);
                break;
        }

        return true;
    }

    private void notifyProgress(final boolean up) {
        if (progressListener != null) {
            // A position equal to the last reported one is never sent again, even on UP. Otherwise
            // a report goes out when none is pending, or on UP regardless.
            if (lastProgress != pointerX && (!notifyPending || up)) {
                lastProgress = pointerX;
                progressListener.onProgressChanged(toProgress(pointerX));
                if (up) {
                    notifyPending = false;
                    if (handler.hasMessages(10)) {
                        handler.removeMessages(10);
                    }
                } else {
                    notifyPending = true;
                    handler.sendEmptyMessageDelayed(10, 500);
                }
            }
        }
    }

    public double getCurrentProgress() {
        return toProgress(pointerX);
    }


    public void setProgressListener(final ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    private double toProgress(double x) {
        // Maps the track to 0..1, rounded to two decimals. Radius 20 and length 240 give a 200px
        // track, so x=157 gives 137/200 = 0.685, rounded to 0.69.
        return Math.round((x - pointerRadius) / (barLength - 2 * pointerRadius) * 100.0) / 100.0;
    }

    @Override
    public void handlerMessage(Message msg) {
        // Ends the 500 ms quiet period, so the next drag sample can be reported.
        notifyPending = false;
    }


    public interface ProgressListener {
        void onProgressChanged(double progress);
    }
}
