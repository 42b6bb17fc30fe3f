/*
 * Shows a grid of background images, each a ZoneBgEntity holding a key, a drawable id and a
 * selected flag, with a selector overlay on selected items. selectPosition clears every other item
 * before marking one, selectByKey marks an item by key, and getSelectedItem returns the first
 * marked item in list order. Each selection change rebinds the whole list.
 */
package com.talteria.clorisapp.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talteria.clorisapp.data.bean.aux.SelectItemEntity;
import com.zhhjia.android.R;

import java.util.List;

public class ZoneEditDetailAdapter extends BaseQuickAdapter<ZoneEditDetailAdapter.ZoneBgEntity, BaseViewHolder> {

    @Override
    protected void convert(BaseViewHolder helper, ZoneBgEntity item) {
        convertBg(helper, item);
    }

    public ZoneEditDetailAdapter(@Nullable List<ZoneBgEntity> data) {
        super(R.layout.recycler_item_zone_bg, data);
    }

    protected void convertBg(BaseViewHolder helper, ZoneBgEntity item) {
        // The selector view is visible only while the item is selected, and GONE otherwise.
        helper.setImageResource(R.id.iv_zone_bg, item.getImageRes())
                .setGone(R.id.view_zong_bg_selector, item.isSelected())
                .addOnClickListener(R.id.group_zone_bg);
    }

    /**
     * With no matching key the index stays 0 and the first item is marked; for example, key "b" in
     * items a, b, c marks position 1.
     */
    public void selectByKey(String key) {
        int index = 0;
        for (int i = 0; i < getData().size(); i++) {
            if (TextUtils.equals(key, getItem(i).getKey())) {
                index = i;
                break;
            }
        }
        getItem(index).setSelected(true);
        notifyDataSetChanged();
    }

    public void selectPosition(int position) {
        ZoneBgEntity item = getItem(position);
        // getItem gives null for a position outside the data, so such a position is ignored.
        if (item == null) {
            return;
        }
        if (item.isSelected()) {
            // Tapping the item already selected skips both the clear and the rebind.
            return;
        }

        // Clearing before marking leaves exactly one item selected after this call.
        clearSelection();

        item.setSelected(true);
        notifyDataSetChanged();
    }

    public ZoneBgEntity getSelectedItem() {
        for (ZoneBgEntity bg : getData()) {
            if (bg.isSelected()) {
                return bg;
            }
        }
        // Null when no item is selected.
        return null;
    }

    private void clearSelection() {
        for (ZoneBgEntity bg : getData()) {
            bg.setSelected(false);
        }
    }

    public static class ZoneBgEntity implements SelectItemEntity {
        private String key;
        private int imageRes;
        private boolean selected;


        public ZoneBgEntity(String key, int imageRes) {
            this(key, imageRes, false);
        }

        public ZoneBgEntity(String key, int imageRes, boolean isSelected) {
            this.key = key;
            this.imageRes = imageRes;
            this.selected = isSelected;
        }

        public String getKey() {
            return key;
        }

        public int getImageRes() {
            return imageRes;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        @Override
        public boolean isSelected() {
            return this.selected;
        }
    }

}
