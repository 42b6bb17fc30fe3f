/*
 * Renders message history rows with a type icon, name, content and formatted time. It also exposes
 * the timestamp and id of the last loaded message, which the caller can use to describe where the
 * loaded list ends.
 */
package com.talteria.clorisapp.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talteria.clorisapp.data.bean.response.MessageHistoryResponse;
import com.talteria.clorisapp.util.ImageResolver;
import com.talteria.clorisapp.util.TimeFormatter;
import com.zhhjia.android.R;

/**
 * 消息列表
 **/

public class MessageAdapter extends BaseQuickAdapter<MessageHistoryResponse, BaseViewHolder> {

    /**
     * One formatter is created per adapter and shared by every row.
     */
    private final TimeFormatter dateFormatter;

    public MessageAdapter() {
        super(R.layout.recycler_item_message_list);
        dateFormatter = new TimeFormatter();
    }

    @Override
    protected void convert(BaseViewHolder helper, MessageHistoryResponse item) {
        convertMessage(helper, item);
    }

    protected void convertMessage(BaseViewHolder helper, MessageHistoryResponse item) {
        helper.setImageResource(R.id.iv_message_type, ImageResolver.getInstance().getImageResLoggedOrLogo(item.getMessageType()))
                .setText(R.id.tv_message_type, item.getMessageName())
                .setText(R.id.tv_message_content, item.getContent())
                .setText(R.id.tv_message_date, dateFormatter.formatTime(item.getWhenMs()));
    }

    /**
     * Returns the timestamp of the last message in the list; with 3 messages it reads index 2, and
     * an empty list gives 0.
     */
    public long getLastWhenMs() {
        int size = getData().size();
        int lastPosition = size - 1;
        if (lastPosition == -1) {
            return 0;
        } else {
            MessageHistoryResponse responseModel = getData().get(lastPosition);
            return responseModel.getWhenMs();
        }
    }

    /**
     * Returns the id of the same last message, or null when the list is empty.
     */
    public String getLastId() {
        int size = getData().size();
        int lastPosition = size - 1;
        if (lastPosition == -1) {
            return null;
        } else {
            MessageHistoryResponse responseModel = getData().get(lastPosition);
            return responseModel.get_id();
        }
    }
}
