/*
 * Draws a top-half arc slider for an integer from 16 to 30 and lets the user drag a round thumb
 * along it. The value is held only as angle, in radians, with -PI at the left end and 0 at the
 * right end; getCurrentValue and setCurrentValue convert between the two linearly. onMeasure fixes
 * the center and arc radius, onSizeChanged builds the gradient from those bounds, and onDraw
 * translates to the center before drawing.
 */
package com.talteria.clorisapp.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talteria.clorisapp.util.common.AppContext;
import com.talteria.clorisapp.util.common.DensityUtils;
import com.zhhjia.android.R;

/** 半圆形自定义View */
public class HalfCircleRangeView extends View {
    /**
     * Colors are resolved once, when the class loads, through AppContext rather than the view's
     * context, so AppContext.getContext() must already work before the first instance exists.
     */
    private static final int[] gradientColors =
            new int[] {
                ContextCompat.getColor(AppContext.getContext(), R.color.color_air_hafl_circle_blue),
                ContextCompat.getColor(AppContext.getContext(), R.color.white)
            };

    private boolean showBitmap;
    private boolean controlEnabled;

    private Paint progressPaint;
    private Paint thumbPaint;
    private Paint shadowPaint;
    private Paint tickPaint;
    private Paint valueTextPaint;

    private int radius;
    /**
     * Preferred radius kept apart because onMeasure overwrites radius with the fitted size;
     * measuring from radius would shrink the preferred size on every later pass.
     */
    private int baseRadius;
    private int strokeWidth;
    private int thumbRadius;
    private int touchRadius;
    private float centerX;
    private float centerY;
    private RectF arcBounds;
    private boolean dragging = false;
    /**
     * Finger offset from the thumb center at ACTION_DOWN, subtracted on every move so the thumb
     * keeps its place under the finger instead of jumping.
     */
    private float grabOffsetX;
    private float grabOffsetY;
    private float angle; // in rad

    private OnValueChangeListener valueChangeListener;
    private int startValue;
    private ThumbPosition thumbState;

    private SweepGradient sweepGradient;
    private Matrix gradientMatrix;

    // 刻度相对半圆偏移量
    private final int tickInset = DensityUtils.dp2px(5);
    // 刻度长度
    private final int tickOffset = DensityUtils.dp2px(5);

    private Bitmap bitmap;
    private BitmapShader bitmapShader;
    private Paint bitmapPaint;
    private int bitmapWidth;
    private int bitmapHeight;

    private int sweepRange; // 最大值和最小值之间刻度间隔数
    private int maxValue; // 最大值
    private int minValue; // 最小值

    public HalfCircleRangeView(Context context) {
        super(context);
        init();
    }

    public HalfCircleRangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HalfCircleRangeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Starts at angle -PI, the left end, which reads as 16. The software layer is needed because
     * setShadowLayer on shapes such as the shadow arc is drawn only in software rendering on many
     * Android versions.
     */
    private void init() {
        // 使用软件渲染绘制
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        controlEnabled = true;

        maxValue = 30;
        minValue = 16;
        sweepRange = maxValue - minValue;

        arcBounds = new RectF();

        strokeWidth = DensityUtils.dp2px(12);
        radius = DensityUtils.dp2px(124);
        baseRadius = radius;
        thumbRadius = DensityUtils.dp2px(11);
        touchRadius = DensityUtils.dp2px(18);
        angle = (float) -Math.PI;

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setStyle(Paint.Style.STROKE);
        shadowPaint.setStrokeWidth(strokeWidth);
        shadowPaint.setStrokeCap(Paint.Cap.ROUND);

        // 添加Shadow
        shadowPaint.setShadowLayer(28f, 0, 15f, getResources().getColor(R.color.color_air_hafl_circle_shadow_blue));

        tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tickPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        tickPaint.setColor(Color.WHITE);
        tickPaint.setStrokeWidth(DensityUtils.dp2px(0.5f));
        tickPaint.setTextSize(DensityUtils.dp2px(8));

        thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbPaint.setColor(Color.WHITE);

        valueTextPaint = new Paint();
        valueTextPaint.setTextSize(DensityUtils.dp2px(80));
        valueTextPaint.setAntiAlias(true);
        valueTextPaint.setColor(Color.WHITE);

        // Through a CLAMP shader, any part of arcBounds beyond the image is filled with its edge
        // pixels when onDraw draws the rect.
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_air_big_auto);
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        bitmapPaint = new Paint();
        bitmapPaint.setShader(bitmapShader);

