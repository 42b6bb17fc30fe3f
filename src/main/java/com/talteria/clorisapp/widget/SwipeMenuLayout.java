/*
 * Turns a row into a horizontally swipeable strip: the first child fills the row's width and any
 * further children are laid out past its right edge, so scrolling the layout left by up to the
 * menus' total width reveals them. Touch handling decides when a horizontal drag becomes a swipe,
 * follows the finger while dragging, and on release animates either fully open or closed. A static
 * field shared by every instance remembers the one open row. Expanding a row closes the previous
 * one, and a touch-down on another row closes the open one instead of starting a new gesture.
 */
package com.talteria.clorisapp.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 侧滑菜单行：第一个子 View 是内容，其余子 View 是排在右侧的菜单，左滑露出。
 * 同一时间只有一个展开的菜单，保存在 viewCache 中
 */
public class SwipeMenuLayout extends ViewGroup {

    /**
     * Static, so it is shared by all instances in the process. Only smoothExpand sets it, and it
     * is cleared when that same row closes or leaves its window.
     */
    private static SwipeMenuLayout viewCache;

    private final int touchSlop;
    /**
     * Sum of the measured widths of the visible menu children, recomputed on every measure; it is
     * the largest scroll offset a drag or an expand can reach.
     */
    private int menuWidth;
    private boolean swipeEnable = true;
    /**
     * The touch-down position, used for the slop test; lastX is the previous event's position,
     * used for each move's delta.
     */
    private float downX;
    private float lastX;
    private boolean swiping;
    private ValueAnimator animator;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * @return 当前展开的菜单，没有时为 null
     */
    public static SwipeMenuLayout getViewCache() {
        return viewCache;
    }

    public void setSwipeEnable(boolean swipeEnable) {
        this.swipeEnable = swipeEnable;
    }

    public void quickClose() {
        // Cancelling first stops a running animation from overwriting the jump with its next
        // frame.
        cancelAnimation();
        scrollTo(0, 0);
        if (viewCache == this) {
            viewCache = null;
        }
    }

    public void smoothClose() {
        smoothScrollTo(0);
        if (viewCache == this) {
            viewCache = null;
        }
    }

    private void smoothExpand() {
        // Closing the previously open row before claiming the static slot keeps at most one row
        // open.
        if (viewCache != null && viewCache != this) {
            viewCache.smoothClose();
        }
        viewCache = this;
        smoothScrollTo(menuWidth);
    }

    private void smoothScrollTo(int x) {
        cancelAnimation();
        // Animates over 200 ms from the current offset, so a swipe released part-way continues
        // from where the finger left it.
        animator = ValueAnimator.ofInt(getScrollX(), x);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((int) animation.getAnimatedValue(), 0);
            }
        });
        animator.start();
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        View content = getChildAt(0);
        measureChild(content, widthMeasureSpec, heightMeasureSpec);
        int height = content.getMeasuredHeight();
        menuWidth = 0;
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            if (menu.getVisibility() == GONE) {
                continue;
            }
            // 菜单与内容等高
            measureChild(menu, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            menuWidth += menu.getMeasuredWidth();
        }
        setMeasuredDimension(resolveSize(content.getMeasuredWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // The content spans the full layout width, so menus start at x = width and are
            // off-screen at scroll 0. For example, with width 1080 and menus 200 and 160 wide, the
            // menus occupy 1080–1280 and 1280–1440, and menuWidth is 360.
            int width = i == 0 ? r - l : child.getMeasuredWidth();
            child.layout(x, 0, x + width, b - t);
            x += width;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 别的行展开时，按下先把它收起，本次触摸不再处理
            if (viewCache != null && viewCache != this) {
                viewCache.smoothClose();
                // Returning false refuses the rest of this gesture, so the tap that closes the
                // other row triggers nothing here.
                return false;
            }
            downX = lastX = ev.getX();
            swiping = false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnable) {
            return false;
        }
        // Once horizontal travel passes the system touch slop, the gesture is taken from the
        // children and the parent is asked not to intercept it.
        if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop) {
            swiping = true;
            getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        }
        // 菜单展开时点内容区只收起菜单
        if (ev.getAction() == MotionEvent.ACTION_UP && getScrollX() > 0 && ev.getX() < getWidth() - getScrollX()) {
            smoothClose();
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnable) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Claiming the down event is what lets this view receive the following moves and
                // the up.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Repeats the slop check because, when no child took the down event, moves arrive
                // here directly without passing the intercept test.
                if (!swiping && Math.abs(ev.getX() - downX) > touchSlop) {
                    swiping = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (swiping) {
                    // Moving the finger left lowers getX, so the scroll grows; clamping to
                    // 0..menuWidth stops the strip short of closed or fully open bounds.
                    int x = (int) (getScrollX() + lastX - ev.getX());
                    scrollTo(Math.max(0, Math.min(menuWidth, x)), 0);
                }
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Uses integer halving: with menuWidth 360, a release above 180 opens fully, 1 to
                // 180 closes, and 0 needs no animation.
                if (getScrollX() > menuWidth / 2) {
                    smoothExpand();
                } else if (getScrollX() > 0) {
                    smoothClose();
                }
                swiping = false;
                return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing the static slot drops the reference to a row that is leaving the window, so the
        // next touch elsewhere doesn't try to close it.
        if (viewCache == this) {
            quickClose();
        }
        super.onDetachedFromWindow();
    }
}
