/*
 * Tracks one drag-sort session, with -1 meaning unset. The first save after clear fixes
 * sourcePosition. save stores nothing and returns false when the pair equals the last one saved.
 */
package com.talteria.clorisapp.data.model;

/**
 * 拖动排序时的全局存储
 */
public class SortPositionStorage {

    private int sourcePosition = -1;
    private int fromPosition = -1;
    private int toPosition = -1;

    public boolean save(int fromPosition, int toPosition) {
        if (this.sourcePosition == -1) {
            this.sourcePosition = fromPosition;
        }
        if (this.fromPosition == fromPosition && this.toPosition == toPosition) {
            return false;
        }
        this.fromPosition = fromPosition;
        this.toPosition = toPosition;
        return true;
    }

    public void clear() {
        this.sourcePosition = -1;
        this.fromPosition = -1;
        this.toPosition = -1;
    }

    public boolean isChange() {
        // A drag from 3 via (3, 4) and (4, 5) ends at 5, which is a change; going back via (5, 4)
        // and (4, 3) ends at 3, equal to the source, so it is no change.
        return this.toPosition != this.sourcePosition;
    }

    public boolean isUp() {
        return this.fromPosition > this.toPosition;
    }

    public int getFromPosition() {
        return fromPosition;
    }

    public void setFromPosition(int fromPosition) {
        this.fromPosition = fromPosition;
    }

    public int getToPosition() {
        return toPosition;
    }

    public void setToPosition(int toPosition) {
        this.toPosition = toPosition;
    }
}
