/*
 * Batches the zone sync work that MqttClient derives from user-topic messages. addRefreshZones,
 * addUpdatedZones, markUpdate and markReorder fill two queues and a sync mode under one
 * ReentrantLock. scheduleRefresh starts the DelayedAction timer, whose onFinish drains them:
 * refresh zones are evicted from ColumnCache and announced in a RefreshZoneEvent, and a pending
 * mode triggers a zone reload through ZoneService followed by a ReloadZoneEvent or an
 * UpdateZoneEvent. A failed reload puts its ids and mode back for a later run. syncUserInfo and
 * syncSharer are separate one-shot remote refreshes that report through EventBus.
 */
package com.talteria.clorisapp.mqtt;

import android.text.TextUtils;
import android.util.Log;

import com.talteria.clorisapp.cache.ColumnCache;
import com.talteria.clorisapp.data.bean.response.Account;
import com.talteria.clorisapp.data.bean.response.Column;
import com.talteria.clorisapp.data.bean.response.Sharer;
import com.talteria.clorisapp.data.bean.response.Zone;
import com.talteria.clorisapp.data.event.RefreshZoneEvent;
import com.talteria.clorisapp.data.event.ReloadZoneEvent;
import com.talteria.clorisapp.data.event.ShareAccountEvent;
import com.talteria.clorisapp.data.event.UpdateInformationEvent;
import com.talteria.clorisapp.data.event.UpdateZoneEvent;
import com.talteria.clorisapp.manager.AccountManager;
import com.talteria.clorisapp.net.callback.CallbackSubscriber;
import com.talteria.clorisapp.net.callback.ResultCallback;
import com.talteria.clorisapp.remote.device.AccountService;
import com.talteria.clorisapp.remote.device.ShareService;
import com.talteria.clorisapp.remote.device.ZoneService;
import com.talteria.clorisapp.util.DelayedAction;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.functions.Func1;

public class MqttSyncHelper implements DelayedAction.DelayedActionListener {

    /**
     * The helper registers itself as the timer's listener, so onFinish() is where queued work is
     * drained.
     */
    public MqttSyncHelper() {
        zoneTimer.setListener(this);
        lock = new ReentrantLock();
    }

    /**
     * REORDER outranks UPDATE: once set, setSyncMode keeps it until onFinish clears the mode.
     */
    private enum SyncMode {
        NONE,
        UPDATE,
        REORDER
    }

    /**
     * Duplicates are kept; onFinish passes each entry to the event and to the cache in turn.
     */
    private BlockingQueue<String> refreshZones = new LinkedBlockingQueue<>();
    private BlockingQueue<String> updatedZones = new LinkedBlockingQueue<>();
    private SyncMode syncMode = SyncMode.NONE;  //同步更新的模式

    // refresh timer
    private final DelayedAction zoneTimer = new DelayedAction(TimeUnit.MILLISECONDS);

    private final ReentrantLock lock;

    /**
     * Work queued only in updatedZones does not start the timer; it waits for a sync mode or a
     * refresh zone. The delay is in milliseconds, the unit given to zoneTimer.
     */
    public void scheduleRefresh(int delay) {
        if (refreshZones.size() > 0 || syncMode != SyncMode.NONE) {
            zoneTimer.start(delay);
        }
    }

    /**
     * Only cancels the timer; queued zones and the sync mode stay for the next run.
     */
    public void flush() {
        zoneTimer.cancel();
    }

    /**
     * Each argument becomes one queue entry; for example, addRefreshZones("z2", "z1") queues both
     * ids in that order.
     */
    public void addRefreshZones(String... zoneId) {
        try {
            lock.lock();
            refreshZones.addAll(Arrays.asList(zoneId));
        } finally {
            lock.unlock();
        }
    }

    public void addUpdatedZones(String... zoneId) {
        try {
            lock.lock();
            updatedZones.addAll(Arrays.asList(zoneId));
        } finally {
            lock.unlock();
        }
    }

    public void markReorder() {
        setSyncMode(SyncMode.REORDER);
    }

    public void markUpdate() {
        setSyncMode(SyncMode.UPDATE);
    }

