/*
 * Shows the account's zones in a four-span grid. Rows can be tapped to edit a zone, set it as
 * default or add one from a name suggestion, and long-pressed to drag into a new order. All data
 * work goes through ZoneEditPresenter, created in initData, which builds the row list and calls
 * back showZones, appendZones and refreshZones. During a drag, each onMove step asks the presenter
 * to swap the backing list before the adapter animates the move, and onDragEnded sends the final
 * order once. ReloadZoneEvent posts are forwarded to the presenter.
 */
package com.talteria.clorisapp.mvp.zoneedit;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talteria.clorisapp.adapter.ZoneEditAdapter;
import com.talteria.clorisapp.base.BaseListActivity;
import com.talteria.clorisapp.data.bean.aux.MultiEntity;
import com.talteria.clorisapp.data.bean.response.Zone;
import com.talteria.clorisapp.data.event.ReloadZoneEvent;
import com.talteria.clorisapp.mvp.zoneeditdetailed.ZoneEditDetailedActivity;
import com.talteria.clorisapp.util.ItemTouchCallbackWrapper;
import com.talteria.clorisapp.util.common.DensityUtils;
import com.zhhjia.android.R;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 区域编辑页面
 */

public class ZoneEditActivity extends BaseListActivity implements ZoneEditContract.ZoneEditView {

    /**
     * Built in initData and attached in initRecyclerView; the long-click listener switches on
     * long-press dragging and starts each drag by hand.
     */
    private ItemTouchCallbackWrapper itemTouchHelper;

    /**
     * Created in initData; loadData, the listeners and the event handler all call it, so initData
     * has to run before them.
     */
    private ZoneEditPresenter presenter;

    @Override
    protected BaseQuickAdapter getAdapter() {
        return createAdapter();
    }

