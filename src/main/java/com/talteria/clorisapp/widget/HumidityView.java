/*
 * Draws a round humidity gauge: a gradient disc, a large number with a "%" sign and a fixed label,
 * and an inner circle filled by an animated wave. createWaveShader renders two phase-shifted sine
 * waves into a bitmap that becomes a horizontally repeating shader. onDraw shifts that shader
 * sideways by waveShiftRatio and vertically by waterLevelRatio, and scales it by amplitudeRatio. A
 * looping animator and a level animator drive these ratios through the public setters, found by
 * property name, and each setter invalidates. The wave starts on attach and ends on detach.
 */
package com.talteria.clorisapp.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.talteria.clorisapp.util.common.AppContext;
import com.talteria.clorisapp.util.common.DensityUtils;

public class HumidityView extends View {
    /**
     * 75dp default radius; a wrap-sized view becomes twice this across.
     */
    private static final int DEFAULT_SIZE = DensityUtils.dp2px(75);

    /**
     * Animated from 0 to 1 each second; multiplied by the view width it gives the horizontal wave
     * shift.
     */
    private float waveShiftRatio = 0;
    /**
     * Fraction of the height the water reaches; 0.5 leaves the wave line at mid-height.
     */
    private float waterLevelRatio = 1;

    private Paint circlePaint;
    private Matrix matrix;
    private BitmapShader waveShader;

    private Paint wavePaint;
    private RectF circleRect;
    private int radius;

    private int waveColor;
    private float amplitudeRatio;
    /**
     * Y of the wave's center line in the bitmap, half the height; it is also the pivot for
     * amplitude scaling.
     */
    private float waterLevelY;

    private AnimatorSet waveAnimator;

    private String text;
    private Paint textPaint;
    private Paint percentPaint;
    private Paint hintPaint;
    private Rect textRect;
    private Rect percentRect;

    public HumidityView(Context context) {
        this(context, null);
    }

