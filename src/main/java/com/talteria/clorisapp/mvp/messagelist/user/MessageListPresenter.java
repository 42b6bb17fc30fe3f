/*
 * Fetches pages of the account's message history for MessageListActivity.
 */
package com.talteria.clorisapp.mvp.messagelist.user;

import com.talteria.clorisapp.data.bean.response.MessageHistoryResponse;
import com.talteria.clorisapp.remote.device.AccountService;
import com.talteria.clorisapp.mvp.messagelist.MessageListContract;
import com.talteria.clorisapp.mvp.messagelist.TimelinePresenter;

import java.util.List;

import rx.Observable;

public class MessageListPresenter extends TimelinePresenter<MessageHistoryResponse> {
    public MessageListPresenter(MessageListContract.ListView<MessageHistoryResponse> view) {
        super(view);
    }

    @Override
    protected Observable<List<MessageHistoryResponse>> fetchTimeline
            (int count, String startId, long startTime) {
        // The service takes startTime before startId, the reverse of fetchTimeline's parameter
        // order, so the two must not be swapped here.
        return AccountService.Factory.create().getMessageHistory(count, startTime, startId);
    }
}
