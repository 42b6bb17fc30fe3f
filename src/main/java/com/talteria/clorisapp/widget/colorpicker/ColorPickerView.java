/*
 * Lets the user pick a color by touching a palette image, and reports the picked color to a
 * listener. The constructors build the palette ImageView and a round selector marker. A one-shot
 * layout listener then installs the touch handling. Each touch is clamped to the palette's 16dp
 * inset and mapped through the inverted image matrix to a bitmap pixel. Opaque pixels move the
 * marker and become the current color. Listener calls are throttled to one per 500 ms while
 * dragging, and lifting the finger always reports.
 */
package com.talteria.clorisapp.widget.colorpicker;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talteria.clorisapp.StyleableAttrs;
import com.talteria.clorisapp.util.common.DensityUtils;
import com.talteria.clorisapp.util.HandlerUtils;
import com.talteria.clorisapp.widget.CircleImageView;
import com.zhhjia.android.R;

/**
 * 颜色选取框
 */
public class ColorPickerView extends FrameLayout implements HandlerUtils.MessageCallback {
    protected ColorListener colorListener;
    private ImageView imageView;
    private CircleImageView selectorView;

    private Drawable paletteDrawable;
    /**
     * True from a reported drag sample until message 10 arrives 500 ms later or the finger lifts;
     * while set, further drag samples are not reported.
     */
    private boolean pressPending;
    private HandlerUtils.WeakHandler handler;
    /**
     * Last accepted opaque pixel; stays 0 until a touch lands on an opaque pixel.
     */
    private int color;
    /**
     * Color most recently passed to the listener, so repeated picks of the same color are not
     * reported twice.
     */
    private int lastColor;

    private boolean actionUp = false;


    /**
     * This constructor has no attributes, so no palette is loaded until one is set.
     */
    public ColorPickerView(Context context) {
        super(context);
        setup();
        createChildViews();
    }

