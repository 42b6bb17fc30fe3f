/*
 * Wraps any payload with a selection flag. selected starts false and changes only through
 * setSelected, never through the constructors.
 */
package com.talteria.clorisapp.data.bean.aux;

/**
 * 可选中的列表条目
 */
public class SelectEntity<T> implements SelectItemEntity {

    private T data;
    private boolean selected;

    public SelectEntity() {
    }

    public SelectEntity(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
