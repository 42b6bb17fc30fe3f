/*
 * Saves by copying the held zones, columns or items into the chosen target, with the remote call
 * chosen by type: 1002 for zones, 1003 for columns and 1004 for items. A target with an empty
 * column id is sent as its zone id; otherwise its column id is sent. Only type 1002 has a branch
 * for a null target, which copies across the active account. On success the column cache is
 * cleared, entirely when there was no target and otherwise only for the target zone, and then the
 * view reports success and finishes.
 */
package com.talteria.clorisapp.mvp.setzone.presenter;

import android.text.TextUtils;

import com.talteria.clorisapp.cache.ColumnCache;
import com.talteria.clorisapp.data.bean.response.BaseResponse;
import com.talteria.clorisapp.data.bean.response.Column;
import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.data.bean.response.Zone;
import com.talteria.clorisapp.manager.AccountManager;
import com.talteria.clorisapp.mvp.setzone.SetZonePresenter;
import com.talteria.clorisapp.mvp.setzone.contract.SetZoneContract;
import com.talteria.clorisapp.net.callback.CallbackSubscriber;
import com.talteria.clorisapp.net.callback.ResultCallback;
import com.talteria.clorisapp.remote.device.DeviceCommandRepository;
import com.talteria.clorisapp.remote.device.ZoneItemRepository;
import com.talteria.clorisapp.remote.device.ZoneService;

import java.util.List;

import rx.Observable;

public class CopyZoneStrategy extends SetZonePresenter {

    public CopyZoneStrategy(SetZoneContract.ZoneView zoneView,
                            List<Zone> zones,
                            List<Column> columns,
                            List<Item> items,
                            int type) {
        super(zoneView, zones, columns, items, type);
    }

    @Override
    public void saveZone(final Column selectedZone) {
        // Stays null for any type other than the three handled, and the null check below then
        // sends nothing.
        Observable<BaseResponse> v = null;
        switch (type) {
            case 1002:
                // zones; without a target everything of the active account is copied
                ZoneService zoneService = ZoneService.Factory.create();
                if (selectedZone == null) {
                    // With no target, the active account id and the held zones go to
                    // updateZoneShare.
                    v = zoneService.updateZoneShare(
                            AccountManager.getInstance().getAccountId(), zones, null, null);
                } else {
                    // An empty id means the extra zone-only entry built in loadZones was picked.
                    // Example: a target with zone "z1" and no id calls shareZonesAgain(zones,
                    // "z1", null); a target with id "c7" calls shareZonesAgain(zones, null, "c7").
                    v = TextUtils.isEmpty(selectedZone.getId())
                            ? zoneService.shareZonesAgain(zones, selectedZone.getZone(), null)
                            : zoneService.shareZonesAgain(zones, null, selectedZone.getId());
                }
                break;
            case 1003:
                // columns
                ZoneItemRepository zoneItemRepository = ZoneItemRepository.ZoneItemRepositoryFactory.create();
                // selectedZone is dereferenced here, so this type needs a non-null target.
                v = TextUtils.isEmpty(selectedZone.getId())
                        ? zoneItemRepository.sendColumnQuery(columns, selectedZone.getZone(), null)
                        : zoneItemRepository.sendColumnQuery(columns, null, selectedZone.getId());
                break;
            case 1004:
                // items
                DeviceCommandRepository deviceCommandRepository = DeviceCommandRepository.DeviceCommandRepositoryFactory.create();
                // Same zone-id or column-id choice as above, applied to the held items.
                v = TextUtils.isEmpty(selectedZone.getId())
                        ? deviceCommandRepository.sendItemIds(items, selectedZone.getZone(), null)
                        : deviceCommandRepository.sendItemIds(items, null, selectedZone.getId());
                break;
            default:
                break;
        }

        if (v == null) {
            return;
        }

        // Bound to the view's lifecycle, like the load request.
        v.compose(getAttachedView().bindToLife())
                .subscribe(new CallbackSubscriber(
                        new ResultCallback<BaseResponse>() {
                            @Override
                            public void onSuccess(BaseResponse result) {
                                // clear cache
                                if (selectedZone == null) {
                                    ColumnCache.getInstance().clearAll();
                                } else {
                                    // Only the target zone's cached columns are dropped; that
                                    // works both for a zone-only target and for a column target,
                                    // since each carries its zone.
                                    ColumnCache.getInstance().remove(selectedZone.getZone());
                                }
                                getAttachedView().showMessage("复制到我的区域成功!");
                                getAttachedView().finishSave();
                            }

                            @Override
                            public void onFailure(Throwable error) {
                            }
                        }));
    }
}
