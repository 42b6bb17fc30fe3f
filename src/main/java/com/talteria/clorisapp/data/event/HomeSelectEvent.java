/*
 * Posted with an operation code for the home page's selection state; only the values 0 and 1 are
 * documented.
 */
package com.talteria.clorisapp.data.event;

/**
 * 首页选择状态变化：0 未选中任何条目，1 已全选
 */
public class HomeSelectEvent extends BaseEvent {

    private int operation;

    public HomeSelectEvent(int operation) {
        this.operation = operation;
    }

    public int getOperation() {
        return operation;
    }
}
