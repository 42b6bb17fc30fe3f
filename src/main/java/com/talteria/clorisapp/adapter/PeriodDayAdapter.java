/*
 * Shows day entries as selectable chips. Each row shows the day's name with white text and the
 * selected background when isSelected is true, and otherwise the major text color with the
 * unselected background. Clicks on the text view go to the adapter's child-click listener.
 * isNoneSelected lets callers check whether any entry is currently selected.
 */
package com.talteria.clorisapp.adapter;

import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talteria.clorisapp.data.model.DateCalculationHelper;
import com.zhhjia.android.R;

import java.util.List;

/**
 * 日期列表的适配器
 */

public class PeriodDayAdapter extends BaseQuickAdapter<DateCalculationHelper.Date, BaseViewHolder> {

    public PeriodDayAdapter(@Nullable List<DateCalculationHelper.Date> data) {
        super(R.layout.recycler_item_period_day, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, DateCalculationHelper.Date item) {
        bindDay(helper, item);
    }

    protected void bindDay(BaseViewHolder helper, DateCalculationHelper.Date item) {
        // Selection state is read only at bind time, so after changing isSelected the caller must
        // notify the adapter before the color and background change on screen.
        helper.setText(R.id.tv_period_day, item.getName())
                .setTextColor(R.id.tv_period_day, item.isSelected() ? ContextCompat.getColor(mContext, R.color.white) : ContextCompat.getColor(mContext, R.color.color_major_text))
                .setBackgroundRes(R.id.tv_period_day, item.isSelected() ? R.drawable.shape_period_day_selected : R.drawable.shape_period_day_unselected)
                .addOnClickListener(R.id.tv_period_day);
    }

    /**
     * Stops at the first selected entry. An empty list returns true, and so does a list in which
     * no entry is selected.
     */
    public boolean isNoneSelected() {
        boolean result = true;
        for (DateCalculationHelper.Date date : mData) {
            if (date.isSelected()) {
                result = false;
                break;
            }
        }
        return result;
    }
}
