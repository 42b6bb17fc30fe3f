/*
 * Builds a zone-and-place picker as a two-level list. Type 0 rows are zone headers
 * (ExpandZoneItem) showing the localized zone name and an up or down arrow for the expanded state.
 * Type 1 rows are places (SelectMultiEntity wrapping a Column) whose text color marks selection.
 * Headers register their whole group for clicks and places register their text view; expanding and
 * selecting happen outside this adapter. A place with an empty id shows a fixed extra label
 * instead of its name.
 */
package com.talteria.clorisapp.adapter;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.talteria.clorisapp.data.bean.aux.SelectMultiEntity;
import com.talteria.clorisapp.data.bean.local.ExpandZoneItem;
import com.talteria.clorisapp.data.bean.response.Column;
import com.talteria.clorisapp.util.LanguageHelper;
import com.zhhjia.android.R;

import java.util.List;

/**
 * 设置设备位置界面设置区域和位置的适配器
 */

public class SetZoneAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    public SetZoneAdapter(List<MultiItemEntity> data) {
        super(data);
        addItemType(0, R.layout.recycler_item_place_option_major);
        addItemType(1, R.layout.recycler_item_place_option_minor);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        bindZone(helper, item);
    }

    protected void bindZone(BaseViewHolder helper, MultiItemEntity item) {
        switch (helper.getItemViewType()) {
            case 0:
                if (item instanceof ExpandZoneItem) {
                    ExpandZoneItem zoneItem = (ExpandZoneItem) item;
                    helper.setText(R.id.tv_place_option_major, LanguageHelper.localize(zoneItem.getZone().getName()))
                            .setImageResource(R.id.iv_place_option_major, zoneItem.isExpanded() ? R.mipmap.ic_arrow_up_set_zone : R.mipmap.ic_arrow_down_set_zone)
                            .addOnClickListener(R.id.group_place_option_major);
                }
                break;
            case 1:
                if (item instanceof SelectMultiEntity) {
                    SelectMultiEntity selectItem = (SelectMultiEntity) item;
                    // The payload is cast to Column without a type check, so every type 1
                    // SelectMultiEntity must carry a Column. Selected places use colorPrimaryDark
                    // and the rest use the minor text color.
                    helper.setText(R.id.tv_place_option_minor, zoneLabel((Column) selectItem.getData()))
                            .setTextColor(R.id.tv_place_option_minor, ContextCompat.getColor(mContext, selectItem.isSelected() ? R.color.colorPrimaryDark : R.color.color_minor_text))
                            .addOnClickListener(R.id.tv_place_option_minor);
                }
                break;
        }
    }

    private String zoneLabel(Column item) {
        // TextUtils.isEmpty treats both a null id and an empty id as missing. Either way the row
        // shows the label_set_zone_extra string rather than a localized name.
        if (TextUtils.isEmpty(item.getId())) {
            return mContext.getString(R.string.label_set_zone_extra);
        }
        return LanguageHelper.localize(item.getName());
    }
}
