/*
 * ItemTouchHelper whose long-press drag can be switched on from outside through its
 * BaseDragCallback. Items drag in all four directions and never swipe. When a drag finishes and
 * the state returns to idle, the callback turns long-press drag off again and calls onDragEnded,
 * so setLongPressDragEnabled(true) is needed before each drag. Subclasses react through
 * onItemSelected, onItemCleared and onDragEnded, and they still implement onMove.
 */
package com.talteria.clorisapp.util;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class ItemTouchCallbackWrapper extends ItemTouchHelper {
    private BaseDragCallback delegate;

    public ItemTouchCallbackWrapper(ItemTouchHelper.Callback callback) {
        super(callback);
        // Any callback that isn't a BaseDragCallback fails here with a ClassCastException.
        this.delegate = (BaseDragCallback) callback;
    }

    public void setLongPressDragEnabled(boolean value) {
        delegate.setLongPressDragEnabled(value);
    }

    public abstract static class BaseDragCallback extends ItemTouchHelper.Callback {
        private boolean longPressDragEnabled;

        void setLongPressDragEnabled(boolean value) {
            longPressDragEnabled = value;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return longPressDragEnabled;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN
                    | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;

            // Swipe flags of 0 disable swiping, in line with isItemViewSwipeEnabled.
            int swipeFlags = 0;

            return makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);

            // Runs for every state change, including idle, where the view holder may be null.
            onItemSelected(viewHolder, actionState);

            switch (actionState) {
                case ItemTouchHelper.ACTION_STATE_IDLE:
                    setLongPressDragEnabled(false);
                    onDragEnded();
                    break;
            }
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            onItemCleared(recyclerView, viewHolder);
        }

        protected void onItemSelected(RecyclerView.ViewHolder viewHolder, int actionState) {
        }

        protected void onItemCleared(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        }

        protected void onDragEnded() {
        }
    }
}