    /**
     * Examples: markUpdate then markReorder ends in REORDER, and markReorder then markUpdate stays
     * REORDER.
     */
    private void setSyncMode(SyncMode mode) {
        try {
            lock.lock();
            if (syncMode != SyncMode.REORDER) {
                syncMode = mode;
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Looks up the account by AccountManager's account id, stores the result and posts
     * UpdateInformationEvent; failures are ignored.
     */
    public void syncUserInfo() {
        AccountService.Factory.create().getAccountByEmail(AccountManager.getInstance().getAccountId())
                .subscribe(new CallbackSubscriber<>(new ResultCallback<Account>() {
                    @Override
                    public void onSuccess(Account result) {
                        AccountManager.getInstance().updateAccount(result);
                        EventBus.getDefault().post(new UpdateInformationEvent());
                    }

                    @Override
                    public void onFailure(Throwable e) {

                    }
                }));
    }

    /**
     * Cache eviction and the refresh event happen on every call. The remote checks run only when
     * the current account has a sharer whose id equals sharerId. The chain then ends early with a
     * remove event if the sharer is no longer listed, or with a force-refresh event if any zoneId
     * is missing from either the shared zones or the account's own getZones2() list. Otherwise it
     * fetches the columns of each shared zone.
     */
    public void syncSharer(String sharerId, boolean isSelf, String... zoneIds) {
        boolean hasValidSharer = AccountManager.getInstance().hasSharer()
                && TextUtils.equals(AccountManager.getInstance().getSharer().getSharer(), sharerId);

        for (String zoneId : zoneIds) {
            ColumnCache.getInstance().remove(zoneId);
        }

        EventBus.getDefault().post(ShareAccountEvent.newRefreshEvent());

        if (!hasValidSharer) {
            return;
        }

        // A one-element array, so the anonymous callbacks can change it. Once true it stays true:
        // if zone A returns one column with two items and zone B returns no columns, it becomes
        // true at B and later results are not examined.
        final boolean[] sawEmpty = new boolean[]{false};

        ShareService.Factory.create().getSharers()
                .flatMap(new Func1<List<Sharer>, Observable<List<Zone>>>() {
                    @Override
                    public Observable<List<Zone>> call(List<Sharer> sharers) {
                        boolean found = false;
                        for (Sharer s : sharers) {
                            if (TextUtils.equals(s.getSharer(), sharerId)) {
                                found = true;
                                break;
                            }
                        }
                        if (found) {
                            // valid sharer
                            return ShareService.Factory.create().getSharedZonesOf(sharerId, false);
                        }

                        // remove sharer
                        EventBus.getDefault().post(ShareAccountEvent.newRemoveEvent(Sharer.newInstance(sharerId)));
                        return Observable.empty();
                    }
                })
                .flatMap(new Func1<List<Zone>, Observable<Zone>>() {
                    @Override
                    public Observable<Zone> call(List<Zone> zones) {
                        boolean hasUnavailableZone = false;
                        // With an empty zoneIds array the loop never runs, so all shared zones go
                        // on to the column fetch.
                        for (String zoneId : zoneIds) {
                            // set when the zone id is missing from the list
                            Iterator<Zone> sharedIterator = zones.iterator();
                            boolean inShared = false;
                            while (!inShared && sharedIterator.hasNext()) {
                                inShared = TextUtils.equals(sharedIterator.next().getId(), zoneId);
                            }
                            hasUnavailableZone = !inShared;
                            if (hasUnavailableZone) {
                                break;
                            }

                            Iterator<Zone> ownIterator = AccountManager.getInstance().getZones2().iterator();
                            boolean inOwn = false;
                            while (!inOwn && ownIterator.hasNext()) {
                                inOwn = TextUtils.equals(ownIterator.next().getId(), zoneId);
                            }
                            hasUnavailableZone = !inOwn;
                            if (hasUnavailableZone) {
                                break;
                            }
                        }
                        if (hasUnavailableZone) {
                            EventBus.getDefault().post(ShareAccountEvent.newForceRefreshEvent());
                            return Observable.empty();
                        }

                        return Observable.from(zones);
                    }
                })
                .flatMap(new Func1<Zone, Observable<List<Column>>>() {

                    @Override
                    public Observable<List<Column>> call(Zone zone) {
                        return ShareService.Factory.create().getSharedColumnsOf(zone.getId());
                    }
                })
                .subscribe(new CallbackSubscriber<>(new ResultCallback<List<Column>>() {
                    @Override
                    public void onSuccess(List<Column> result) {
                        if (!sawEmpty[0]) {
                            if (result.size() == 0) {
                                sawEmpty[0] = true;
                            } else {
                                sawEmpty[0] = true;
                                for (Column c : result) {
                                    if (c.getItems().size() > 0) {
                                        sawEmpty[0] = false;
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {

                    }

                    @Override
                    public void onCompleted() {
                        // Runs only when the chain finishes without error, including the early
                        // empty endings. It forces a refresh when some zone looked empty or the
                        // message came from another device.
                        super.onCompleted();
                        Log.d("MqttSyncHelper", "sharer doOnComplete");
                        if (sawEmpty[0] || !isSelf) {
                            EventBus.getDefault().post(ShareAccountEvent.newForceRefreshEvent());
                        }
                    }
                }));
    }

    /**
     * Runs when the timer fires. The whole drain holds the lock, so no zone or mode added
     * meanwhile is lost between reading and clearing.
     */
    @Override
    public void onFinish() {
        Log.d("MqttSyncHelper", "开始");
        try {
            lock.lock();
            RefreshZoneEvent refreshEvent = new RefreshZoneEvent();
            for (String refreshZone : refreshZones) {
                refreshEvent.addZoneIds(refreshZone);
                ColumnCache.getInstance().remove(refreshZone);
            }
            refreshZones.clear();
            // While a REORDER is pending, the RefreshZoneEvent is not posted, though the queued
            // zones are still evicted from ColumnCache and cleared.
            if (syncMode != SyncMode.REORDER) {
                EventBus.getDefault().post(refreshEvent);
            }

            if (hasPendingSync()) {
                // The mode is copied and cleared before the request, so marks arriving while it
                // runs start a new cycle instead of being wiped.
                SyncMode mode = syncMode;
                clearSyncMode();

                Set<String> updateIds = new HashSet<>();
                // Updated zones are handed over only in UPDATE mode; under REORDER they stay
                // queued for a later run.
                if (updatedZones.size() > 0) {
                    if (mode == SyncMode.UPDATE) {
                        updateIds.addAll(updatedZones);
                        updatedZones.clear();
                    }
                }

                syncZones(updateIds, mode);
            }
        } finally {
            lock.unlock();
        }

        Log.d("MqttSyncHelper", "结束");
    }

    private boolean hasPendingSync() {
        return syncMode != SyncMode.NONE;
    }

    private void clearSyncMode() {
        syncMode = SyncMode.NONE;
    }

    /**
     * When the account has a sharer nothing is fetched, and the mode that onFinish already cleared
     * is not restored.
     */
    private void syncZones(final Set<String> zoneIds, final SyncMode mode) {
        if (AccountManager.getInstance().hasSharer()) {
            return;
        }

        ZoneService.Factory.create().getZones(AccountManager.getInstance().getAccountId())
                .subscribe(new CallbackSubscriber<>(new ResultCallback<List<Zone>>() {
                    @Override
                    public void onSuccess(List<Zone> result) {
                        // The fetched list replaces AccountManager's zones before either event is
                        // posted.
                        AccountManager.getInstance().setZones(result);

                        switch (mode) {
                            case REORDER:
                                EventBus.getDefault().post(ReloadZoneEvent.changeEvent());
                                break;
                            case UPDATE:
                                EventBus.getDefault().post(new UpdateZoneEvent(zoneIds));
                                break;
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        // Puts the ids and mode back. Nothing restarts the timer here, so the
                        // retry waits for a later scheduleRefresh call.
                        addUpdatedZones(zoneIds.toArray(new String[0]));
                        setSyncMode(mode);
                    }
                }));
    }
}