    public HumidityView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HumidityView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 屏蔽硬件加速
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        text = "30";

        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setTextSize(DensityUtils.dp2px(72));
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);

        percentPaint = new Paint();
        percentPaint.setColor(Color.RED);
        percentPaint.setAntiAlias(true);

        hintPaint = new Paint();
        hintPaint.setAntiAlias(true);
        hintPaint.setColor(Color.WHITE);
        hintPaint.setAlpha(0xB2);
        hintPaint.setTextSize(DensityUtils.dp2px(14));

        // The number's font is loaded from the app assets through AppContext rather than through
        // the constructor's context.
        Typeface typeface = Typeface.createFromAsset(AppContext.getContext().getAssets(), "fonts/din_code.otf");
        textPaint.setTypeface(typeface);

        radius = DEFAULT_SIZE;

        matrix = new Matrix();

        wavePaint = new Paint();
        wavePaint.setAntiAlias(true);

        // The wave animator is only built here; it starts in onAttachedToWindow.
        initWaveAnimator();

        waveColor = Color.WHITE;
        amplitudeRatio = 0.05f;

        // Sets the initial target level, 50/100 = 0.5, before any layout.
        setProgress(50);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int width = widthSize, height = heightSize;

        // Any mode other than EXACTLY, wrap_content included, falls back to 150dp, and the smaller
        // side then wins so the view is square. E.g. an EXACTLY 300 px width with wrap height, at
        // a density where 150dp exceeds 300 px, gives a 300 x 300 view with radius 150.
        if (widthMode != MeasureSpec.EXACTLY) {
            width = DEFAULT_SIZE * 2;
        }

        if (heightMode != MeasureSpec.EXACTLY) {
            height = DEFAULT_SIZE * 2;
        }

        int size = Math.min(width, height);

        radius = size / 2;

        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Horizontal gradient across the circle's diameter at mid-height between the two given
        // colors; it relies on the radius set in onMeasure.
        Shader shader = new LinearGradient(0, radius, 2 * radius, radius, Color.parseColor("#B5FFFFFF"), Color.parseColor("#1AFFFFFF"), Shader.TileMode.CLAMP);
        circlePaint.setShader(shader);

        circleRect = new RectF(0, 0, 2 * radius, 2 * radius);

        textRect = new Rect();
        percentRect = new Rect();

        // The wave bitmap needs the real size, so it is built here once width and height are
        // known.
        createWaveShader();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(circleRect.centerX(), circleRect.centerY(), radius, circlePaint);

        // The size is reset to 72dp on each draw because the "%" step below leaves textPaint at
        // 28dp.
        textPaint.setTextSize(DensityUtils.dp2px(72));
        textPaint.getTextBounds(text, 0, text.length(), textRect);
        // Horizontally, half of the text bounds' right edge is used as the offset from the center;
        // vertically, the baseline sits half the text height below the center.
        canvas.drawText(text, circleRect.centerX() - (textRect.right - circleRect.left) / 2, circleRect.centerY() + (textRect.bottom - textRect.top) / 2, textPaint);

        textPaint.setTextSize(DensityUtils.dp2px(28));
        String percent = "%";
        textPaint.getTextBounds(percent, 0, percent.length(), percentRect);

        // "%" sits 4dp right of the number's offset, with its baseline one sign-height plus 4dp
        // below the center.
        canvas.drawText(percent, circleRect.centerX() + (textRect.right - circleRect.left) / 2 + DensityUtils.dp2px(4), circleRect.centerY() + (percentRect.bottom - percentRect.top) + DensityUtils.dp2px(4), textPaint);

        String hint = "湿度";
        hintPaint.getTextBounds(hint, 0, hint.length(), percentRect);
        // The label baseline is half the number height, plus the label height, plus 10dp below the
        // center; percentRect is reused for the label bounds.
        canvas.drawText(hint, circleRect.centerX() - (percentRect.right - circleRect.left) / 2, circleRect.centerY() + (textRect.bottom - textRect.top) / 2 + (percentRect.bottom - percentRect.top) + DensityUtils.dp2px(10), hintPaint);

        // Rebuilds the bitmap and shader on every draw, so wavePaint always holds the current
        // shader.
        createWaveShader();

        if (waveShader != null) {
            if (wavePaint.getShader() == null) {
                wavePaint.setShader(waveShader);
            }

            // 根据振幅比例调整波纹缩放大小
            matrix.setScale(1, amplitudeRatio / 0.05f, 0, waterLevelY);
            // 根据位移值平移波纹
            matrix.postTranslate(waveShiftRatio * getWidth(), (0.5f - waterLevelRatio) * getHeight());
            // Scaling by amplitudeRatio / 0.05 means the default 0.05 draws the wave as built and
            // 0.1 doubles its height. The vertical shift is (0.5 - waterLevelRatio) × height, e.g.
            // ratio 0.8 on a 200 px view moves the water up 60 px.
            waveShader.setLocalMatrix(matrix);

            float r = getWidth() / 2f;
            float offset = r - DensityUtils.dp2px(8);
            // The wave disc is inset 8dp from the outer circle, which leaves a ring of the
            // gradient visible.
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, offset, wavePaint);
        }
    }

    /**
     * <p>创建波纹图案</p>
     */
    private void createWaveShader() {
        // One full sine period spans the view width, and the amplitude is 5% of the height, e.g.
        // 10 px on a 200 px view.
        double defaultAngularFrequency = 2.0f * Math.PI / getWidth();
        float defaultAmplitude = getHeight() * 0.05f;
        waterLevelY = getHeight() * 0.5f;

        float defaultWaveLength = getWidth();

        // Bitmap.createBitmap rejects a zero width or height, so this needs a laid-out view.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint wavePaint = new Paint();
        wavePaint.setStrokeWidth(2);
        wavePaint.setAntiAlias(true);

        // 绘制x轴的上方的图案+1
        final int endX = getWidth() + 1;
        final int endY = getHeight() + 1;

        // Keeps each column's first-wave top so the second wave can reuse it.
        float[] waveY = new float[endX];

        wavePaint.setColor(withAlpha(waveColor, 0.1f));
        for (int beginX = 0; beginX < endX; beginX++) {
            double wx = beginX * defaultAngularFrequency;
            float beginY = (float) (waterLevelY + defaultAmplitude * Math.sin(wx));
            // Each column is a vertical line from the wave down past the bottom, which fills the
            // water body.
            canvas.drawLine(beginX, beginY, beginX, endY, wavePaint);
            waveY[beginX] = beginY;
        }

        wavePaint.setColor(withAlpha(waveColor, 0.15f));
        // The second wave lags a quarter period, and its indices wrap modulo endX; e.g. width 200
        // gives shift 50, so x 180 reads waveY[29].
        int wave2Shift = (int) (defaultWaveLength / 4);
        for (int beginX = 0; beginX < endX; beginX++) {
            canvas.drawLine(beginX, waveY[(beginX + wave2Shift) % endX], beginX, endY, wavePaint);
        }

        // REPEAT lets the sideways shift loop over the one-period bitmap; CLAMP repeats the edge
        // rows when the level shift moves the bitmap vertically.
        waveShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
        this.wavePaint.setShader(waveShader);
    }

    /**
     * <p>设置波纹振幅高度比(默认0.05)</p>
     */
    public void setAmplitudeRatio(float amplitudeRatio) {
        // An unchanged value is ignored to skip a redraw.
        if (this.amplitudeRatio != amplitudeRatio) {
            this.amplitudeRatio = amplitudeRatio;
            invalidate();
        }
    }

    public void setText(String text) {
        // postInvalidate allows calls from any thread.
        this.text = text;
        postInvalidate();
    }

    public void setProgress(int progress) {
        // The target is progress/100, e.g. progress 30 gives 0.3. Progress is not clamped. The
        // property is named by string and has to match the public setWaterLevelRatio.
        ObjectAnimator waterLevelAnim = ObjectAnimator.ofFloat(this, "waterLevelRatio", this.waterLevelRatio, progress / (float) 100);
        waterLevelAnim.setDuration(1000);
        waterLevelAnim.setInterpolator(new DecelerateInterpolator());
        AnimatorSet animatorSetProgress = new AnimatorSet();
        animatorSetProgress.play(waterLevelAnim);
        animatorSetProgress.start();
    }

    private void startWave() {
        if (waveAnimator != null) waveAnimator.start();
    }

    /**
     * <p>初始化波浪动画</p>
     */
    private void initWaveAnimator() {
        // The property string has to match the public setWaveShiftRatio. The animator loops one wavelength
        // per second.
        ObjectAnimator waveShiftAnim = ObjectAnimator.ofFloat(this, "waveShiftRatio", 0f, 1f);
        waveShiftAnim.setRepeatCount(ValueAnimator.INFINITE);
        waveShiftAnim.setDuration(1000);
        waveShiftAnim.setInterpolator(new LinearInterpolator());

        waveAnimator = new AnimatorSet();
        waveAnimator.play(waveShiftAnim);
    }

    /**
     * <p>设置波纹的X轴位移比例(范围：0~1)</p>
     */
    public void setWaveShiftRatio(float waveShiftRatio) {
        // Called by the wave animator on every frame; the equality check skips redundant
        // invalidates.
        if (this.waveShiftRatio != waveShiftRatio) {
            this.waveShiftRatio = waveShiftRatio;
            invalidate();
        }
    }

    /**
     * <p>设置水平高度比(范围：0~1)</p>
     */
    public void setWaterLevelRatio(float waterLevelRatio) {
        if (this.waterLevelRatio != waterLevelRatio) {
            this.waterLevelRatio = waterLevelRatio;
            invalidate();
        }
    }

    private void stopWave() {
        // end() jumps the looping animator to its end state and stops it; it starts again on
        // re-attach.
        if (waveAnimator != null)
            waveAnimator.end();
    }

    @Override
    protected void onAttachedToWindow() {
        startWave();
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopWave();
        super.onDetachedFromWindow();
    }

    /**
     * <p>根据 fraction 值来计算当前的颜色。</p>
     * @param fraction 透明度百分比
     * @return argb color
     */
    private int withAlpha(int srcColor, float fraction) {
        // Scales the existing alpha and keeps RGB; e.g. white with fraction 0.1 gives alpha
        // round(25.5) = 26, and 0.15 gives 38.
        int alpha = Math.round(Color.alpha(srcColor) * fraction);
        int red = Color.red(srcColor);
        int green = Color.green(srcColor);
        int blue = Color.blue(srcColor);
        return Color.argb(alpha, red, green, blue);
    }
}
