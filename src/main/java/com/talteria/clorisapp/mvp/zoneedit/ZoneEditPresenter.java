/*
 * Keeps the zone editing list in step with AccountManager's zones and the zone service. loadZones
 * builds typed rows (tips 0, zones 1, add entry 2, suggestions 3) for the view, and suggestion
 * names are fetched once and then cached. A drag goes through moveZone for each step, which swaps
 * both the rows and the account's zones. saveZoneOrder then handles the drop, sending the move and
 * rolling it back on failure. Setting a default zone and adding a zone change the account only
 * after the server succeeds, and then notify others through EventBus.
 */
package com.talteria.clorisapp.mvp.zoneedit;

import android.text.TextUtils;

import com.talteria.clorisapp.base.BasePresenter;
import com.talteria.clorisapp.data.bean.aux.MultiEntity;
import com.talteria.clorisapp.data.bean.response.BaseResponse;
import com.talteria.clorisapp.data.bean.response.Zone;
import com.talteria.clorisapp.data.event.ReloadZoneEvent;
import com.talteria.clorisapp.data.event.SetZoneDefaultEvent;
import com.talteria.clorisapp.data.model.SceneSortPositionStorage;
import com.talteria.clorisapp.data.model.SortHelper;
import com.talteria.clorisapp.manager.AccountManager;
import com.talteria.clorisapp.remote.device.ZoneService;
import com.talteria.clorisapp.net.callback.CallbackSubscriber;
import com.talteria.clorisapp.net.callback.ResultCallback;
import com.talteria.clorisapp.util.LanguageHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;

public class ZoneEditPresenter extends BasePresenter<ZoneEditContract.ZoneEditView> implements ZoneEditContract.ZoneEditPresenterContract {

    /**
     * Filled by moveZone during a drag, then read and cleared by saveZoneOrder.
     */
    private SceneSortPositionStorage positionStorage;

    /**
     * Cached suggestion names. While the cache is empty, loadZones fetches them, so an empty or
     * failed response means another fetch on the next load.
     */
    private List<String> zoneNames;

    private final ZoneService zoneService;

    // Where the dragged zone stood before the first step of the drag, -1 between drags.
    private int dragStart = -1;

    public ZoneEditPresenter(ZoneEditContract.ZoneEditView view) {
        attachView(view);

        positionStorage = new SceneSortPositionStorage();
        zoneNames = new ArrayList<>();
        zoneService = ZoneService.Factory.create();
    }

    public void moveZone(List<MultiEntity> data, int positionStart, int positionEnd) {
        // Indices are into data with header offsets already removed; index 0 is the top tip, so
        // zones start at 1.
        positionStorage.save(positionStart, positionEnd);
        // Only the first step of a drag sets dragStart, so a drag 1→2→3 keeps 1 as its start.
        if (dragStart == -1) {
            dragStart = positionStart;
        }
        // 交换数据
        MultiEntity fromZoneEntity = data.get(positionStart);
        MultiEntity toZoneEntity = data.get(positionEnd);
        if (fromZoneEntity != null && fromZoneEntity.getData() instanceof Zone
                && toZoneEntity != null && toZoneEntity.getData() instanceof Zone) {
            // The account's zones are swapped only when both entries hold zones, keeping them in
            // the same order as the rows.
            AccountManager.getInstance().swapZones((Zone) fromZoneEntity.getData(), (Zone) toZoneEntity.getData());
        }
        SortHelper.swap(data, positionStart, positionEnd);
    }

    /**
     * 保存区域顺序
     * @param data 数据列表
     */
    public void saveZoneOrder(List<MultiEntity> data) {
        String afterId = null;
        if (!positionStorage.isLast()) {
            // afterId is the id of the entry just after the drop position. It is sent with the
            // dragged zone's id, and stays null when storage reports the last spot.
            afterId = ((Zone) data.get(positionStorage.getToPosition() + 1).getData()).getId();
        }
        // After the swaps, the dragged zone sits at the stored to position.
        MultiEntity fromZoneEntity = data.get(positionStorage.getToPosition());
        MultiEntity toZoneEntity = data.get(positionStorage.getFromPosition());
        if (fromZoneEntity != null && fromZoneEntity.getData() instanceof Zone
                && toZoneEntity != null && toZoneEntity.getData() instanceof Zone) {
            // Other subscribers get the reorder event after 500ms; this presenter's onReloadZone
            // ignores it.
            postReloadDelayed(ReloadZoneEvent.reorderEvent());
            // Copied to finals because storage and dragStart are reset below, before the response
            // arrives.
            final List<MultiEntity> movedData = data;
            final int fromPosition = dragStart;
            final int toPosition = positionStorage.getToPosition();
            zoneService.shareZone(((Zone) fromZoneEntity.getData()).getId(), afterId)
                    .compose(getAttachedView().bindToLife())
                    .subscribe(new CallbackSubscriber(new ResultCallback<BaseResponse>() {
                        @Override
                        public void onSuccess(BaseResponse data) {}

                        @Override
                        public void onFailure(Throwable throwable) {
                            // On failure the swap is undone, rows are rebuilt from the account's
                            // zones, and subscribers are told at once.
                            revertZoneMove(movedData, fromPosition, toPosition);
                            loadZones();
                            EventBus.getDefault().post(ReloadZoneEvent.reorderEvent());
                        }
                    }));
        }
        // The reset runs whether or not a request was sent, ready for the next drag.
        positionStorage.clear();
        dragStart = -1;
    }

