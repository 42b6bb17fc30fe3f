/*
 * Keeps the from and to positions of a scene drag-sort; clear resets both to 0. correct moves the
 * from position next to the target when the two are more than one apart. isLast is true when the
 * target equals the size of the AccountManager getZones2 list, one past its last index.
 */
package com.talteria.clorisapp.data.model;

import com.talteria.clorisapp.manager.AccountManager;

/*
 * 拖动排序时的全局存储
 */
public class SceneSortPositionStorage {

    private int fromPosition;
    private int toPosition;

    public void save(int fromPosition, int toPosition) {
        this.fromPosition = fromPosition;
        this.toPosition = toPosition;
    }

    public void clear() {
        this.fromPosition = 0;
        this.toPosition = 0;
    }

    /*
     * 源位置与目标位置相差超过1时，将源位置修正为目标位置的相邻位置
     */
    public void correct() {
        // From 2 to 5 becomes from 4, and from 8 to 5 becomes from 6.
        if (this.toPosition - 1 > this.fromPosition) {
            save(this.toPosition - 1, this.toPosition);
        }
        if (this.toPosition + 1 < this.fromPosition) {
            save(this.toPosition + 1, this.toPosition);

        }

    }

    public boolean isLast() {
        return this.toPosition == AccountManager.getInstance().getZones2().size();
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
