/*
 * A picker that takes its entries from a WheelAdapter and reports selections by index rather than
 * by text. setAdapter copies every adapter string into the shared items list and hands that list
 * to PickerView. The selection listener maps the text that PickerView reports back to a position
 * in that same list. The adapter has to be set before selections can map to real indexes.
 */
package com.talteria.clorisapp.widget.wheel;

import android.content.Context;
import android.util.AttributeSet;

import com.talteria.clorisapp.widget.timerpicker.PickerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 以 WheelAdapter 为数据源的滚轮选择器
 */
public class WheelView extends PickerView {

    private final List<String> items = new ArrayList<>();

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Reads items 0 to getItemsCount()-1 and replaces any earlier entries. With an adapter of
     * three strings, items becomes exactly those three, in order.
     */
    public void setAdapter(WheelAdapter adapter) {
        items.clear();
        for (int i = 0; i < adapter.getItemsCount(); i++) {
            items.add(adapter.getItem(i));
        }
        setData(items);
    }

    public void setCurrentItem(int index) {
        setSelected(index);
    }

    public void setOnItemSelectedListener(final OnWheelItemSelectedListener listener) {
        setOnSelectListener(new OnSelectListener() {
            @Override
            public void onSelect(String text) {
                // indexOf gives the first position holding this text, so with duplicate strings
                // the listener always gets the earlier index. Text that is not in items gives -1.
                listener.onItemSelected(WheelView.this, items.indexOf(text));
            }
        });
    }
}