    public void loadZones() {
        List<MultiEntity> items = new ArrayList<>();
        List<Zone> zones = AccountManager.getInstance().getZones();
        // With two zones the list is tip, zone, zone, add entry, tip: five rows at indices 0–4,
        // with suggestion rows appended after index 4.
        MultiEntity<String> topTip = new MultiEntity<>(0);
        topTip.setData("点击可编辑，长按可拖动");
        items.add(topTip);
        for (Zone zone : zones) {
            MultiEntity<Zone> multiEntity = new MultiEntity<>(1);
            multiEntity.setData(zone);
            items.add(multiEntity);
        }
        items.add(new MultiEntity(2));
        MultiEntity<String> bottomTip = new MultiEntity<>(0);
        bottomTip.setData("点击快速添加区域");
        items.add(bottomTip);
        getAttachedView().showZones(items);

        // Cached names skip the request; a failed request leaves the list without suggestions.
        if (zoneNames.size() == 0) {
            zoneService.getZoneNames()
                    .compose(getAttachedView().bindToLife())
                    .subscribe(new CallbackSubscriber(new ResultCallback<List<String>>() {
                        @Override
                        public void onSuccess(List<String> data) {
                            zoneNames.addAll(data);
                            getAttachedView().appendZones(buildZoneNameItems());
                        }

                        @Override
                        public void onFailure(Throwable throwable) {

                        }
                    }));
        } else {
            getAttachedView().appendZones(buildZoneNameItems());
        }
    }

    /**
     * 设置默认区域
     * @param zone 选中的区域
     */
    public void setDefaultZone(final Zone zone) {
        // An already-default zone sends no request.
        if (zone.isDefault()) {
            return;
        }
        zoneService.reportZone(zone.getId())
                .compose(getAttachedView().bindToLife())
                .subscribe(new CallbackSubscriber(new ResultCallback<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse data) {
                        // Account state changes only after the server succeeds; all rows are then
                        // rebound to show the new default.
                        AccountManager.getInstance().setDefaultZone(zone);
                        getAttachedView().refreshZones();

                        EventBus.getDefault().post(new SetZoneDefaultEvent(zone.getId()));
                    }

                    @Override
                    public void onFailure(Throwable throwable) {

                    }
                }));
    }

    public void addZone(final String name) {
        getAttachedView().showProgress("");
        // The flag is true when the account has no zones yet.
        zoneService.getZoneCoverDefault(name, AccountManager.getInstance().getZones().size() == 0)
                .compose(getAttachedView().bindToLife())
                .subscribe(new CallbackSubscriber(new ResultCallback<Zone>() {
                    @Override
                    public void onSuccess(Zone zone) {
                        zone.fillZoneMessage("talteria_zone_01.jpg", name);
                        // The add event comes back to the activity and triggers loadZones, so the
                        // new row appears and its name drops out of the suggestions.
                        AccountManager.getInstance().addZone(zone);
                        EventBus.getDefault().post(ReloadZoneEvent.addEvent());
                        // Progress is hidden on both success and failure.
                        getAttachedView().hideProgress();
                    }

                    @Override
                    public void onFailure(Throwable throwable) { getAttachedView().hideProgress(); }
                }));
    }

    public void onReloadZone(ReloadZoneEvent event) {
        // Reorder events do not reload this list.
        if (event.getType() == ReloadZoneEvent.REORDER_ZONE) {
            return;
        }
        loadZones();
    }

    private List<MultiEntity> buildZoneNameItems() {
        List<MultiEntity> zoneNameItems = new ArrayList<>();
        for (String zoneName : zoneNames) {
            // Example: names [A, B] with an existing zone whose localized name is A give one
            // suggestion row, B.
            if (hasZoneNamed(zoneName)) {
                continue;
            }
            MultiEntity<String> zoneNameEntity = new MultiEntity<>(3);
            zoneNameEntity.setData(zoneName);
            zoneNameItems.add(zoneNameEntity);
        }
        return zoneNameItems;
    }

    /**
     * Moves the dragged zone back from toPosition to fromPosition and puts the account's zones
     * in the order of the shown rows again.
     */
    private void revertZoneMove(List<MultiEntity> data, int fromPosition, int toPosition) {
        // A single swap of the two positions.
        SortHelper.swap(data, toPosition, fromPosition);
        List<Zone> zones = AccountManager.getInstance().getZones();
        // Clears and refills the list returned by getZones() with the zone entries in row order;
        // tips, the add entry and suggestions are skipped.
        zones.clear();
        for (MultiEntity entity : data) {
            if (entity != null && entity.getData() instanceof Zone) {
                zones.add((Zone) entity.getData());
            }
        }
    }

    private boolean hasZoneNamed(String name) {
        List<Zone> zones = AccountManager.getInstance().getZones();
        for (Zone zone : zones) {
            // Compares the zone's localized name with the suggestion; TextUtils.equals also
            // handles nulls.
            if (TextUtils.equals(LanguageHelper.localize(zone.getName()), name)) {
                return true;
            }
        }
        return false;
    }

    private void postReloadDelayed(final ReloadZoneEvent event) {
        // 延迟发出重新加载事件
        Observable.timer(500L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        // timer emits once and completes, so the event is posted once on the main
                        // thread after 500ms.
                        EventBus.getDefault().post(event);
                    }
                }).subscribe();
    }
}
