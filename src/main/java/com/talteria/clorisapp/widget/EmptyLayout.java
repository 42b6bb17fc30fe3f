/*
 * Builds its children in code and switches them by one int status: a centred ProgressBar for
 * loading, and an icon, text and button group for error and empty. The icon, text and button
 * settings of the two info states are stored separately, and each setter re-applies the current
 * status through refresh, so changes show at once. Taps on the button and on the layout itself
 * both reach onClick, which calls the listener according to the status.
 */
package com.talteria.clorisapp.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talteria.clorisapp.util.common.DensityUtils;

/**
 * 覆盖在内容上的加载中 / 出错 / 空数据布局。状态：1 加载中，2 出错，3 空数据，1001 隐藏
 */
public class EmptyLayout extends FrameLayout implements View.OnClickListener {

    private static final int STATUS_LOADING = 1;
    private static final int STATUS_ERROR = 2;
    private static final int STATUS_EMPTY = 3;
    private static final int STATUS_HIDE = 1001;

    private final ProgressBar progressBar;
    private final LinearLayout infoGroup;
    private final ImageView iconView;
    private final TextView textView;
    private final Button button;

    /**
     * Starts as loading, matching the setEmptyStatus call at the end of the constructor. A value
     * other than the four constants leaves the layout visible with both children hidden.
     */
    private int emptyStatus = STATUS_LOADING;
    private int emptyIcon;
    private int netErrorIcon;
    private String emptyText;
    private String netErrorText;
    private String emptyButtonText;
    private String errorButtonText;
    private boolean emptyButtonVisible;
    private boolean errorButtonVisible;
    private OnBaseLayoutClickListener listener;

    public interface OnBaseLayoutClickListener {
        void onClickEmpty();

        void onClickRetry();
    }

    public EmptyLayout(Context context) {
        this(context, null);
    }

    public EmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        infoGroup = new LinearLayout(context);
        infoGroup.setOrientation(LinearLayout.VERTICAL);
        infoGroup.setGravity(Gravity.CENTER_HORIZONTAL);
        iconView = new ImageView(context);
        infoGroup.addView(iconView);
        textView = new TextView(context);
        textView.setTextColor(Color.parseColor("#999999"));
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(0, DensityUtils.dp2px(12), 0, DensityUtils.dp2px(12));
        infoGroup.addView(textView);
        button = new Button(context);
        // The button and the whole layout share this listener, so a tap on either one triggers the
        // same callback.
        button.setOnClickListener(this);
        infoGroup.addView(button);
        addView(infoGroup, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // 盖住下面的内容；布局里给了背景时用布局的
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
        // Being clickable, the overlay also takes taps that would otherwise reach the content
        // beneath it.
        setOnClickListener(this);
        setEmptyStatus(STATUS_LOADING);
    }

    public void setOnBaseLayoutClickListener(OnBaseLayoutClickListener listener) {
        this.listener = listener;
    }

    public int getEmptyStatus() {
        return emptyStatus;
    }

    public void setEmptyStatus(int status) {
        emptyStatus = status;
        // HIDE makes the whole overlay GONE; every other status shows it.
        setVisibility(status == STATUS_HIDE ? GONE : VISIBLE);
        progressBar.setVisibility(status == STATUS_LOADING ? VISIBLE : GONE);
        infoGroup.setVisibility(status == STATUS_ERROR || status == STATUS_EMPTY ? VISIBLE : GONE);
        // Only the error and empty states rebind the info group, so values set while loading or
        // hidden are applied when one of those states is entered.
        if (status == STATUS_ERROR) {
            bindInfo(netErrorIcon, netErrorText, errorButtonText, errorButtonVisible);
        } else if (status == STATUS_EMPTY) {
            bindInfo(emptyIcon, emptyText, emptyButtonText, emptyButtonVisible);
        }
    }

    private void bindInfo(int icon, String text, String buttonText, boolean buttonVisible) {
        // 0 means no icon was set, so the previous image is cleared instead of being looked up as
        // a resource.
        if (icon != 0) {
            iconView.setImageResource(icon);
        } else {
            iconView.setImageDrawable(null);
        }
        textView.setText(text);
        button.setText(buttonText);
        // The button shows only when it is both requested and labelled; e.g. setEmptyButton(null,
        // true) still hides it.
        button.setVisibility(buttonVisible && !TextUtils.isEmpty(buttonText) ? VISIBLE : GONE);
    }

    public void hide() {
        setEmptyStatus(STATUS_HIDE);
    }

    public void setEmptyIcon(int resId) {
        emptyIcon = resId;
        refresh();
    }

    public void setEmptyText(String text) {
        emptyText = text;
        refresh();
    }

    public void setNetErrorIcon(int resId) {
        netErrorIcon = resId;
        refresh();
    }

    public void setNeterrorText(String text) {
        netErrorText = text;
        refresh();
    }

    public void setEmptyButton(String text, boolean visible) {
        emptyButtonText = text;
        emptyButtonVisible = visible;
        refresh();
    }

    public void setErrorButton(String text, boolean visible) {
        errorButtonText = text;
        errorButtonVisible = visible;
        refresh();
    }

    private void refresh() {
        // Re-applying the same status rebinds the stored values into the visible views.
        setEmptyStatus(emptyStatus);
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        // Taps while loading or hidden call nothing.
        if (emptyStatus == STATUS_EMPTY) {
            listener.onClickEmpty();
        } else if (emptyStatus == STATUS_ERROR) {
            listener.onClickRetry();
        }
    }
}
