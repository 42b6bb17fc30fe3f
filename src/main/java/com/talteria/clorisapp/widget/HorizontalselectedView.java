/*
 * Shows a horizontal strip of string items with one item centered as the selection and a small
 * downward chevron under it, and lets the user drag or tap to move through them. onTouchEvent
 * turns drags into offsetX and selectedIndex changes, and turns taps into left, center or right
 * click callbacks. onDraw reads selectedIndex, offsetX and itemWidth to place each item. itemWidth
 * is the view width divided by visibleCount and is recomputed in onDraw whenever needsLayout is
 * set, so touch hit-testing uses the value from the last draw. Strings are cut to four characters
 * both for measuring and for drawing.
 */
package com.talteria.clorisapp.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.talteria.clorisapp.StyleableAttrs;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向的数字控件，可选中，但是正中间一个数值
 */
public class HorizontalselectedView extends View
{

    /**
     * Region hit by ACTION_DOWN, which decides which click callback fires on ACTION_UP; NONE means
     * the press landed outside the three centered item slots.
     */
    public enum TouchZone
    {
        CENTER, LEFT, RIGHT, NONE
    }

    // 触摸的位置,默认不属于3个区域中的任意一个
    private TouchZone touchZone = TouchZone.NONE;
    /**
     * 每页显示的数目（默认为3）
     */
    private int visibleCount = 3;

    /**
     * Draws the centered item and then, after its style is switched to stroke, the chevron; it
     * carries textSize and textColor.
     */
    private Paint paint;

    private float textSize;
    /**
     * Draws every non-selected item, using selectedTextSize and selectedTextColor as set in
     * initPaints.
     */
    private TextPaint textPaint;

    private int textColor;
    private float selectedTextSize;
    private int selectedTextColor;

    private List<String> items = new ArrayList<>();

    private int viewWidth;
    private int viewHeight;
    private int selectedIndex;
    /**
     * Horizontal drag distance added to every item's x in onDraw; it is reset to 0 on each switch,
     * release or cancel.
     */
    private float offsetX;
    /**
     * X that the current drag is measured from; it moves to the finger position after each switch,
     * so the next switch needs a fresh three-quarter-item drag.
     */
    private float downX;
    /**
     * Set after one item switch in a gesture; later ACTION_MOVE events then skip all drag handling
     * until the finger lifts, so one drag changes the selection by at most one item.
     */
    private boolean switched;
    private OnHsSelectedListener selectedListener;
    /**
     * While true, onDraw recomputes viewWidth, viewHeight and itemWidth before drawing.
     */
    private boolean needsLayout = true;
    private Rect textBounds = new Rect();
    /**
     * Reused in onDraw as the measured width of whichever non-selected item is being drawn.
     */
    private int selectedTextWidth = 0;
    /**
     * Height of item 0's text in textPaint, used as the shared baseline offset for all
     * non-selected items so they sit on one line.
     */
    private int textHeight = 0;
    private int selectedTextHeight = 0;
    // 单个item宽度
    private int itemWidth;
    // 触发移动或点击最短距离
    private final int touchSlop;
    /**
     * Set once the finger travels past touchSlop; a release after that counts as a drag and fires
     * no click.
     */
    private boolean moved;

    private OnHsClickListener clickListener;

    private Path path;

    private Context context;

    public interface OnHsSelectedListener
    {
        //滑动选择之后的listener
        void onSelected(int index, String value);
    }

    public interface OnHsClickListener
    {
        //左边按钮被点击之后的listener
        void onLeftClick();

        //中间按钮被点击的listener
        void onCenterClick(int index, String value);

        //右边按钮被点击的listener
        void onRightClick();
    }

    public void setOnHsClickListener(OnHsClickListener onHsClickListener)
    {
        this.clickListener = onHsClickListener;
    }

    public void setOnHsSelectedListener(OnHsSelectedListener onHsSelectedListener)
    {
        this.selectedListener = onHsSelectedListener;
    }

    /**
     * The roles cross over: textPaint takes the selected size and color, while paint takes the
     * plain ones. This must run after readAttributes, because both paints read the fields it
     * fills.
     */
    private void initPaints()
    {
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(selectedTextSize);
        textPaint.setColor(selectedTextColor);

        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
    }

    public HorizontalselectedView(Context context)
    {
        this(context, null);
    }

    public HorizontalselectedView(Context context, @Nullable AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public HorizontalselectedView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.context = context;

        // Keeps onDraw from being skipped; being clickable makes super.onTouchEvent consume
        // ACTION_DOWN, so the MOVE and UP events handled here keep arriving.
        setWillNotDraw(false);
        setClickable(true);
        // The paging slop is the distance that separates a tap from a drag.
        touchSlop = ViewConfiguration.get(context).getScaledPagingTouchSlop();
        path = new Path();
        readAttributes(attrs);
        initPaints();
    }

