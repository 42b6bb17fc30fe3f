/*
 * Makes an edit text with an optional drawable on its right edge that acts as a button. A release
 * within the rightmost 100 px calls the listener given to setOnClickListener and, if enabled,
 * hides the keyboard. XML attributes set the drawable and the keyboard flag, with -1 standing for
 * no drawable.
 */
package com.talteria.clorisapp.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import com.talteria.clorisapp.StyleableAttrs;

public class EditTextWithImg extends AppCompatEditText {

    private Context context;

    /**
     * -1 means no drawable and is the default when the attribute is absent.
     */
    private int drawableResId;

    private Drawable drawable;

    private OnClickListener clickListener;

    /**
     * With the one-argument constructor initAttrs never runs, so this stays false and there is no
     * drawable until setDrawable is called.
     */
    private boolean hideKeyboard;

    public EditTextWithImg(Context context) {
        super(context);
        this.context = context;
    }

    public EditTextWithImg(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initAttrs(attrs);
    }

    public EditTextWithImg(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initAttrs(attrs);
    }

    private void initAttrs(AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, StyleableAttrs.Styleable.EditTextWithImg);
        // Index 0 is the drawable resource id, and index 1 the hide-keyboard flag, which defaults
        // to true.
        drawableResId = array.getResourceId(0, -1);
        hideKeyboard = array.getBoolean(1, true);
        array.recycle();
        setDrawable(drawableResId);
    }

    public void setDrawable(int drawableResId) {
        if (drawableResId == -1) {
            drawable = null;
            // Clears all four compound drawables, not only the right one.
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            drawable = context.getResources().getDrawable(drawableResId);
            setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // The listener is stored but not passed to View, so it fires only from a drawable tap in
        // onTouchEvent, never from ordinary clicks on the text.
        this.clickListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the release is tested, so DOWN and MOVE always reach the superclass.
        if (drawable != null && event.getAction() == MotionEvent.ACTION_UP) {
            int eventX = (int) event.getRawX();
            int eventY = (int) event.getRawY();
            Rect rect = new Rect();
            getGlobalVisibleRect(rect);
            // the rightmost 100px act as the drawable's touch area
            rect.left = rect.right - 100;
            if (rect.contains(eventX, eventY)) {
                if (clickListener != null) {
                    clickListener.onClick(this);
                    if (hideKeyboard) {
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
                        // Making the view focusable, requesting focus and then clearing it leaves
                        // the field unfocused once the keyboard is hidden.
                        this.setFocusable(true);
                        this.requestFocus();
                        this.clearFocus();
                    }
                    // Returning true consumes the release so the superclass does not act on it;
                    // with no listener, the tap falls through to normal editing.
                    return true;
                }
            }
        }
        return super.onTouchEvent(event);
    }
}
