/*
 * Draws an indeterminate spinner: a stroked arc whose head and tail chase each other around a
 * circle, shaded by a linear gradient. The first onMeasure builds the circle path, its PathMeasure
 * and a repeating 1.5-second animator whose value becomes progress. onDraw then cuts the matching
 * segment from the path. Attach, detach and visibility changes start, cancel or end that animator.
 */
package com.talteria.clorisapp.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Shader;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.talteria.clorisapp.StyleableAttrs;
import com.talteria.clorisapp.util.common.AppContext;
import com.talteria.clorisapp.util.common.DensityUtils;
import com.zhhjia.android.R;

public class MaterialDesignProgressBar extends View {

    /**
     * Animated from 0 to 1; it sets the arc's position along the path.
     */
    private float progress;
    private Paint paint;
    private float strokeWidth;
    private Path circlePath;
    private PathMeasure pathMeasure;
    private Path segmentPath;
    ValueAnimator animator;
    /**
     * Set by initCircle, so the path and animator are built only for the first measured size.
     */
    boolean started;
    private LinearGradient gradient;
    private int strokeColor;
    private static final int[] COLORS = new int[]{
            ContextCompat.getColor(AppContext.getContext(), R.color.color_progressbar_step1),
            ContextCompat.getColor(AppContext.getContext(), R.color.color_progressbar_step4),
            ContextCompat.getColor(AppContext.getContext(), R.color.color_progressbar_step1)
    };
    private float circleLength;
    private float radius;

    public MaterialDesignProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs, defStyle);
    }

    /**
     * Reads no attributes, so strokeWidth, radius and strokeColor stay 0.
     */
    public MaterialDesignProgressBar(Context context) {
        super(context);
    }

    public MaterialDesignProgressBar(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableAttrs.Styleable.MaterialDesignProgressBar,
                defStyle, 0);
        // The defaults 10 and 42 go through dp2px; attribute values are already in pixels.
        this.strokeWidth = ta.getDimension(2,
                DensityUtils.dp2px(10));
        this.radius = ta.getDimension(1,
                DensityUtils.dp2px(42));
        strokeColor = ta.getColor(0, Color.BLACK);
        ta.recycle();
    }

    /**
     * The circle radius is half the size minus strokeWidth; e.g. size 104 and stroke 10 give
     * radius 42 and a measured length of about 263.9 (2π × 42).
     */
    private void initCircle(int size) {
        started = true;
        final float centreX = size * 1.0f / 2;
        final float centreY = size * 1.0f / 2;
        pathMeasure = new PathMeasure();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        circlePath = new Path();
        circlePath.addCircle(centreX, centreY, centreX - strokeWidth, Path.Direction.CW);
        pathMeasure.setPath(circlePath, true);
        circleLength = pathMeasure.getLength();
        segmentPath = new Path();
        // One cycle from 0 to 1 takes 1500 ms and repeats forever; each update stores progress and
        // redraws.
        animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.setDuration(1500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int mh = MeasureSpec.getMode(heightMeasureSpec);

        // wrap_content or unspecified caps each side at the diameter plus two stroke widths; the
        // smaller side is then used for both, so the view is square.
        width = (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.UNSPECIFIED ?
                (int) Math.min(width, radius * 2 + strokeWidth * 2) : width);
        height = (mh == MeasureSpec.AT_MOST || mh == MeasureSpec.UNSPECIFIED ?
                (int) Math.min(height, radius * 2 + strokeWidth * 2) : height);
        width = Math.min(width, height);
        height = Math.min(width, height);
        // Only the first measure builds the circle; a later size change keeps the first path.
        if (!started) {
            initCircle(width);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (gradient == null) {
            // Created once, spanning the padded area diagonally from top-left to bottom-right
            // between two resource colors.
            gradient = new LinearGradient(getPaddingLeft(), getPaddingTop(),
                    getWidth() - getPaddingRight(), getHeight() - getPaddingBottom(),
                    ContextCompat.getColor(getContext(), R.color.progress_start_color),
                    ContextCompat.getColor(getContext(), R.color.progress_end_color),
                    Shader.TileMode.CLAMP);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        segmentPath.reset();
        paint.setShader(gradient);
        float prog = circleLength * progress;
        // The head is progress × length and the tail trails by (0.5 - |progress - 0.5|) × length.
        // At 0.25 the arc runs from 0 to a quarter, at 0.5 from 0 to half, and at 0.75 from half
        // to three quarters; at 0 and at 1 it is empty.
        float currentLength = (float) (prog - (0.5 - Math.abs(progress - 0.5)) * circleLength);
        // startWithMoveTo true makes the segment a standalone path for drawPath.
        pathMeasure.getSegment(currentLength, prog, segmentPath, true);
        canvas.drawPath(segmentPath, paint);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts on re-attach unless the view is GONE or the animator is already running.
        if (animator != null && !animator.isStarted() && getVisibility() != GONE) {
            animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (animator != null) {
            // GONE ends the animator; any other visibility, INVISIBLE included, calls start, which
            // begins the cycle again from 0.
            if (visibility == GONE) {
                animator.end();
            } else {
                animator.start();
            }
        }
    }
}
