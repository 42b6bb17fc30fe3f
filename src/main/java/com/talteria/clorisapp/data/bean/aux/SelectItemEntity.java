/*
 * Lets list entities report whether they are currently selected.
 */
package com.talteria.clorisapp.data.bean.aux;

/**
 * 自定义单选多选实体支持接口
 */
public interface SelectItemEntity {
    boolean isSelected();
}
