/*
 * Event carrying the custom infrared page's new mode code, fixed at construction.
 */
package com.talteria.clorisapp.data.event;

/**
 * 自定义红外页切换模式：10 普通，11 编辑
 */
public class SwitchModeEvent extends BaseEvent {

    private int mode;

    public SwitchModeEvent(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }
}