    public ColorPickerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setup();
        loadAttributes(attrs);
        createChildViews();
    }

    public ColorPickerView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        setup();
        loadAttributes(attrs);
        createChildViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ColorPickerView(final Context context, final AttributeSet attrs, final int defStyle, final int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        setup();
        loadAttributes(attrs);
        createChildViews();
    }

    /**
     * Runs before loadAttributes and createChildViews in every constructor, so the handler exists
     * before any touch can post to it.
     */
    private void setup() {
        lastColor = -1;
        handler = new HandlerUtils.WeakHandler(this);
        // Removes itself on its first callback and only then installs the touch listener, so
        // touches are ignored until the first layout pass has given the view a size; API levels
        // below 16 only have the older removal method.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < 16) {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                afterLayout();
            }
        });
    }

    private void afterLayout() {
        setupTouchListener();
    }

    /**
     * Reads the palette from index 0 of the styleable; with no value, paletteDrawable stays null
     * and pixelColorAt returns transparent for every touch.
     */
    private void loadAttributes(AttributeSet attrs) {
        final TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                StyleableAttrs.Styleable.ColorPickerView);

        try {
            if (typedArray.hasValue(0)) {
                paletteDrawable = typedArray.getDrawable(0);
            }
        } finally {
            typedArray.recycle();
        }
    }

    private void createChildViews() {
        setPadding(0, 0, 0, 0);

        imageView = new ImageView(getContext());
        if (paletteDrawable != null) {
            imageView.setImageDrawable(paletteDrawable);
        }

        LayoutParams imageParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // These 16dp margins are the same inset that clampPoint and handleTouch use, so palette
        // coordinates start 16dp inside this view.
        imageParams.setMargins(DensityUtils.dpToPx(16.0F), DensityUtils.dpToPx(16.0F),
                DensityUtils.dpToPx(16.0F), DensityUtils.dpToPx(16.0F));
        imageParams.gravity = Gravity.CENTER;
        addView(imageView, imageParams);

        // Added after the image, so FrameLayout draws the marker on top of the palette.
        selectorView = new CircleImageView(getContext());
        selectorView.setImageResource(R.drawable.img_empty);
        selectorView.setCircleBackgroundColor(Color.parseColor("#E50505"));
        selectorView.setBorderWidth(DensityUtils.dpToPx(4.0F));
        selectorView.setBorderColor(ContextCompat.getColor(getContext(), R.color.white));
        LayoutParams selectorParams = new LayoutParams(DensityUtils.dpToPx(32.0F), DensityUtils.dpToPx(32.0F));
        addView(selectorView, selectorParams);
    }

    private void setupTouchListener() {
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // DOWN and MOVE show the marker pressed and are throttled, UP forces a report, and
                // any other action such as CANCEL un-presses and returns false.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        selectorView.setPressed(true);
                        return handleTouch(event, false);
                    case MotionEvent.ACTION_UP:
                        selectorView.setPressed(false);
                        return handleTouch(event, true);
                    case MotionEvent.ACTION_MOVE:
                        selectorView.setPressed(true);
                        return handleTouch(event, false);
                    default:
                        selectorView.setPressed(false);
                        return false;
                }
            }
        });
    }

    /**
     * Keeps the touch within 16dp of every edge. Example at density 2 on a 300px-wide view: the
     * inset is 32px, so x=10 becomes 32 and x=290 becomes 268.
     */
    private Point clampPoint(MotionEvent event) {
        Point point = new Point();
        float x = event.getX();
        float y = event.getY();

        if (x < DensityUtils.dpToPx(16.0F)) {
            x = DensityUtils.dpToPx(16.0F);
        } else if (x > getWidth() - DensityUtils.dpToPx(16.0F)) {
            x = getWidth() - DensityUtils.dpToPx(16.0F);
        }

        if (event.getY() < DensityUtils.dpToPx(16.0F)) {
            y = DensityUtils.dpToPx(16.0F);
        } else if (event.getY() > getHeight() - DensityUtils.dpToPx(16.0F)) {
            y = getHeight() - DensityUtils.dpToPx(16.0F);
        }

        point.set((int) x, (int) y);
        return point;
    }

    private boolean handleTouch(MotionEvent event, boolean up) {
        Point clamped = clampPoint(event);
        // Subtracting the inset converts view coordinates to ImageView coordinates, so a clamped x
        // of 32 becomes 0.
        int c = pixelColorAt(clamped.x - DensityUtils.dpToPx(16.0F), clamped.y - DensityUtils.dpToPx(16.0F));
        // 只接受高位 alpha 置位的像素
        if (c < 0) {
            // Centers the marker on the touch point; when the pixel is transparent or off the
            // bitmap, the marker and color both stay where they were.
            selectorView.setX(clamped.x - selectorView.getMeasuredWidth() / 2);
            selectorView.setY(clamped.y - selectorView.getMeasuredHeight() / 2);
            color = c;
            selectorView.setCircleBackgroundColor(color);
        }
        // The first sample reports at once and posts message 10. Samples within the next 500 ms
        // are dropped unless the finger lifts. An UP both reports and cancels the pending message,
        // so the next drag reports immediately.
        if (up || !pressPending) {
            notifyColor(getColor());
            if (up) {
                pressPending = false;
                if (handler.hasMessages(10)) {
                    handler.removeMessages(10);
                }
            } else {
                pressPending = true;
                handler.sendEmptyMessageDelayed(10, 500);
            }
        }
        return true;
    }

    /**
     * Returns Color.TRANSPARENT (0) when there is no palette, when the drawable is not a
     * BitmapDrawable, or when the point falls outside it.
     */
    private int pixelColorAt(final float x, final float y) {
        if (paletteDrawable == null) {
            return Color.TRANSPARENT;
        }

        Matrix matrix = new Matrix();
        // The image matrix maps drawable pixels to view space for the ImageView's scale type, so
        // its inverse turns a touch point into bitmap pixel coordinates.
        imageView.getImageMatrix().invert(matrix);
        float[] touchPoint = new float[]{x, y};
        matrix.mapPoints(touchPoint);

        if (imageView.getDrawable() != null
                && imageView.getDrawable() instanceof BitmapDrawable) {
            // The mapped point must lie inside the drawable's intrinsic size before getPixel is
            // called with it.
            if (touchPoint[0] > 0 && touchPoint[1] > 0
                    && touchPoint[0] < imageView.getDrawable().getIntrinsicWidth()
                    && touchPoint[1] < imageView.getDrawable().getIntrinsicHeight()) {
                invalidate();
                return ((BitmapDrawable) imageView.getDrawable()).getBitmap()
                        .getPixel((int) touchPoint[0], (int) touchPoint[1]);
            }
        }

        return Color.TRANSPARENT;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    /**
     * The argument and getColor() are the same value at the only call site; lastColor is updated
     * only when a listener is set.
     */
    private void notifyColor(final int color) {
        if (colorListener != null && lastColor != getColor()) {
            colorListener.onColorChanged(color);

            lastColor = getColor();
        }
    }

    public void setColorListener(final ColorListener colorListener) {
        this.colorListener = colorListener;
    }

    public int getColor() {
        return color;
    }

    /**
     * Drops alpha and formats six uppercase hex digits, e.g. 0xFF12AB34 gives "12AB34".
     */
    public String getColorHtml() {
        return String.format("%06X", (0xFFFFFF & getColor()));
    }

    public int[] getColorRGB() {
        int iR;
        int iG;
        int iB;
        int[] rgb = new int[3];
        long rgbLong;

        // Formats the RGB bits as hex and parses them back, then shifts out each byte: "12AB34"
        // gives {0x12, 0xAB, 0x34}.
        rgbLong = Long.parseLong(String.format("%06X", (0xFFFFFF & getColor())), 16);
        iR = (int) ((rgbLong >> 16) & 0xFF);
        iG = (int) ((rgbLong >> 8) & 0xFF);
        iB = (int) ((rgbLong >> 0) & 0xFF);

        rgb[0] = iR;
        rgb[1] = iG;
        rgb[2] = iB;
        return rgb;
    }

    /**
     * Swaps in a new ImageView but keeps the old layout params, so the 16dp margins carry over.
     */
    public void setPaletteDrawable(Drawable paletteDrawable) {
        LayoutParams imageParams = (LayoutParams) imageView.getLayoutParams();
        removeView(imageView);
        imageView = new ImageView(getContext());
        this.paletteDrawable = paletteDrawable;
        imageView.setImageDrawable(this.paletteDrawable);
        addView(imageView, imageParams);

        // Re-adding the selector puts it back above the new image; it is then centered using this
        // view's measured size and its own current size.
        removeView(selectorView);
        addView(selectorView);
        selectorView.setX(getMeasuredWidth() / 2 - selectorView.getWidth() / 2);
        selectorView.setY(getMeasuredHeight() / 2 - selectorView.getHeight() / 2);
    }

    public void setSelectorDrawable(Drawable drawable) {
        selectorView.setImageDrawable(drawable);
    }

    public void setACTON_UP(boolean actionUp) {
        this.actionUp = actionUp;
    }


    @Override
    public void handlerMessage(Message msg) {
        pressPending = false;
    }


    public interface ColorListener {
        void onColorChanged(int color);
    }
}
