/*
 * Renders one row per weekday from a list of Booleans, each flag choosing the label colour for
 * that day. Labels come from a fixed seven-name array indexed by row position, and each label
 * forwards clicks.
 */
package com.talteria.clorisapp.adapter;

import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zhhjia.android.R;

import java.util.List;

public class VsTimeSegmentAdapter extends BaseQuickAdapter<Boolean, BaseViewHolder> {

    /**
     * Index 0 is Monday and 6 Sunday, so the data list must hold at most seven entries or binding
     * throws.
     */
    private final String[] weekdayNames = new String[] {
            "星期一", "星期二", "星期三",
            "星期四", "星期五", "星期六", "星期日"};

    public VsTimeSegmentAdapter(int layoutResId, @Nullable List<Boolean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Boolean item) {
        convertSegment(helper, item);
    }

    protected void convertSegment(BaseViewHolder helper, Boolean item) {
        // A true item uses colorPrimary and false the primary text colour; a null item throws on
        // unboxing.
        helper.setText(R.id.tv_time_segment, weekdayNames[helper.getAdapterPosition()])
                .setTextColor(R.id.tv_time_segment, resolveColor(item
                        ? R.color.colorPrimary : R.color.material_primary_text_color))
                .addOnClickListener(R.id.tv_time_segment);
    }

    private int resolveColor(int colorResId) {
        return ContextCompat.getColor(mContext, colorResId);
    }

}
