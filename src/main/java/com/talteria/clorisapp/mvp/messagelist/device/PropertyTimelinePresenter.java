/*
 * Fetches pages of property history for the device of the Item given at construction, for
 * PropertyTimelineActivity to show.
 */
package com.talteria.clorisapp.mvp.messagelist.device;

import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.data.bean.response.PropertyHistoryResponse;
import com.talteria.clorisapp.remote.device.DeviceRepository;
import com.talteria.clorisapp.mvp.messagelist.MessageListContract;
import com.talteria.clorisapp.mvp.messagelist.TimelinePresenter;

import java.util.List;

import rx.Observable;

public class PropertyTimelinePresenter extends TimelinePresenter<PropertyHistoryResponse> {
    private Item item;

    public PropertyTimelinePresenter(Item item, MessageListContract.ListView<PropertyHistoryResponse> view) {
        super(view);
        this.item = item;
    }

    @Override
    protected Observable<List<PropertyHistoryResponse>> fetchTimeline
            (int count, String startId, long startTime) {
        // A repository is created through the factory on every call, and the arguments go as
        // device id, count, startId, then startTime.
        return DeviceRepository.DeviceRepositoryFactory.create().fetchPropertyHistory(item.getDeviceId(), count, startId, startTime);
    }
}
