/*
 * Drives the home screen: it shows zones from the cache held by AccountManager or fetches them
 * from the network, loads the sharer list, and reacts to bus events for engineer status, zone
 * reloads and share-account changes. Every zone request goes through fetchZones. That method picks
 * the own-account or shared-zone endpoint, switches the active sharer on success, caches the zones
 * and passes them to the view. The engineer status is read from ServerPort at construction and
 * written back on each EngineerEvent, so toggleEngineerMode and onZoneChanged act on the last
 * status received.
 */
package com.talteria.clorisapp.mvp.home.presenter;

import android.text.TextUtils;

import com.talteria.clorisapp.base.BasePresenter;
import com.talteria.clorisapp.data.bean.response.Sharer;
import com.talteria.clorisapp.data.bean.response.Zone;
import com.talteria.clorisapp.data.event.BatchEvent;
import com.talteria.clorisapp.data.event.EngineerEvent;
import com.talteria.clorisapp.data.event.ReloadZoneEvent;
import com.talteria.clorisapp.data.event.ShareAccountEvent;
import com.talteria.clorisapp.data.event.UpdateInformationEvent;
import com.talteria.clorisapp.manager.AccountManager;
import com.talteria.clorisapp.mvp.home.contract.HomeContract.HomePresenter;
import com.talteria.clorisapp.mvp.home.contract.HomeContract.HomeView;
import com.talteria.clorisapp.net.callback.CallbackSubscriber;
import com.talteria.clorisapp.net.callback.ResultCallback;
import com.talteria.clorisapp.remote.device.ShareService;
import com.talteria.clorisapp.remote.device.ZoneService;
import com.talteria.clorisapp.util.cache.ServerPort;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;

public class HomePresenterImpl extends BasePresenter<HomeView> implements HomePresenter {

    /**
     * Set only by showOwnerView and never cleared here; it decides whether updateViewState hides
     * the loading view or shows the engineer check dialog.
     */
    private boolean zonesSwitched;
    private int engineerStatus;

    public HomePresenterImpl(HomeView view) {
        attachView(view);
        engineerStatus = ServerPort.getPort();
    }

    @Override
    public void loadZones(boolean force) {
        AccountManager accountManager = AccountManager.getInstance();
        // A network fetch happens when forced or when the cache is null or empty; with three
        // cached zones and force false, those three are shown with no request.
        boolean forceLoad = force
                || accountManager.getZones2() == null
                || accountManager.getZones2().size() == 0;
        if (!forceLoad) {
            getAttachedView().showZones(accountManager.getZones2());
        } else {
            // A null sharer makes createZoneRequest use the own account id, and onSuccess then
            // skips switchSharer.
            fetchZones(null);
        }
    }

    @Override
    public void loadSharers() {
        ShareService.Factory.create().
                getSharers()
                .compose(getAttachedView().<List<Sharer>>bindToLife())
                .subscribe(new CallbackSubscriber<>(new ResultCallback<List<Sharer>>() {
                    @Override
                    public void onSuccess(List<Sharer> sharers) {
                        // The default sharer is inserted at index 0 so it sits ahead of the
                        // fetched ones; this changes the returned list in place, so that list must
                        // be mutable.
                        sharers.add(0, Sharer.newInstance());
                        getAttachedView().showSharers(sharers);
                    }

                    @Override
                    public void onFailure(Throwable error) {

                    }
                }));
    }

    @Override
    public void onEngineerEvent(EngineerEvent event) {
        // Storing the status in ServerPort lets a later presenter start from it; only 1002 and
        // 1000 reach the view, any other status is only stored.
        engineerStatus = event.getStatus();
        ServerPort.setPort(engineerStatus);
        switch (engineerStatus) {
            case 1002:
                getAttachedView().onLoadComplete();
                break;
            case 1000:
                getAttachedView().enterEditState();
                break;
        }
    }

    @Override
    public void onReloadZoneEvent(ReloadZoneEvent event) {
        loadZones(false);
    }

    @Override
    public void onUpdateInformationEvent(UpdateInformationEvent event) {
        getAttachedView().onLoadFailed();
    }

