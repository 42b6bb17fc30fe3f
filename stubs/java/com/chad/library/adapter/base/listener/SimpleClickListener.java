/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base.listener.SimpleClickListener),
 * the common base of OnItemChildClickListener / OnItemChildLongClickListener, written from their callers.
 */
package com.chad.library.adapter.base.listener;

import android.graphics.Rect;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.Set;

/**
 * 通过 RecyclerView.addOnItemTouchListener 添加：识别点在 addOnClickListener / addOnLongClickListener
 * 登记过的子 View 上的单击和长按，位置为数据下标（去掉头部）
 */
public abstract class SimpleClickListener implements RecyclerView.OnItemTouchListener {

    private RecyclerView recyclerView;

    private GestureDetectorCompat gestureDetector;

    private View pressedView;

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (recyclerView != rv) {
            recyclerView = rv;
            gestureDetector = new GestureDetectorCompat(rv.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    pressedView = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    return false;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return dispatch(e, false);
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    dispatch(e, true);
                }
            });
        }
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    private boolean dispatch(MotionEvent e, boolean longClick) {
        if (pressedView == null || !(recyclerView.getAdapter() instanceof BaseQuickAdapter)) {
            return false;
        }
        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(pressedView);
        if (!(holder instanceof BaseViewHolder)) {
            return false;
        }
        BaseQuickAdapter adapter = (BaseQuickAdapter) recyclerView.getAdapter();
        BaseViewHolder viewHolder = (BaseViewHolder) holder;
        Set<Integer> ids = longClick ? viewHolder.getItemChildLongClickViewIds() : viewHolder.getChildClickViewIds();
        int position = viewHolder.getLayoutPosition() - adapter.getHeaderLayoutCount();
        for (int id : ids) {
            View childView = pressedView.findViewById(id);
            if (childView != null && childView.isEnabled() && inRangeOfView(childView, e)) {
                if (longClick) {
                    onItemChildLongClick(adapter, childView, position);
                } else {
                    onItemChildClick(adapter, childView, position);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 事件坐标（RecyclerView 坐标系）是否落在子 View 上
     */
    private boolean inRangeOfView(View view, MotionEvent e) {
        if (!view.isShown()) {
            return false;
        }
        Rect rect = new Rect();
        view.getDrawingRect(rect);
        recyclerView.offsetDescendantRectToMyCoords(view, rect);
        return rect.contains((int) e.getX(), (int) e.getY());
    }

    /**
     * Only taps and long presses on child views registered through addOnClickListener or
     * addOnLongClickListener are dispatched here. The library's SimpleClickListener also reports
     * whole-item clicks and long clicks through its onItemClick and onItemLongClick callbacks.
     */
    public abstract void onItemChildClick(BaseQuickAdapter adapter, View view, int position);

    public abstract void onItemChildLongClick(BaseQuickAdapter adapter, View view, int position);
}
