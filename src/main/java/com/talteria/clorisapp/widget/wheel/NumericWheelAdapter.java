/*
 * Supplies the integers from min to max inclusive as zero-padded text; for example, min 0 and max
 * 59 give 60 items, "00" to "59".
 */
package com.talteria.clorisapp.widget.wheel;

import java.util.Locale;

/**
 * min 到 max（含）的两位数字
 */
public class NumericWheelAdapter implements WheelAdapter {

    private final int min;
    private final int max;

    public NumericWheelAdapter(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public int getItemsCount() {
        return max - min + 1;
    }

    @Override
    public String getItem(int index) {
        // Pads only to two characters, so 100 or more keeps all its digits.
        return String.format(Locale.US, "%02d", min + index);
    }
}
