/*
 * Wraps a Zone as a top-level expandable row whose sub-items are selectable Column entries, for
 * the adapter library's expandable lists.
 */
package com.talteria.clorisapp.data.bean.local;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.talteria.clorisapp.data.bean.aux.SelectMultiEntity;
import com.talteria.clorisapp.data.bean.response.Column;
import com.talteria.clorisapp.data.bean.response.Zone;

public class ExpandZoneItem extends AbstractExpandableItem<SelectMultiEntity<Column>> implements MultiItemEntity {

    private Zone mZone;

    public ExpandZoneItem(Zone zone) {
        mZone = zone;
    }

    public Zone getZone() {
        return mZone;
    }

    public void setZone(Zone zone) {
        mZone = zone;
    }

    /**
     * Always view type 0 and nesting level 0, so these rows form the outermost group.
     */
    @Override
    public int getItemType() {
        return 0;
    }

    @Override
    public int getLevel() {
        return 0;
    }
}
