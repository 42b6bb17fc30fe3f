/*
 * Supplies a WheelView with its item count and each item's text.
 */
package com.talteria.clorisapp.widget.wheel;

/**
 * WheelView 的数据源
 */
public interface WheelAdapter {

    int getItemsCount();

    String getItem(int index);
}
