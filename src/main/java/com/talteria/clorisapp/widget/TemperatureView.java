/*
 * Draws a round temperature dial with these parts: a gradient-filled disc, a dim 270° track arc, a
 * bright arc whose length is proportional to the temperature within a fixed −20 to 60 range, and
 * the centred value with a unit sign and a caption. setTemperature stores both the raw string,
 * which is shown as-is, and its parsed number, which drives only the arc. The gradient and arc
 * rectangle are rebuilt in onSizeChanged and reused by every onDraw.
 */
package com.talteria.clorisapp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.talteria.clorisapp.util.common.AppContext;
import com.talteria.clorisapp.util.common.DensityUtils;

/**
 * 温度表盘：渐变圆盘、270° 刻度弧（-20 ~ 60 ℃，按当前温度点亮）、大号温度数字、"℃" 和提示文字
 */
public class TemperatureView extends View {
    private static final int DEFAULT_SIZE = DensityUtils.dp2px(75);
    private static final float MIN_TEMP = -20;
    private static final float MAX_TEMP = 60;
    /**
     * Canvas angles run clockwise from three o'clock. Starting at 135° and sweeping 270° therefore
     * runs from lower left over the top to lower right, leaving the bottom open.
     */
    private static final float START_ANGLE = 135;
    private static final float SWEEP_ANGLE = 270;

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint hintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private final Rect textRect = new Rect();
    private String text = "--";
    /**
     * Starts at the minimum, so an unset dial draws no bright arc.
     */
    private float temperature = MIN_TEMP;

    public TemperatureView(Context context) {
        this(context, null);
    }

    public TemperatureView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStrokeWidth(DensityUtils.dp2px(6));
        textPaint.setColor(Color.WHITE);
        // The typeface is loaded from app assets on every construction, through the application
        // context rather than the one passed in.
        textPaint.setTypeface(Typeface.createFromAsset(AppContext.getContext().getAssets(), "fonts/din_code.otf"));
        hintPaint.setColor(Color.WHITE);
        hintPaint.setAlpha(0xB2);
        hintPaint.setTextSize(DensityUtils.dp2px(14));
    }

    /**
     * @param temperature 不带单位的数字，如 "26.5"
     */
    public void setTemperature(String temperature) {
        text = temperature;
        try {
            this.temperature = Float.parseFloat(temperature);
        } catch (NumberFormatException | NullPointerException e) {
            // Unparseable or null input empties the arc while the text still shows the raw string.
            this.temperature = MIN_TEMP;
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Forced square: the smaller of the two resolved sides, defaulting to 150 dp.
        int size = Math.min(resolveSize(DEFAULT_SIZE * 2, widthMeasureSpec), resolveSize(DEFAULT_SIZE * 2, heightMeasureSpec));
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        circlePaint.setShader(new LinearGradient(0, h / 2f, w, h / 2f, Color.parseColor("#B5FFFFFF"),
                Color.parseColor("#1AFFFFFF"), Shader.TileMode.CLAMP));
        float inset = DensityUtils.dp2px(12);
        // The 6 dp stroke is centred on this rectangle, so the arc's outer edge sits 9 dp inside
        // the view.
        arcRect.set(inset, inset, w - inset, h - inset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, Math.min(cx, cy), circlePaint);

        arcPaint.setColor(0x33FFFFFF);
        canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, arcPaint);
        // For example, "26.5" gives (26.5 + 20) / 80 ≈ 0.58, a sweep of about 157°. Values outside
        // the range are clamped to an empty or full arc.
        float ratio = Math.max(0, Math.min(1, (temperature - MIN_TEMP) / (MAX_TEMP - MIN_TEMP)));
        arcPaint.setColor(Color.WHITE);
        canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE * ratio, false, arcPaint);

        String value = text == null ? "" : text;
        textPaint.setTextSize(DensityUtils.dp2px(56));
        textPaint.getTextBounds(value, 0, value.length(), textRect);
        float textLeft = cx - textRect.width() / 2f;
        // The baseline sits half the ink height below centre, which centres glyphs whose ink ends
        // at the baseline.
        float baseline = cy + textRect.height() / 2f;
        // Subtracting textRect.left removes the side bearing, so the measured ink rather than the
        // advance is centred.
        canvas.drawText(value, textLeft - textRect.left, baseline, textPaint);

        textPaint.setTextSize(DensityUtils.dp2px(20));
        // The unit sign sits 4 dp right of the number, with its baseline 20 dp below the number's
        // top, so it lines up with the upper part of the digits.
        canvas.drawText("℃", textLeft + textRect.width() + DensityUtils.dp2px(4), cy - textRect.height() / 2f + DensityUtils.dp2px(20), textPaint);

        String hint = "温度";
        // The caption is centred horizontally, 24 dp below the number's baseline.
        canvas.drawText(hint, cx - hintPaint.measureText(hint) / 2, baseline + DensityUtils.dp2px(24), hintPaint);
    }
}
