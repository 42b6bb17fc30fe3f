/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base.entity.MultiItemEntity),
 * with only the members this app calls, written from the callers.
 */
package com.chad.library.adapter.base.entity;

/**
 * 多布局列表项：getItemType() 决定用哪个布局（见 BaseMultiItemQuickAdapter.addItemType）
 */
public interface MultiItemEntity {

    int getItemType();
}
