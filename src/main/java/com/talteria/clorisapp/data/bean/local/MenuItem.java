/*
 * An immutable menu entry: the constructor fixes the name, icon resource and tag, and there are no
 * setters.
 */
package com.talteria.clorisapp.data.bean.local;

/**
 * 侧边栏菜单项：文字、图标和标记（1005…1012）
 */
public class MenuItem {

    private String name;
    private int res;
    private int tag;

    public MenuItem(String name, int res, int tag) {
        this.name = name;
        this.res = res;
        this.tag = tag;
    }

    public String getName() {
        return name;
    }

    public int getRes() {
        return res;
    }

    public int getTag() {
        return tag;
    }
}
