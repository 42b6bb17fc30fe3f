/*
 * Shows property history entries as a vertical timeline. Each row gets a line-segment icon chosen
 * from its position and the list size, plus the entry's description and its time formatted as
 * year/month/day hour:minute:second. getLastWhenMs and getLastId read the time and id of the last
 * entry in the list, returning 0 and null when it is empty.
 */
package com.talteria.clorisapp.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talteria.clorisapp.data.bean.response.PropertyHistoryResponse;
import com.talteria.clorisapp.util.TimeFormatter;
import com.zhhjia.android.R;

public class SensorTimelineAdapter extends BaseQuickAdapter<PropertyHistoryResponse, BaseViewHolder> {

    private final TimeFormatter dateFormatter = new TimeFormatter();

    @Override
    protected void convert(BaseViewHolder helper, PropertyHistoryResponse item) {
        bindEntry(helper, item);
    }

    public SensorTimelineAdapter() {
        super(R.layout.recycler_item_sensor_timeline);
    }

    protected void bindEntry(BaseViewHolder helper, PropertyHistoryResponse item) {
        // A single entry gets the complex icon. With more entries, position 0 gets the top part,
        // the last position gets the bottom part, and every row between gets the complex icon;
        // with 3 entries, positions 0, 1 and 2 get top, complex and bottom. Because the choice
        // depends on the current size, adding entries changes which icon earlier rows need, and a
        // row only updates when it is rebound.
        if (getData().size() == 1) {
            helper.setImageResource(R.id.iv_sensor_timeline, R.mipmap.ic_sensor_timeline_complex);
        } else if (helper.getAdapterPosition() == 0) {
            helper.setImageResource(R.id.iv_sensor_timeline, R.mipmap.ic_sensor_timeline_top_part);
        } else if (helper.getAdapterPosition() == getData().size() - 1) {
            helper.setImageResource(R.id.iv_sensor_timeline, R.mipmap.ic_sensor_timeline_bottom_part);
        } else {
            helper.setImageResource(R.id.iv_sensor_timeline, R.mipmap.ic_sensor_timeline_complex);
        }

        helper.setText(R.id.tv_sensor_timeline_content, item.getDesc())
                .setText(R.id.tv_sensor_timeline_date, dateFormatter.formatTimeWith(item.getWhenMs(), true, "yyyy/MM/dd HH:mm:ss"));
    }

    public long getLastWhenMs() {
        // size - 1 is -1 exactly when the list is empty, which is the only case that returns the
        // fallback.
        int position = getData().size() - 1;
        if (position == -1) {
            return 0;
        }
        return getData().get(position).getWhenMs();
    }

    public String getLastId() {
        int position = getData().size() - 1;
        if (position == -1) {
            return null;
        }
        return getData().get(position).get_id();
    }
}
