/*
 * Shows the account's message history as an endlessly scrolling list. initData builds
 * MessageListPresenter, and loadData asks it for a page, using the last loaded message's id and
 * time as the cursor. The results are drawn through the ListView methods that the presenter calls
 * here, and the adapter's load-more listener calls loadData again as the user scrolls.
 */
package com.talteria.clorisapp.mvp.messagelist.user;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talteria.clorisapp.base.BaseListActivity;
import com.talteria.clorisapp.adapter.MessageAdapter;
import com.talteria.clorisapp.data.bean.response.MessageHistoryResponse;
import com.talteria.clorisapp.mvp.messagelist.MessageListContract;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.zhhjia.android.R;

import java.util.List;

public class MessageListActivity extends BaseListActivity
        implements MessageListContract.ListView<MessageHistoryResponse> {

    private MessageListPresenter presenter;

    @Override
    protected BaseQuickAdapter getAdapter() {
        return createAdapter();
    }

    @Override
    public void initData() {
        super.initData();
        presenter = new MessageListPresenter(this);
    }

    protected MessageAdapter createAdapter() {
        return new MessageAdapter();
    }

    @Override
    protected void initRecyclerView() {
        super.initRecyclerView();

        ((MessageAdapter)adapter).setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadData();
            }
        }, recyclerView);
    }

    @Override
    protected void loadData() {
        // A startTime of 0 from getLastWhenMs is what makes the presenter treat the request as the
        // first page, with its empty and error states.
        presenter.loadTimeline(pageSize, ((MessageAdapter)adapter).getLastId(),
                ((MessageAdapter)adapter).getLastWhenMs());
    }

    @Override
    protected int getStatusColor() {
        return R.color.white;
    }

    @Override
    protected String provideTitle() {
        return "消息" ;
    }

    @Override
    protected String getEmptyMsg() {
        return "暂无任何记录";
    }

    @Override
    protected int getEmptyRes() {
        return R.drawable.img_net_empty;
    }

    @Override
    public <T> LifecycleTransformer<T> bindToLife() {
        return bindToLifecycle();
    }

    /**
     * Each page is appended to the adapter's data rather than replacing it, and the whole list is
     * then redrawn.
     */
    @Override
    public void showItems(List<MessageHistoryResponse> data) {
        ((MessageAdapter)adapter).getData().addAll(data);
        ((MessageAdapter)adapter).notifyDataSetChanged();
        hide();
    }

    @Override
    public void showLoadMoreEnd(boolean showEnd) {
        ((MessageAdapter)adapter).loadMoreEnd(showEnd);
    }

    @Override
    public void showLoadComplete() {
        ((MessageAdapter)adapter).loadMoreComplete();
    }
}
