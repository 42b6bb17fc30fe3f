/*
 * Makes a floating action button that can be dragged within its parent after a half-second long
 * press, then snapped to the left or right edge. Touch-down schedules a runnable that, after 500
 * ms, sets the long-press flag and raises opacity from 0.3 to full, and a move of more than 10 px
 * in one event cancels it first. While the flag is set, moves shift the button, clamped to the
 * parent and kept below topBound. Release animates the button to an edge and records its position
 * in layout params. onLayout caches the parent sizes these bounds use.
 */
package com.talteria.clorisapp.widget;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.talteria.clorisapp.util.common.DensityUtils;

public class DragFloatingActionButton extends FloatingActionButton {
    private int lastX;
    private int lastY;
    /**
     * Parent sizes cached by onLayout; they stay 0 until the first layout pass.
     */
    private int parentHeight;
    private int parentWidth;
    private int halfWidth;
    private boolean dragging;
    /**
     * A single params object is reused for every drop and carries the last position as margins.
     */
    private CoordinatorLayout.LayoutParams dragLayoutParams;
    private boolean longPressed;
    private Runnable longPressRunnable;

    private int topBound;

    public DragFloatingActionButton(Context context) {
        super(context);
        init();
    }

    public DragFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DragFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        longPressRunnable = new Runnable() {
            @Override
            public void run() {
                longPressed = true;
                setAlpha(1.0f);
            }
        };

        setAlpha(0.3f);
        dragLayoutParams = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.WRAP_CONTENT, CoordinatorLayout.LayoutParams.WRAP_CONTENT);

        // Two dp values are converted separately and added; a drag never puts the button's top
        // above this y.
        topBound = DensityUtils.dpToPx(56) + DensityUtils.dpToPx(50);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int currentX = (int) ev.getRawX();
        int currentY = (int) ev.getRawY();
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // An UP or a large move before 500 ms cancels this, so a quick tap never enters
                // drag mode.
                postDelayed(longPressRunnable, 500);
                dragging = false;
                // keep the parent from intercepting touch events
                getParent().requestDisallowInterceptTouchEvent(true);
                lastX = currentX;
                lastY = currentY;
                break;
            case MotionEvent.ACTION_UP:
                removeCallbacks(longPressRunnable);
                // Reset so that the next gesture needs a fresh long press.
                longPressed = false;
                if (dragging) {
                    dragging = false;
                    setPressed(false);
                    // snap to the nearer side
                    if (currentX > halfWidth) {
                        // floating button move to right side
                        animate().setInterpolator(new DecelerateInterpolator())
                                .setDuration(200)
                                .xBy(parentWidth - getWidth() - getX())
                                .alpha(0.5f)
                                .start();
                    } else {
                        // left side
                        animate().setInterpolator(new DecelerateInterpolator())
                                .setDuration(200)
                                .x(0)
                                .alpha(0.5f)
                                .start();
                    }

                    // update layout params
                    dragLayoutParams.setMargins(getLeft(), getTop(), 0, 0);
                    setLayoutParams(dragLayoutParams);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Deltas use raw screen coordinates, so the button moving under the finger does
                // not distort them.
                int deltaX = currentX - lastX;
                int deltaY = currentY - lastY;
                lastX = currentX;
                lastY = currentY;
                // The threshold applies to each single move event, not to the total distance since
                // DOWN.
                if (Math.abs(deltaX) > 10 || Math.abs(deltaY) > 10) {
                    removeCallbacks(longPressRunnable);
                }
                // Moves before the long press still update lastX and lastY, so the drag starts
                // from the finger's current spot without a jump.
                if (longPressed) {
                    dragging = true;
                    float x = getX() + deltaX;
                    float y = getY() + deltaY;
                    // boundary limit
                    if (x < 0) {
                        // left
                        x = 0;
                    } else if (x > parentWidth - getWidth()) {
                        // right
                        x = parentWidth - getWidth();
                    }
                    // top
                    if (y < topBound) {
                        // The check tests the new y, so a move above topBound puts the button at
                        // topBound.
                        y = topBound;
                    } else if ((y + getHeight()) > parentHeight) {
                        // bottom
                        y = parentHeight - getHeight();
                    }

                    setX(x);
                    setY(y);
                }
                break;
        }
        // Always delegates, so the button's own press and click handling still sees every event.
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Read on every layout pass, so the bounds follow parent resizes.
        parentHeight = ((View) getParent()).getHeight();
        parentWidth = ((View) getParent()).getWidth();
        halfWidth = ((View) getParent()).getWidth() / 2;
    }
}
