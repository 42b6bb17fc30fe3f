/*
 * Shows the paged property history of one Item in a list. initData reads the Item from the bundle
 * under "data" and builds the presenter, which calls back into the ListView methods here. loadData
 * requests the next page, using the adapter's last id and time as the cursor, and the load-more
 * listener repeats it as the user scrolls. provideTitle reads item, so it depends on initData
 * having run first.
 */
package com.talteria.clorisapp.mvp.messagelist.device;

import android.os.Bundle;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talteria.clorisapp.base.BaseListActivity;
import com.talteria.clorisapp.adapter.SensorTimelineAdapter;
import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.data.bean.response.PropertyHistoryResponse;
import com.talteria.clorisapp.mvp.messagelist.MessageListContract;
import com.talteria.clorisapp.util.LanguageHelper;
import com.talteria.clorisapp.util.common.DensityUtils;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.zhhjia.android.R;

import java.util.List;

public class PropertyTimelineActivity extends BaseListActivity
        implements MessageListContract.ListView<PropertyHistoryResponse> {
    private Item item;

    private PropertyTimelinePresenter presenter;

    @Override
    protected BaseQuickAdapter getAdapter() {
        return createAdapter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {
        super.initData();
        // The caller must put the Item under "data" as a Parcelable; a missing entry leaves item
        // null, and provideTitle then fails on item.getName().
        item = getBundleData().getParcelable("data");
        presenter = new PropertyTimelinePresenter(item, this);
    }

    @Override
    protected String provideTitle() {
        return LanguageHelper.localize(item.getName());
    }

    protected SensorTimelineAdapter createAdapter() {
        return new SensorTimelineAdapter();
    }

    @Override
    protected void loadData() {
        // The presenter treats a startTime of 0 as the first page, so first-page handling applies
        // only while getLastWhenMs returns 0.
        presenter.loadTimeline(pageSize, ((SensorTimelineAdapter)adapter).getLastId(),
                ((SensorTimelineAdapter)adapter).getLastWhenMs());
    }

    @Override
    protected void initRecyclerView() {
        super.initRecyclerView();
        // Adds 16dp, converted to pixels, of space above the first row.
        recyclerView.setPadding(0, DensityUtils.dpToPx(16.0F), 0, 0);

        ((SensorTimelineAdapter)adapter).setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadData();
            }
        }, recyclerView);
    }

    @Override
    protected int getStatusColor() {
        return R.color.white;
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
     * Appends each page to the adapter's existing data instead of replacing it, then redraws the
     * whole list.
     */
    @Override
    public void showItems(List<PropertyHistoryResponse> data) {
        ((SensorTimelineAdapter)adapter).getData().addAll(data);
        ((SensorTimelineAdapter)adapter).notifyDataSetChanged();
        hide();
    }

    @Override
    public void showLoadMoreEnd(boolean showEnd) {
        ((SensorTimelineAdapter)adapter).loadMoreEnd(showEnd);
    }

    @Override
    public void showLoadComplete() {
        ((SensorTimelineAdapter)adapter).loadMoreComplete();
    }
}
