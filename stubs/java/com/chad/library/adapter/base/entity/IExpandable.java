/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base.entity.IExpandable),
 * with only the members this app calls, written from the callers.
 */
package com.chad.library.adapter.base.entity;

import java.util.List;

/**
 * 可展开的列表项，由 BaseQuickAdapter.expand / collapse 展开和收起
 */
public interface IExpandable<T> {

    boolean isExpanded();

    void setExpanded(boolean expanded);

    List<T> getSubItems();

    int getLevel();
}