        thumbState = new ThumbPosition();

        Typeface typeFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/din_code.otf");
        valueTextPaint.setTypeface(typeFace);
    }

    public void setOnValueChangeListener(OnValueChangeListener onValueChangeListener) {
        this.valueChangeListener = onValueChangeListener;
    }

    /**
     * After the translate, coordinates are relative to the circle center; the arcs start at 180
     * degrees and sweep 180 clockwise, covering the top half.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // 重画的时候，需要再把canvas的坐标原点移动到中心位置
        canvas.translate(centerX, centerY);

        // 画阴影Arc
        canvas.drawArc(arcBounds, 180, 180, false, shadowPaint);

        // 画背景
        progressPaint.setShader(sweepGradient);
        canvas.drawArc(arcBounds, 180, 180, false, progressPaint);

        // 计算滑块位置
        thumbState.setPosition(polarToPoint(angle));
        thumbState.setAngle(angle);
        // 画各个刻度
        drawTicks(canvas);
        // 画thumb
        if (controlEnabled) {
            canvas.drawCircle(thumbState.getX(), thumbState.getY(), thumbRadius, thumbPaint);
        }
        // 画bitmap
        if (showBitmap) {
            canvas.translate(-bitmapWidth / 2, -bitmapHeight + 20);
            canvas.drawRect(arcBounds, bitmapPaint);
        } else {
            // 画文字
            if (controlEnabled) {
                drawCenterText(canvas, String.valueOf(getCurrentValue()));
            } else {
                drawCenterText(canvas, "--");
            }
        }
    }

    /**
     * 半圆底部中间位置绘制文字
     */
    private void drawCenterText(Canvas canvas, String text) {
        // Size is reset to 80dp on each call because the degree sign leaves the paint at 36dp. The
        // number is centered on the circle center, baseline half a stroke below it.
        valueTextPaint.setTextSize(DensityUtils.dp2px(80));
        float textWidth = valueTextPaint.measureText(text);

        canvas.drawText(
                text,
                arcBounds.centerX() - textWidth / 2,
                arcBounds.centerY() + strokeWidth / 2,
                valueTextPaint);

        //得到文字的fontMetrics
        Paint.FontMetricsInt fontMetricsInt = valueTextPaint.getFontMetricsInt();

        // Metrics were read at 80dp, so the negative fontMetricsInt.top lifts the 36dp degree sign
        // by half the big font's ascent, placing it raised right after the number.
        valueTextPaint.setTextSize(DensityUtils.dp2px(36));
        canvas.drawText(
                "°",
                arcBounds.centerX() + textWidth / 2,
                arcBounds.centerY() + fontMetricsInt.top / 2 + strokeWidth / 2,
                valueTextPaint);
    }

    /**
     * Each pass draws one tick on the negative x axis, then rotates the canvas 12.857142 degrees
     * (180/14) clockwise, so the 15 ticks run from the left end over the top to the right end,
     * outside the stroke.
     */
    private void drawTicks(Canvas canvas) {
        canvas.save(); // 保存当前画布状态
        for (int i = 0; i < 15; i++) {
            // 写刻度值
            if (i == 0 || i == 4 || i == 7 || i == 10 || i == 14) {
                // Labels sit at i = 0, 4, 7, 10 and 14, whose text equals 16 + i. The canvas moves
                // outward in the already rotated frame, then rotates back by the i steps applied
                // so far, keeping text upright; at i = 7 that is 90 degrees.
                canvas.save();
                // 开始画文字
                canvas.translate(
                        -radius - strokeWidth - tickInset * 2 - tickOffset, // 往负X轴平移
                        0);
                Rect targetRect = new Rect();
                // 确定文字占用的矩形宽度
                tickPaint.getTextBounds("30", 0, "30".length(), targetRect);
                canvas.rotate(-i * 12.857142f); // 旋转画布
                String text = "";
                switch (i) {
                    case 0:
                        text = "16";
                        break;
                    case 4:
                        text = "20";
                        break;
                    case 7:
                        text = "23";
                        break;
                    case 10:
                        text = "26";
                        break;
                    case 14:
                        text = "30";
                        break;
                }
                // The bounds of "30" center every label; drawText takes a baseline, hence the
                // downward half-height shift.
                canvas.drawText(text, -(targetRect.right - targetRect.left) / 2, (targetRect.bottom - targetRect.top) / 2, tickPaint);
                canvas.restore(); // 恢复画布状态
            }
            // 绘制刻度
            canvas.drawLine(
                    arcBounds.left - tickInset - tickOffset - strokeWidth / 2, // 位于环形弧外侧
                    arcBounds.centerY(),
                    arcBounds.left - tickInset - strokeWidth / 2,
                    arcBounds.centerY(),
                    tickPaint);
            canvas.rotate(12.857142f); // 旋转画布
        }
        canvas.restore(); // 恢复画布状态
    }

    /**
     * Rounds to the nearest step: -PI gives 30 - 14 = 16, -PI/2 gives 30 - round(7) = 23, 0 gives
     * 30.
     */
    private int getCurrentValue() {
        double percent = Math.abs(angle / Math.PI);
        return (int) (maxValue - Math.round(sweepRange * percent));
    }

    /**
     * Out-of-range values are clamped first and the listener is not notified. Example: 20 gives
     * -(30 - 20) / 14 * PI, about -2.244 rad, which getCurrentValue turns back into 20.
     */
    public void setCurrentValue(int sweepValue) {
        if (sweepValue < minValue) {
            sweepValue = minValue;
        } else if (sweepValue > maxValue) {
            sweepValue = maxValue;
        }
        //按照角度与值的这种比例
        this.angle = -(float) ((maxValue - sweepValue) / (float) sweepRange * Math.PI);
        invalidate();
    }

    public void setShowBitmap(boolean showBitmap) {
        this.showBitmap = showBitmap;
        invalidate();
    }

    public void setEnableControl(boolean controlEnabled) {
        this.controlEnabled = controlEnabled;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Preferred size is a square from the preferred radius plus touch and tick margins; at 1
        // dp = 1 px, (124 + 18 + 5 + 5) * 2 = 304.
        int newWidth = (baseRadius + touchRadius + tickInset + tickOffset) * 2;
        int widthModle = MeasureSpec.getMode(widthMeasureSpec);
        int widthSrc = MeasureSpec.getSize(widthMeasureSpec);
        int heightModle = MeasureSpec.getMode(heightMeasureSpec);
        int heightSrc = MeasureSpec.getSize(heightMeasureSpec);
        int width;
        int height;

        if (widthModle == MeasureSpec.EXACTLY) {
            width = widthSrc;
        } else if (widthModle == MeasureSpec.AT_MOST) {
            width = Math.min(newWidth, widthSrc);
        } else {
            width = newWidth;
        }

        if (heightModle == MeasureSpec.EXACTLY) {
            height = heightSrc;
        } else if (heightModle == MeasureSpec.AT_MOST) {
            height = Math.min(newWidth, heightSrc);
        } else {
            height = newWidth;
        }
        // Only the top half plus 30 px is kept, with the center 30 px above the half line, leaving
        // 60 px below it for the text. At 1 dp = 1 px with finalChoice 600: size 600 x 330, center
        // (300, 270), radius 300 - 12 - 18 - 20 = 250.
        int finalChoice = Math.min(width, height);
        //控件中心点
        int halfFinal = finalChoice / 2;
        //控件尺寸设置
        setMeasuredDimension(finalChoice, halfFinal + 30);
        //圆心X和Y
        centerX = finalChoice * 0.5f;
        centerY = centerX - 30;
        //画弧半径
        radius = halfFinal - strokeWidth - touchRadius - (tickInset + tickOffset) * 2;
        arcBounds.set(-radius, -radius, radius, radius);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Runs after onMeasure set arcBounds, so the gradient is centered on the origin like the
        // arc. Stops 0.25 and 0.75 start straight down and straight up; the 90 degree rotation
        // moves them to the left and right ends, blue at 16 fading to white at 30.
        sweepGradient =
                new SweepGradient(
                        arcBounds.centerX(),
                        arcBounds.centerY(),
                        gradientColors,
                        new float[] {0.25f, 0.75f});
        gradientMatrix = new Matrix();
        gradientMatrix.setRotate(90, arcBounds.centerX(), arcBounds.centerY());
        sweepGradient.setLocalMatrix(gradientMatrix);
    }

    /**
     * Touches are handled in center-relative coordinates. Parent interception is blocked first and
     * released when the press misses the thumb or a move cannot drag, returning false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Disallows the parent to intercept touch events.
        getParent().requestDisallowInterceptTouchEvent(true);
        // Convert coordinates to our internal coordinate system
        //获取到手按下拖动的X Y
        float x = event.getX() - centerX;
        float y = event.getY() - centerY;
        //score此刻按下或拖动的点通过atan2求到的角度
        float score;
        float[] thumbPos;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                thumbPos = polarToPoint(angle);
                // startValue records the value at grab time so release can tell whether anything
                // changed.
                if (isTouchOnThumb(x, y, thumbPos)) {
                    grabOffsetX = x - thumbPos[0];
                    grabOffsetY = y - thumbPos[1];
                    // 按住了滑块
                    dragging = true;
                    startValue = getCurrentValue();
                } else {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    return false;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging && canInteract()) {
                    // The angle comes from atan2 of the offset-corrected point; a result below the
                    // center (positive sine, as screen y grows downward) is replaced by the last
                    // drawn angle, so the thumb stays put rather than following the finger under
                    // the arc.
                    score = (float) Math.atan2(y - grabOffsetY, x - grabOffsetX);
                    angle = score; // 直接使用score得到的角度
                    //若当前对应的点落在下半圆，则保持上次的角度
                    if ((float)(radius * Math.sin(angle)) > 0)
                        angle = thumbState.getAngle();
                } else {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    return false;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Only a usable control with a changed value notifies; dragging from 20 to 21 and
                // back to 20 reports nothing.
                if (this.valueChangeListener != null && canInteract()){
                    int endValue = getCurrentValue();
                    if (startValue == endValue) {
                        //startValue与endValue相同时，不通知回调结果
                        return true;
                    }
                    this.valueChangeListener.onValueChanged(endValue);
                }
                break;
        }

        return true;
    }

    private boolean canInteract() {
        return !showBitmap && controlEnabled;
    }

    /**
     * 触摸点是否落在以滑块为中心、边长为2倍touchRadius的正方形内
     */
    private boolean isTouchOnThumb(float xTowards, float yTowards, float[] thumbPos) {
        return xTowards >= thumbPos[0] - touchRadius
                && xTowards <= thumbPos[0] + touchRadius
                && yTowards >= thumbPos[1] - touchRadius
                && yTowards <= thumbPos[1] + touchRadius;
    }

    /**
     * 根据极径和弧度求(X,Y)坐标
     */
    private float[] polarToPoint(float angle) {
        // Uses the current radius, so points are meaningful only after onMeasure; y is negative
        // above the center.
        return new float[] {(float) (radius * Math.cos(angle)), (float) (radius * Math.sin(angle))};
    }

    /**
     * 滑块的位置和角度
     */
    private class ThumbPosition {
        private float posX;
        private float posY;
        private float angle;

        public void setPosition(float[] pos) {
            if (pos.length < 2) {
                return;
            }
            posX = pos[0];
            posY = pos[1];
        }

        public float getX() {
            return posX;
        }

        public float getY() {
            return posY;
        }

        public float getAngle() {
            return angle;
        }

        public void setAngle(float angle) {
            this.angle = angle;
        }
    }

    public interface OnValueChangeListener {
        void onValueChanged(int value);
    }
}
