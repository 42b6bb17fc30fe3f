/*
 * Callback a WheelView invokes with the index of a newly selected item.
 */
package com.talteria.clorisapp.widget.wheel;

/**
 * 选中项改变时回调，按需覆盖
 */
public interface OnWheelItemSelectedListener {

    default void onItemSelected(WheelView wheelView, int index) {
    }
}
