/*
 * Extends ItemView only to tie transparency to selection: every setSelected call also sets alpha
 * to 1 when selected and 0.4 otherwise.
 */
package com.talteria.clorisapp.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

/**
 * 首页编辑栏的图标+文字按钮，选中表示可用，未选中时变淡
 */
public class CombinationButton extends ItemView {

    public CombinationButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CombinationButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        setAlpha(selected ? 1f : 0.4f);
    }
}
