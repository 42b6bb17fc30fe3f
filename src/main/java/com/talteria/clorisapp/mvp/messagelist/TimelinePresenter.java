/*
 * Loads one page of a timeline and turns the result into calls on the attached list view. A
 * subclass supplies the request through fetchTimeline, and loadTimeline binds it to the view's
 * lifecycle. The outcome then goes either to handleResult or to the failure branch. A startTime of
 * 0 marks the first page throughout, and the view is attached once, in the constructor.
 */
package com.talteria.clorisapp.mvp.messagelist;

import android.util.Log;

import com.talteria.clorisapp.base.BasePresenter;
import com.talteria.clorisapp.net.callback.CallbackSubscriber;
import com.talteria.clorisapp.net.callback.ResultCallback;

import java.util.List;

import rx.Observable;

public abstract class TimelinePresenter<T> extends BasePresenter<MessageListContract.ListView<T>> implements MessageListContract.ListPresenter<T> {

    public TimelinePresenter(MessageListContract.ListView<T> view) {
        attachView(view);
    }

    public void loadTimeline(final int count, final String startId, final long startTime) {
        Log.d("PropertyTimelinePresent","startId: " + startId
                + "  startTime:" + startTime + "   count:  " + count);

        fetchTimeline(count, startId, startTime)
                .compose(getAttachedView().bindToLife())
                .subscribe(new CallbackSubscriber<>(new ResultCallback<List<T>>() {
                    @Override
                    public void onSuccess(List<T> ts) {
                        handleResult(ts, count, startTime);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // Only a failed first page shows the error state; a failed later page just
                        // ends loading more, so the items already shown stay.
                        if (startTime == 0) {
                            getAttachedView().showError();
                        } else {
                            getAttachedView().showLoadMoreEnd(true);
                        }
                    }
                }));
    }

    /**
     * 处理结果
     */
    private void handleResult(List<T> list, int count, long startTime) {
        getAttachedView().showItems(list);

        // With count 20: a first page of 0 items shows the empty state, and a first page of 7
        // items ends loading with true. A later page of 7 ends with false, and 20 or more items
        // completes the load.
        if (list.size() == 0 && startTime == 0) {
            // 第一次加载的数据为空时显示空态
            getAttachedView().showEmpty();
            getAttachedView().showLoadMoreEnd(true);
        } else if (list.size() < count && startTime == 0) {
            getAttachedView().showLoadMoreEnd(true);
        } else if (list.size() < count) {
            // 返回数据少于请求数量，显示没有更多
            getAttachedView().showLoadMoreEnd(false);
        } else {
            // 表示继续有数据，本次加载完成
            getAttachedView().showLoadComplete();
        }
    }

    protected abstract Observable<List<T>> fetchTimeline(final int count, final String startId, final long startTime);
}
