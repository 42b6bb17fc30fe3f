/*
 * Lets the user pick several zones from a two-column grid and run one batch action on them. Zones
 * come from AccountManager, and each is wrapped in a SelectEntity whose selected flag flips when
 * its tile is tapped. Each bottom-menu press reads the adapter's current selection. Accounts with
 * a sharer get a menu with delete and copy; other accounts get delete, set and share. Delete asks
 * for confirmation, then calls the server and removes the zones locally; set and copy open
 * SetZoneActivity with the selection; share fetches shareable items and opens ShareItemActivity.
 */
package com.talteria.clorisapp.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talteria.clorisapp.adapter.BatchSmallWindowAdapter;
import com.talteria.clorisapp.base.BaseActivity;
import com.talteria.clorisapp.data.bean.aux.SelectEntity;
import com.talteria.clorisapp.data.bean.response.BaseResponse;
import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.data.bean.response.Zone;
import com.talteria.clorisapp.data.event.ReloadZoneEvent;
import com.talteria.clorisapp.manager.AccountManager;
import com.talteria.clorisapp.mvp.setzone.view.SetZoneActivity;
import com.talteria.clorisapp.net.callback.CallbackSubscriber;
import com.talteria.clorisapp.net.callback.ResultCallback;
import com.talteria.clorisapp.remote.device.ZoneService;
import com.talteria.clorisapp.widget.dialog.pop.ConfirmBottomListener;
import com.talteria.clorisapp.widget.dialog.pop.ConfirmBottomPopup;
import com.zhhjia.android.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BatchZonesActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private BatchSmallWindowAdapter adapter;

    private ImageView backView;
    private FrameLayout bottomMenu;
    private LinearLayout setGroup;
    private LinearLayout shareGroup;
    private LinearLayout deleteGroup;
    private FrameLayout shareBottomMenu;
    private LinearLayout shareDeleteGroup;
    private LinearLayout shareCopyGroup;

    private ConfirmBottomPopup confirmPopup;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each zone gets a wrapper so its tile can hold a selected flag. This needs the adapter to
        // exist already, and only initAdapter creates it, not this method.
        List<SelectEntity<Zone>> zones = new ArrayList<>();
        for (Zone zone : AccountManager.getInstance().getZones2()) {
            SelectEntity<Zone> selectEntity = new SelectEntity<>();
            selectEntity.setData(zone);
            zones.add(selectEntity);
        }

        adapter.setNewData(zones);
    }

    @Override
    protected int provideContentView() {
        return R.layout.activity_batch_small_window;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initAdapter() {
        adapter = new BatchSmallWindowAdapter(null);
    }

    @Override
    protected void initView() {
        recyclerView = findViewById(R.id.rv_batch_small_window);
        backView = findViewById(R.id.iv_batch_zones_back);

        bottomMenu = findViewById(R.id.group_batch_zone_bottom_menu);
        deleteGroup = findViewById(R.id.group_batch_zones_delete);
        setGroup = findViewById(R.id.group_batch_zones_set);
        shareGroup = findViewById(R.id.group_batch_zones_share);
        shareBottomMenu = findViewById(R.id.group_batch_share_zone_bottom_menu);
        shareDeleteGroup = findViewById(R.id.group_batch_zones_share_delete);
        shareCopyGroup = findViewById(R.id.group_batch_zones_share_copy);

        // One popup serves both delete buttons; its listener is attached in initListener.
        confirmPopup = new ConfirmBottomPopup(this, "删除所选区域？", "");

        // Change animations are turned off below, so notifyItemChanged after a selection toggle
        // redraws the tile in place instead of playing the default change animation.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(adapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // Exactly one of the two bottom menus is visible. With a sharer, the share menu (delete,
        // copy) replaces the normal menu (delete, set, share).
        if(AccountManager.getInstance().hasSharer()) {
            bottomMenu.setVisibility(View.GONE);
            shareBottomMenu.setVisibility(View.VISIBLE);
        } else {
            bottomMenu.setVisibility(View.VISIBLE);
            shareBottomMenu.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initListener() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // All five menu groups use this activity as their listener and reach onWidgetClick. The
        // back view has its own listener above.
        deleteGroup.setOnClickListener(this);
        setGroup.setOnClickListener(this);
        shareGroup.setOnClickListener(this);

        shareDeleteGroup.setOnClickListener(this);
        shareCopyGroup.setOnClickListener(this);

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The tapped entry's flag is flipped in place, and the item is redrawn so the tile
                // shows the new state. A null item changes nothing, but notifyItemChanged still
                // runs.
                SelectEntity<Zone> item = (SelectEntity<Zone>) BatchZonesActivity.this.adapter.getItem(position);

                if(item != null) {
                    item.setSelected(!item.isSelected());
                }

                BatchZonesActivity.this.adapter.notifyItemChanged(position);
            }
        });

        // Deletion starts only from the popup's top button; the bottom button does nothing.
        confirmPopup.setListener(new ConfirmBottomListener() {
            @Override
            public void onTopClick(View v) {
                deleteZones();
            }

            @Override
            public void onBottomClick(View v) {

            }
        });
    }

    @Override
    protected void onWidgetClick(View v) {
        if (v.getId() == R.id.iv_batch_zones_back) {
            finish();
        } else {
            // Bundle.putParcelableArrayList only accepts an ArrayList, so the selection is cast to
            // that type before it goes into the bundle.
            Bundle bundle = new Bundle();

            // 传递给页面
            ArrayList<Zone> zones = (ArrayList)adapter.getSelectedZones();

            // The empty check runs before any branch, so no action, not even the delete
            // confirmation, ever starts with zero zones.
            if(zones.size() == 0) {
                showShortToast("请先选择区域");
                return;
            }

            // Both delete buttons only open the confirmation popup, anchored at the pressed view.
            // The selection is read again when deleteZones runs.
            if(v.getId() == R.id.group_batch_zones_delete
                    || v.getId() == R.id.group_batch_zones_share_delete) {
                confirmPopup.toggle(v);
                return;
            } else if(v.getId() == R.id.group_batch_zones_set
                    || v.getId() == R.id.group_batch_zones_share_copy) {
                // Set and copy send the same extras, the selected zones and the same type value,
                // so SetZoneActivity receives identical input from either button.
                bundle.putParcelableArrayList("zone_list", zones);
                bundle.putInt("type_move", 1002);

                openActivity(SetZoneActivity.class, bundle);
            } else if(v.getId() == R.id.group_batch_zones_share) {
                // The progress shown here is hidden in both callbacks of shareZones.
                showProgress();
                shareZones(zones);
            }
        }
    }

    @Override
    protected int getStatusColor() {
        return R.color.white;
    }

    // 共享区域
    private void shareZones(List<Zone> zones) {
        // Asks ZoneService for the shareable items of the given zones. On success the returned
        // item list is passed to ShareItemActivity; on failure only the progress indicator is
        // cleared.
        ZoneService.Factory.create()
                .getShareableItems(zones, true)
                .subscribe(new CallbackSubscriber<>(new ResultCallback<List<Item>>() {
                    @Override
                    public void onSuccess(List<Item> items) {
                        hideProgress();
                        openActivity(ShareItemActivity.class, items);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        hideProgress();
                    }
                }));
    }

    // 删除区域
    private void deleteZones() {
        // Shows progress, sends the selected zone ids as a String array, and ties the subscription
        // to this activity's lifecycle through bindToLifecycle.
        showProgress();

        ZoneService.Factory.create()
                .getZonesByIds(adapter.getSelectedZoneIds().toArray(new String[adapter.getSelectedZoneIds().size()]))
                .compose(this.<BaseResponse>bindToLifecycle())
                .subscribe(new CallbackSubscriber<>(new ResultCallback<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        // After the server succeeds, the same selection is removed from
                        // AccountManager by Zone objects. A ReloadZoneEvent is then posted, so
                        // subscribers elsewhere can refresh before this screen closes.
                        AccountManager.getInstance().removeZones(adapter.getSelectedZones().toArray(new Zone[adapter.getSelectedZones().size()]));
                        EventBus.getDefault().post(ReloadZoneEvent.removeEvent());

                        hideProgress();
                        finish();
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        // On failure the screen stays open with the selection unchanged, so the
                        // user can retry.
                        hideProgress();
                    }
                }));
    }
}