    private void readAttributes(AttributeSet attrs)
    {
        // Styleable indices: 0 visible count (default 5, which replaces the field initializer), 1
        // text color, 2 text size, 3 selected color, 4 selected size. The size defaults are raw
        // pixels, not converted from dp.
        TypedArray ta = getContext().obtainStyledAttributes(attrs, StyleableAttrs.Styleable.HorizontalselectedView);
        visibleCount = ta.getInteger(0, 5);
        textSize = ta.getDimensionPixelSize(2, 30);
        textColor = ta.getColor(1, context.getResources().getColor(android.R.color.black));
        selectedTextSize = ta.getDimensionPixelSize(4, 20);
        selectedTextColor = ta.getColor(3, context.getResources().getColor(android.R.color.darker_gray));
        ta.recycle();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // Zones use integer math around the horizontal center; e.g. width 300 and
                // itemWidth 100 give center 100..200, right 200..300 and left 0..100. A press
                // outside those ranges leaves touchZone at NONE.
                downX = event.getX();

                // 判断触摸的位置 是否属于三者之一;
                if (downX >= getWidth() / 2 - itemWidth / 2 && downX <= getWidth() / 2 + itemWidth / 2)
                {
                    touchZone = TouchZone.CENTER;
                }
                else if (downX > getWidth() / 2 + itemWidth / 2 && downX <= getWidth() / 2 + itemWidth / 2 * 3)
                {
                    touchZone = TouchZone.RIGHT;
                }
                else if (downX < getWidth() / 2 - itemWidth / 2 && downX >= getWidth() / 2 - itemWidth / 2 * 3)
                {
                    touchZone = TouchZone.LEFT;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float currentX = event.getX();
                // 判断点击事件
                if (Math.abs(currentX - downX) > touchSlop)
                {
                    moved = true;
                }

                if (switched)
                {
                    return super.onTouchEvent(event);
                }

                // 调整拖动灵敏度--居中与即将左滑或右滑的灵敏度
                if (selectedIndex == 0 || selectedIndex == items.size() - 1)
                {
                    // At the first or last item the strip follows the finger at two-thirds speed,
                    // e.g. a 60 px drag moves it 40 px.
                    offsetX = (float) ((currentX - downX) / 1.5);
                }
                else
                {
                    offsetX = currentX - downX;
                }
                // 滑动过程矫正坐标
                if (offsetX > 0 && selectedIndex == 0)
                {
                    // The first item cannot be pulled right and the last cannot be pulled left, so
                    // no empty slot appears past either end.
                    offsetX = 0;
                }
                else if (offsetX < 0 && selectedIndex == items.size() - 1)
                {
                    offsetX = 0;
                }
                // 向右
                if (currentX > downX)
                {
                    // The switch threshold is three quarters of an item in integer math: itemWidth
                    // 100 gives 75 px. Dragging right reveals the previous item, so the index goes
                    // down, and offsetX resets because the new selection is now centered.
                    if (currentX - downX >= itemWidth / 4 * 3 && selectedIndex > 0)
                    {
                        offsetX = 0f;
                        selectedIndex--;
                        downX = currentX;
                        switched = true;
                        if (selectedListener != null)
                        {
                            selectedListener.onSelected(selectedIndex, items.get(selectedIndex));
                        }
                    }
                }
                else // 向左
                {
                    // Mirror case: dragging left by the same threshold moves to the next item. The
                    // listener is called synchronously from inside the touch event.
                    if (downX - currentX >= itemWidth / 4 * 3 && selectedIndex < items.size() - 1)
                    {
                        offsetX = 0f;
                        selectedIndex++;
                        downX = currentX;
                        switched = true;
                        if (selectedListener != null)
                        {
                            selectedListener.onSelected(selectedIndex, items.get(selectedIndex));
                        }
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // A click fires only for a press that never passed touchSlop, and only if the
                // touched side has an item: left needs a previous item, right needs a next one,
                // and center needs a non-empty list.
                if (!moved && null != clickListener)
                {
                    switch (touchZone)
                    {
                        case LEFT:
                            if (selectedIndex - 1 > -1 && items.size() > 0)
                            {
                                clickListener.onLeftClick();
                            }
                            break;

                        case CENTER:
                            if (items.size() > 0 && selectedIndex >= 0)
                            {
                                clickListener.onCenterClick(selectedIndex, items.get(selectedIndex));
                            }
                            break;
                        case RIGHT:
                            if (selectedIndex + 1 < items.size())
                            {
                                clickListener.onRightClick();
                            }
                            break;

                    }
                }
                // The gesture state is cleared whatever the outcome, so the strip snaps back to
                // the selected item on the next draw.
                offsetX = 0;
                moved = false;
                switched = false;

                touchZone = TouchZone.NONE;
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                // The gesture was taken away, so clear its state without firing a click.
                offsetX = 0;
                moved = false;
                switched = false;
                touchZone = TouchZone.NONE;
                invalidate();
                break;
        }
        // Because the view is clickable, super consumes the events, which keeps the gesture stream
        // coming to this view.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        needsLayout = true;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // itemWidth is computed on the first draw and again after the size or visibleCount
        // changes, which set needsLayout back to true.
        if (needsLayout)
        {
            viewWidth = getWidth();
            viewHeight = getHeight();
            // Integer division; e.g. width 300 and visibleCount 3 give itemWidth 100, and any
            // leftover pixels are dropped.
            itemWidth = viewWidth / visibleCount;
            needsLayout = false;
        }
        // Nothing is drawn when items is empty.
        if (selectedIndex >= 0 && selectedIndex <= items.size() - 1)
        {

            // 计算字符串宽度
            String str = truncate(items.get(selectedIndex));
            paint.getTextBounds(str, 0, str.length(), textBounds);
            int w = textBounds.width();
            selectedTextHeight = textBounds.height();

            // 画出居中的字符串
            paint.setStrokeWidth(0);
            // Stroke width and fill style are reset on every draw because the chevron step below
            // leaves paint in stroke mode.
            paint.setStyle(Paint.Style.FILL);

            // The baseline at half the height plus half the text height roughly centers the text
            // vertically; offsetX slides the selection with the finger.
            canvas.drawText(truncate(items.get(selectedIndex)), getWidth() / 2 - w / 2 + offsetX, getHeight() / 2 + selectedTextHeight / 2,
                    paint);

            // 画出倒三角

            path.reset();
            // The chevron is a 20 px wide, 10 px deep V drawn 16 to 26 px below the selected text
            // baseline; it stays at the center and ignores offsetX.
            path.moveTo(getWidth() / 2 - 10, getHeight() / 2 + selectedTextHeight / 2 + 16);
            path.lineTo(getWidth() / 2, getHeight() / 2 + selectedTextHeight / 2 + 26);
            path.lineTo(getWidth() / 2 + 10, getHeight() / 2 + selectedTextHeight / 2 + 16);

            paint.setStrokeJoin(Paint.Join.MITER);
            paint.setStrokeWidth(4);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, paint);


            // 普通字符串
            for (int i = 0; i < items.size(); i++)
            {
                if (i == 0)
                {
                    // Only item 0 is measured for height, so items of differing heights still
                    // share one baseline.
                    textPaint.getTextBounds(truncate(items.get(0)), 0, truncate(items.get(0)).length(), textBounds);
                    textHeight = textBounds.height();
                }
                if (i != selectedIndex)
                {
                    textPaint.getTextBounds(truncate(items.get(i)), 0, truncate(items.get(i)).length(), textBounds);
                    selectedTextWidth = textBounds.width();
                    // Each item i is centered (i - selectedIndex) slots from the middle; e.g.
                    // width 300, itemWidth 100, selectedIndex 2 and i 3 put that item's center at
                    // 250 before offsetX. Items far from the selection land off-screen and are
                    // clipped.
                    canvas.drawText(truncate(items.get(i)), getWidth() / 2 + (i - selectedIndex) * itemWidth - selectedTextWidth / 2
                            + offsetX, getHeight() / 2 + textHeight / 2, textPaint);
                }
            }
        }
    }

    private String truncate(String string)
    {
        // Keeps at most the first four characters: "123456" becomes "1234", while "12" is
        // unchanged.
        return string.length() <= 4 ? string : string.substring(0, 4);
    }
    //////////////////////////////////////////////方法部分/////////////////////////////////////////////

    /**
     * 设置显示个数
     *
     * @param seeSize 可见个数
     */
    public void setSeeSize(int seeSize)
    {
        // Values of zero or less are ignored, which also keeps the itemWidth division in onDraw
        // away from zero.
        if (seeSize > 0)
        {
            this.visibleCount = seeSize;
            needsLayout = true;
            invalidate();
        }
    }

    /**
     * 选择某个位置上的值
     */
    public void setSelected(int selectedIndex)
    {
        // Out-of-range indices are ignored; unlike a drag, this call does not notify the selected
        // listener.
        if (selectedIndex >= 0 && selectedIndex < items.size())
        {
            this.selectedIndex = selectedIndex;
            invalidate();
        }
    }

    /**
     * 设置数据
     */
    public void setData(List<String> items)
    {
        // The list is kept by reference, so later changes to it show on the next draw;
        // postInvalidate allows calls from a non-UI thread.
        this.items = items;
        selectedIndex = 0;
        postInvalidate();
    }

    /**
     * 功能         获取当前选择的字符串
     */
    public String getSelectedString()
    {
        // Returns null for an empty list; otherwise it returns the full string, not the
        // four-character display form.
        if (items.size() == 0)
        {
            return null;
        }
        return items.get(selectedIndex);
    }
}
