/*
 * Draws an on/off switch as a rounded track with a round thumb and toggles it on click. The
 * checked flag changes at once. A separate 0..1 fraction, animated toward the new state, drives
 * both the track colour blend and the thumb position in onDraw. A user click notifies the listener
 * with the new state, while setting the state from code jumps without animation or callback.
 */
package com.talteria.clorisapp.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.talteria.clorisapp.util.common.DensityUtils;

/**
 * 开关按钮：圆角轨道加圆形滑块。点击切换并回调监听；setChecked 只改状态，不回调
 */
public class SwitchButton extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF trackRect = new RectF();
    private final int onColor = Color.parseColor("#4CD964");
    private final int offColor = Color.parseColor("#E5E5E5");
    private boolean checked;
    /**
     * 滑块位置，0 关，1 开
     */
    private float fraction;
    private ValueAnimator animator;
    private OnCheckedChangeListener listener;

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbPaint.setColor(Color.WHITE);
        thumbPaint.setShadowLayer(DensityUtils.dp2px(1), 0, DensityUtils.dp2px(1), 0x33000000);
        // Shadow layers on shapes other than text are drawn only by software rendering on older
        // platform versions, hence the software layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // Clickable by default, so taps reach performClick.
        setClickable(true);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        if (animator != null) {
            // Cancelling keeps an in-flight animation from overwriting the fraction set below.
            animator.cancel();
        }
        this.checked = checked;
        fraction = checked ? 1 : 0;
        invalidate();
    }

    @Override
    public boolean performClick() {
        // setClickable(false) 锁住开关（试用账号），代码触发的点击也不切换
        if (!isClickable()) {
            return false;
        }
        // Flipped before the animation and the callback, so both see the new state.
        checked = !checked;
        animateThumb();
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
        return super.performClick();
    }

    private void animateThumb() {
        if (animator != null) {
            animator.cancel();
        }
        // Starts from the current fraction, so a second click mid-animation reverses smoothly from
        // where the thumb is.
        animator = ValueAnimator.ofFloat(fraction, checked ? 1 : 0);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Defaults to 51 × 31 dp when the parent leaves the size open.
        setMeasuredDimension(resolveSize(DensityUtils.dp2px(51), widthMeasureSpec),
                resolveSize(DensityUtils.dp2px(31), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float padding = DensityUtils.dp2px(2);
        trackRect.set(padding, padding, getWidth() - padding, getHeight() - padding);
        float radius = trackRect.height() / 2;
        trackPaint.setColor(blend(offColor, onColor, fraction));
        canvas.drawRoundRect(trackRect, radius, radius, trackPaint);

        // Leaves a 2 dp ring of track visible around the thumb.
        float thumbRadius = radius - DensityUtils.dp2px(2);
        // The thumb centre moves from left + radius at fraction 0 to right − radius at 1. At the
        // default size the track is 47 × 27 dp, so the thumb travels 20 dp.
        float cx = trackRect.left + radius + (trackRect.width() - 2 * radius) * fraction;
        canvas.drawCircle(cx, trackRect.centerY(), thumbRadius, thumbPaint);
    }

    private static int blend(int from, int to, float f) {
        // Mixes each channel linearly, so f = 0 gives from, 1 gives to, and 0.5 gives the
        // midpoint. Alpha is dropped, so the result is opaque.
        return Color.rgb((int) (Color.red(from) + (Color.red(to) - Color.red(from)) * f),
                (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * f),
                (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * f));
    }
}