    @Override
    public void onShareAccountEvent(ShareAccountEvent event) {
        switch (event.getAction()) {
            case ShareAccountEvent.REFRESH:
                loadSharers();
                break;

            case ShareAccountEvent.REMOVE:
                Sharer sharer = event.getSharer();
                getAttachedView().showSharer(sharer);
                // Only when the removed sharer is the active one: it is cleared, own zones are
                // reloaded regardless of the cache, the view is refreshed and an
                // EngineerEvent(1002) is posted on the default bus.
                if (AccountManager.getInstance().hasSharer() &&
                        TextUtils.equals(sharer.getSharer(), AccountManager.getInstance().getSharer().getSharer())) {
                    AccountManager.getInstance().clearSharer();
                    loadZones(true);
                    getAttachedView().refreshAll();
                    EventBus.getDefault().post(new EngineerEvent(1002));
                }
                break;

            case ShareAccountEvent.FORCE_REFRESH_ZONES:
                // The stored sharer is refetched; if it is non-primary, it already matches itself,
                // so switchSharer returns false and no refreshAll is triggered.
                fetchZones(AccountManager.getInstance().getSharer());
                break;
        }
    }

    @Override
    public void onZoneChanged(Zone zone) {
        // Any status other than 1002 shows the network error and posts a BatchEvent for the zone
        // with 0.
        if (engineerStatus != 1002) {
            getAttachedView().showNetworkError();
            EventBus.getDefault().post(new BatchEvent(zone, 0));
        }
    }

    @Override
    public void onSharerSelected(Sharer sharer) {
        fetchZones(sharer);
    }

    @Override
    public void updateViewState() {
        if (zonesSwitched) {
            getAttachedView().hideLoading();
        } else {
            getAttachedView().showEngineerCheckDialog();
        }
    }

    @Override
    public void showOwnerView() {
        zonesSwitched = true;
        getAttachedView().hideLoading();
    }

    @Override
    public boolean toggleEngineerMode() {
        // 1002 returns false and posts nothing; 1001 posts 1000; any other status posts 1002. The
        // field itself changes only when onEngineerEvent receives the posted event.
        if (engineerStatus == 1002) {
            return false;
        } else {
            if (engineerStatus == 1001) {
                EventBus.getDefault().post(new EngineerEvent(1000));
            } else {
                EventBus.getDefault().post(new EngineerEvent(1002));
            }
            return true;
        }
    }

    private void fetchZones(final Sharer sharer) {
        createZoneRequest(sharer)
                .compose(getAttachedView().<List<Zone>>bindToLife())
                .subscribe(new CallbackSubscriber<>(new ResultCallback<List<Zone>>() {
                    @Override
                    public void onSuccess(List<Zone> zones) {
                        // The sharer is switched only after a successful response, so a failed
                        // request leaves the active sharer as it was; refreshAll runs only when
                        // the switch changed something.
                        if (sharer != null) {
                            if (switchSharer(sharer)) {
                                getAttachedView().refreshAll();
                            }
                        }
                        AccountManager.getInstance().setZones(zones);
                        getAttachedView().showZones(zones);
                    }

                    @Override
                    public void onFailure(Throwable error) {

                    }
                }));
    }

    private Observable<List<Zone>> createZoneRequest(Sharer sharer) {
        // Null or primary sharers read the own account's zones; any other sharer uses the
        // shared-zone endpoint with its id and false.
        if (sharer == null || sharer.isPrimary()) {
            return ZoneService.Factory.create().getZones(AccountManager.getInstance().getAccountId());
        } else {
            return ShareService.Factory.create().getSharedZonesOf(sharer.getSharer(), false);
        }
    }

    /**
     * Returns true only when the stored sharer changed: a primary sharer clears a stored one, and
     * a non-primary one is stored when none is set or the ids differ.
     */
    private boolean switchSharer(Sharer sharer) {
        if (sharer.isPrimary()) {
            if (AccountManager.getInstance().hasSharer()) {
                AccountManager.getInstance().clearSharer();
            } else {
                return false;
            }
        } else {
            if (!AccountManager.getInstance().hasSharer() ||
                    !TextUtils.equals(AccountManager.getInstance().getSharer().getSharer(), sharer.getSharer())) {
                AccountManager.getInstance().setSharer(sharer);
            } else {
                return false;
            }
        }

        return true;
    }
}
