/*
 * Saves by sending the held zones, columns or items to the chosen target, choosing the remote call
 * by type (1002 zones, 1003 columns, 1004 items), with the same zone-id or column-id choice as
 * CopyZoneStrategy. It also collects the ids of the zones involved into a RefreshZoneEvent: the
 * source zones and the target zone. After a successful response it shows a message, posts that
 * event on the default EventBus and then calls finishSave. Every case reads selectedZone, so a
 * target is needed here.
 */
package com.talteria.clorisapp.mvp.setzone.presenter;

import android.text.TextUtils;

import com.talteria.clorisapp.data.bean.response.BaseResponse;
import com.talteria.clorisapp.data.bean.response.Column;
import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.data.bean.response.Zone;
import com.talteria.clorisapp.data.event.RefreshZoneEvent;
import com.talteria.clorisapp.mvp.setzone.SetZonePresenter;
import com.talteria.clorisapp.mvp.setzone.contract.SetZoneContract;
import com.talteria.clorisapp.net.callback.CallbackSubscriber;
import com.talteria.clorisapp.net.callback.ResultCallback;
import com.talteria.clorisapp.remote.device.DeviceCommandRepository;
import com.talteria.clorisapp.remote.device.ZoneItemRepository;
import com.talteria.clorisapp.remote.device.ZoneService;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;

public class SetZoneStrategy extends SetZonePresenter {

    public SetZoneStrategy(SetZoneContract.ZoneView zoneView,
                           List<Zone> zones,
                           List<Column> columns,
                           List<Item> items,
                           int type) {
        super(zoneView, zones, columns, items, type);
    }

    @Override
    public void saveZone(Column selectedZone) {
        // Created before the request and filled in by each case; the success callback captures it
        // to post later.
        final RefreshZoneEvent event = new RefreshZoneEvent();

        Observable<BaseResponse> v = null;

        switch (type) {
            case 1002:
                // zones
                ZoneService zoneService = ZoneService.Factory.create();
                v = TextUtils.isEmpty(selectedZone.getId())
                        ? zoneService.shareZones(zones, selectedZone.getZone(), null)
                        : zoneService.shareZones(zones, null, selectedZone.getId());
                // Every source zone id is recorded, since all of them are being moved.
                for (Zone zone : zones) {
                    event.addZoneIds(zone.getId());
                }
                break;
            case 1003:
                // columns
                ZoneItemRepository zoneItemRepository = ZoneItemRepository.ZoneItemRepositoryFactory.create();
                v = TextUtils.isEmpty(selectedZone.getId())
                        ? zoneItemRepository.sendColumnCommand(columns, selectedZone.getZone(), null)
                        : zoneItemRepository.sendColumnCommand(columns, null, selectedZone.getId());
                // Only the first column's zone is recorded; the size check means an empty list
                // adds nothing.
                if (columns.size() > 0) {
                    event.addZoneIds(columns.get(0).getZone());
                }
                break;
            case 1004:
                // items
                DeviceCommandRepository deviceCommandRepository = DeviceCommandRepository.DeviceCommandRepositoryFactory.create();
                v = TextUtils.isEmpty(selectedZone.getId())
                        ? deviceCommandRepository.sendItemCommand(items, selectedZone.getZone(), null)
                        : deviceCommandRepository.sendItemCommand(items, null, selectedZone.getId());
                // Likewise, only the first item's zone is recorded.
                if (items.size() > 0) {
                    event.addZoneIds(items.get(0).getZoneId());
                }
                break;
            default:
                break;
        }

        if (v == null) {
            return;
        }

        // Added after the null check, so an unhandled type posts nothing. The target's zone is
        // recorded even when a column id was sent.
        event.addZoneIds(selectedZone.getZone());
        v.compose(getAttachedView().bindToLife())
                .subscribe(new CallbackSubscriber(
                        new ResultCallback<BaseResponse>() {
                            @Override
                            public void onSuccess(BaseResponse result) {
                                getAttachedView().showMessage("设置区域成功!");
                                // The event is posted before finishSave, so subscribers receive it
                                // before the view's save-finished handling runs.
                                EventBus.getDefault().post(event);
                                getAttachedView().finishSave();
                            }

                            @Override
                            public void onFailure(Throwable error) {
                            }
                        }));
    }
}