    @Override
    public void initData() {
        super.initData();
        presenter = new ZoneEditPresenter(this);

        itemTouchHelper = new ItemTouchCallbackWrapper(new ItemTouchCallbackWrapper.BaseDragCallback() {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                // Notify the adapter of the move
                if (source.getItemViewType() == target.getItemViewType()) {
                    // Only rows of the same view type trade places, so a zone row only swaps with
                    // another zone row. Adapter positions count header views, so the header count
                    // is subtracted to index getData(); for example, with one header, adapter
                    // positions 2 and 3 become data indices 1 and 2. The presenter swaps the data
                    // before notifyItemMoved so the animated move matches the list.
                    presenter.moveZone(((ZoneEditAdapter) adapter).getData(),
                            source.getAdapterPosition() - ((ZoneEditAdapter) adapter).getHeaderLayoutCount(),
                            target.getAdapterPosition() - ((ZoneEditAdapter) adapter).getHeaderLayoutCount());
                    ((ZoneEditAdapter) adapter).notifyItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
                }
                return false;
            }

            @Override
            protected void onDragEnded() {
                // Runs once per drag; the presenter reads the steps recorded by moveZone and sends
                // the final position to the server.
                presenter.saveZoneOrder(((ZoneEditAdapter) adapter).getData());
            }
        });
    }

    protected ZoneEditAdapter createAdapter() {
        ZoneEditAdapter adapter = new ZoneEditAdapter(null);
        adapter.setSpanSizeLookup(new BaseQuickAdapter.SpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int position) {
                // The grid has 4 spans. Zone rows (1) and the add entry (2) take 2 spans each,
                // which puts two on a row. Name suggestions (3) take 1 span, which puts four on a
                // row. All other types take gridLayoutManager.getSpanCount(). This lookup reads the adapter field
                // rather than the local adapter.
                if (((ZoneEditAdapter) ZoneEditActivity.this.adapter).getItemViewType(position) == 2
                        || ((ZoneEditAdapter) ZoneEditActivity.this.adapter).getItemViewType(position) == 1) {
                    return 2;
                } else if (((ZoneEditAdapter) ZoneEditActivity.this.adapter).getItemViewType(position) == 3) {
                    return 1;
                } else {
                    return gridLayoutManager.getSpanCount();
                }
            }
        });
        return adapter;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Four spans match the sizes returned by the span lookup in createAdapter.
        return new GridLayoutManager(this, 4);
    }

    @Override
    protected void initRecyclerView() {
        super.initRecyclerView();
        // itemTouchHelper is only assigned in initData, so that method must have run before this
        // one.
        itemTouchHelper.attachToRecyclerView(recyclerView);
        recyclerView.setPadding(DensityUtils.dp2px(16.0F), 0, 0, 0);
    }

    @Override
    protected void loadData() {
        // Rebuilds rows from the account's zones; suggestion rows follow, possibly after a network
        // request.
        presenter.loadZones();
    }

    @Override
    public void initListener() {
        ((ZoneEditAdapter) adapter).setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                // Cases follow the view types built in ZoneEditPresenter.loadZones: 1 for a zone
                // row, 2 for the add entry, 3 for a name suggestion; tip rows (0) are ignored.
                switch (baseQuickAdapter.getItemViewType(position)) {
                    case 1:
                        MultiEntity item = (MultiEntity) ((ZoneEditAdapter) adapter).getItem(position);
                        if (item != null && item.getData() instanceof Zone) {
                            switch (view.getId()) {
                                case R.id.group_zone_edit_option: {
                                    // The detail screen is opened with the tapped zone; in case 2
                                    // it is opened without one.
                                    openActivity(ZoneEditDetailedActivity.class, (Zone) item.getData());
                                    break;
                                }
                                case R.id.iv_zone_edit_option: {
                                    // The presenter returns early if this zone is already the
                                    // default.
                                    presenter.setDefaultZone((Zone) item.getData());
                                    break;
                                }
                            }
                        }
                        break;
                    case 2: {
                        openActivity(ZoneEditDetailedActivity.class);
                        break;
                    }
                    case 3: {
                        item = (MultiEntity) ((ZoneEditAdapter) adapter).getItem(position);
                        if (item != null && item.getData() instanceof String) {
                            String zoneName = (String) item.getData();
                            // The new zone shows up once the presenter's add event comes back
                            // through onEventMainThread and reloads the list.
                            presenter.addZone(zoneName);
                        }
                        break;
                    }
                }
            }
        });

        ((ZoneEditAdapter) adapter).setOnItemChildLongClickListener(new BaseQuickAdapter.OnItemChildLongClickListener() {
            @Override
            public boolean onItemChildLongClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                // Dragging starts directly from the pressed child's view holder.
                itemTouchHelper.setLongPressDragEnabled(true);
                itemTouchHelper.startDrag(recyclerView.getChildViewHolder(view));
                return false;
            }
        });
    }

    @Subscribe
    public void onEventMainThread(ReloadZoneEvent event) {
        // Any event other than a reorder rebuilds the list through loadZones.
        presenter.onReloadZone(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detached after super.onDestroy; requests composed with bindToLife end with the activity
        // lifecycle.
        presenter.detachView();
    }

    @Override
    public <T> com.trello.rxlifecycle.LifecycleTransformer<T> bindToLife() {
        // Every presenter request composes this transformer, so its subscription is tied to the
        // activity lifecycle.
        return bindToLifecycle();
    }

    @Override
    public void showZones(List<MultiEntity> zones) {
        ((ZoneEditAdapter) adapter).setNewData(zones);
        hide();
    }

    @Override
    public void appendZones(List<MultiEntity> zones) {
        ((ZoneEditAdapter) adapter).addData(zones);
    }

    /**
     * Used after a default zone change: the data stays the same and only the rows are rebound.
     */
    @Override
    public void refreshZones() {
        ((ZoneEditAdapter) adapter).notifyDataSetChanged();
    }

    @Override
    protected String provideTitle() {
        return "区域编辑";
    }

    @Override
    protected int getStatusColor() {
        return R.color.white;
    }

    @Override
    protected boolean registEventBus() {
        return true;
    }
}
