/*
 * Lists recommended light colours and keeps a single-selection state stored in each ColorItem.
 * selectColor and clearSelection change the flags across the whole data list, then redraw it.
 */
package com.talteria.clorisapp.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talteria.clorisapp.mvp.device.rgb.model.ColorItem;
import com.zhhjia.android.R;

import java.util.List;

/**
 * 显示调色灯推荐颜色列表
 **/

public class LightCircleColorAdapter extends BaseQuickAdapter<ColorItem, BaseViewHolder> {


    public LightCircleColorAdapter(List<ColorItem> data) {
        super(R.layout.recycler_light_recommend_color, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ColorItem item) {
        convertColor(helper, item);
    }

    protected void convertColor(BaseViewHolder helper, ColorItem item) {
        // The item's id is used directly as the drawable resource, and the background ring is
        // shown only for the selected item.
        helper.setText(R.id.tv_light_recommend_color, item.getName())
                .setImageResource(R.id.iv_light_recommend_color, item.getId())
                .setGone(R.id.iv_light_recommend_color_bg, item.isSelected())
                .addOnClickListener(R.id.group_light_recommend_color);
    }

    /**
     * 更新所有颜色item为未选中，并指定显示某一个为选中状态
     *
     * @param position 待显示为选中状态的颜色位置
     */
    public ColorItem selectColor(int position) {
        // All flags are cleared first, so at most one item stays selected.
        for (ColorItem item : getData()) {
            item.setSelected(false);
        }
        ColorItem selectItem = getItem(position);
        // For an out-of-range position, getItem returns null and this returns before
        // notifyDataSetChanged, so the cleared flags are drawn only on the next redraw.
        if (selectItem == null) {
            return null;
        }
        selectItem.setSelected(true);
        notifyDataSetChanged();
        return selectItem;
    }

    /**
     * 设置所有颜色item为未选中
     */
    public void clearSelection() {
        for (ColorItem item : getData()) {
            item.setSelected(false);
        }
        notifyDataSetChanged();
    }
}
