/*
 * Shows a two-column grid of expandable zone rows, each holding selectable column entries, and
 * turns the user's choice into a call to applyColumn. initAdapter builds the adapter and the
 * single-choice selector. initView and initListener both read the adapter, so initAdapter has to
 * have run first. Tapping a zone row toggles its expansion, and tapping a column entry goes
 * through selectColumn to the selector. The confirm button passes on the selected column's data;
 * with nothing selected it opens a popup whose top button calls applyColumn(null) when canCopyAll
 * allows it, and otherwise it shows a warning toast.
 */
package com.talteria.clorisapp.mvp.setzone;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.IExpandable;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.talteria.clorisapp.adapter.SetZoneAdapter;
import com.talteria.clorisapp.base.BaseActivity;
import com.talteria.clorisapp.data.bean.aux.SelectMultiEntity;
import com.talteria.clorisapp.data.bean.local.ExpandZoneItem;
import com.talteria.clorisapp.data.bean.response.Column;
import com.talteria.clorisapp.util.TitleBarBinder;
import com.talteria.clorisapp.widget.CustomAppBarLayout;
import com.talteria.clorisapp.widget.dialog.pop.ConfirmBottomListener;
import com.talteria.clorisapp.widget.dialog.pop.ConfirmBottomPopup;
import com.zhhjia.android.R;

public abstract class PlaceOptionActivity extends BaseActivity {

    protected SetZoneAdapter adapter;
    protected SingleSelector selector;

    private ConfirmBottomPopup confirmDialog;
    private RecyclerView recyclerView;
    private Button confirmButton;

    /**
     * Passed to TitleBarBinder.setupTitleBar together with a back handler that finishes the
     * activity.
     */
    protected abstract String getZoneId();

    /**
     * Receives the data of the selected column entry, or null when the popup's top button is
     * pressed with nothing selected.
     */
    protected abstract void applyColumn(Column column);

    /**
     * Decides what the confirm button does with nothing selected: true opens the popup, false
     * shows the no-column toast.
     */
    protected abstract boolean canCopyAll();

    @Override
    protected void initAdapter() {
        adapter = new SetZoneAdapter(null);
        // View type 0 marks zone rows, which span the whole grid (2 spans, set in initView), while
        // column entries take one span each, so two columns sit side by side under their zone; the
        // header count is added to the position before the view type is asked.
        adapter.setSpanSizeLookup(new BaseQuickAdapter.SpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int position) {
                // zone rows take the full width, columns share it
                return adapter.getItemViewType(position + adapter.getHeaderLayoutCount())
                        == 0 ? gridLayoutManager.getSpanCount() : 1;
            }
        });

        // Built after the adapter, since the selector keeps a reference to it.
        selector = new SingleSelector(adapter);
    }

    @Override
    protected void initView() {
        CustomAppBarLayout toolbar = (CustomAppBarLayout) findViewById(R.id.custom_appbar);
        TitleBarBinder.setupTitleBar(toolbar, getZoneId(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.rv_place_option);
        confirmButton = (Button) findViewById(R.id.btn_place_option_confirm);

        // Arguments are the popup's title, message and two button labels; its listener is attached
        // in initListener.
        confirmDialog = new ConfirmBottomPopup(this,
                "全部复制？",
                "您未指定目标区域和栏目，要把活动帐户下的区域和栏目一起复制过来吗？",
                "确定", "取消");

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(adapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    @Override
    protected int provideContentView() {
        return R.layout.activity_place_option;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getStatusColor() {
        return R.color.white;
    }

    @Override
    protected void initListener() {
        confirmButton.setOnClickListener(this);

        confirmDialog.setListener(new ConfirmBottomListener() {
            @Override
            public void onTopClick(View view) {
                // Null tells the subclass that no target column was chosen.
                applyColumn(null);
            }

            @Override
            public void onBottomClick(View view) {

            }
        });

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                MultiItemEntity entity = adapter.getItem(position);
                switch (view.getId()) {
                    case R.id.group_place_option_major:
                        // The cast assumes any row carrying this view id implements IExpandable;
                        // the row collapses if it is open and expands if it is closed.
                        IExpandable expandEntity = (IExpandable) entity;
                        if (expandEntity.isExpanded()) {
                            adapter.collapse(position);
                        } else {
                            adapter.expand(position);
                        }
                        break;

                    case R.id.tv_place_option_minor:
                        // Ignores clicks on rows that are not selectable column entries.
                        if (entity == null || !(entity instanceof SelectMultiEntity)) {
                            return;
                        }

                        selectColumn((SelectMultiEntity) entity);
                        // The whole list is refreshed because a new selection can clear the mark
                        // on a different, earlier selected row.
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        });
    }

    /**
     * Protected so that subclasses can change how a tap on a column entry is handled.
     */
    protected void selectColumn(SelectMultiEntity entity) {
        selector.select(entity);
    }

    /**
     * Walks the flat adapter data and expands the first zone row (type 0, ExpandZoneItem) whose
     * zone id equals zoneId. The loop stops right after expanding, because expanding inserts child
     * rows after index i and shifts the later indices; with no match it does nothing.
     */
    protected void expandZone(final String zoneId) {
        for (int i=0; i<adapter.getData().size(); i++) {
            MultiItemEntity entity = adapter.getItem(i);
            if (entity == null || entity.getItemType() != 0
                    || !(entity instanceof ExpandZoneItem)) {
                continue;
            }

            String currentZoneId = ((ExpandZoneItem) entity).getZone().getId();
            if (TextUtils.equals(zoneId, currentZoneId)) {
                adapter.expand(i);
                break;
            }
        }
    }

    @Override
    protected void onWidgetClick(View view) {
        if (view.getId() == R.id.btn_place_option_confirm) {
            // Example: column B selected gives applyColumn(B); nothing selected and canCopyAll
            // true opens the popup anchored on the button; nothing selected and canCopyAll false
            // shows the toast.
            if (selector.hasSelected())
                applyColumn(((Column) selector.getSelected().getData()));
            else if (canCopyAll())
                confirmDialog.toggle(view);
            else
                showShortToast(getString(R.string.toast_warning_no_column));
        }
    }

    /**
     * Keeps at most one selected entry and sets the selected flag on entries as they change.
     */
    private class SingleSelector {

        private BaseQuickAdapter adapter;
        private SelectMultiEntity selected;

        public SingleSelector(BaseQuickAdapter adapter) {
            this.adapter = adapter;
        }

        public void select(SelectMultiEntity newSelected) {
            if (newSelected == null) {
                return;
            }

            // Entries are compared by their data with equals, so picking the same column again
            // clears the selection. Example: select A gives A marked; select A again gives none;
            // select A then B unmarks A and marks B.
            if (selected == null) {
                newSelected.setSelected(true);
                selected = newSelected;
            } else if (selected.getData().equals(newSelected.getData())){
                newSelected.setSelected(false);
                selected.setSelected(false);
                selected = null;
            } else {
                selected.setSelected(false);
                selected = newSelected;
                selected.setSelected(true);
            }
        }

        public SelectMultiEntity getSelected() {
            return selected;
        }

        public boolean hasSelected() {
            return selected != null;
        }

    }
}
