/*
 * Shared base for the zone-picking presenters. It holds the zones, columns or items being acted on
 * plus a type code, builds the two-level zone list for the view, and leaves saveZone to
 * subclasses. The constructor attaches the view and replaces null lists with empty ones, so
 * subclasses can iterate them without null checks. loadZones fetches the active account's shared
 * zones and wraps each one in an ExpandZoneItem. Each item gets one selectable child per column
 * and one extra child that carries only the zone id; the view then shows the list and preselects
 * the default zone.
 */
package com.talteria.clorisapp.mvp.setzone;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.talteria.clorisapp.base.BasePresenter;
import com.talteria.clorisapp.data.bean.aux.SelectMultiEntity;
import com.talteria.clorisapp.data.bean.local.ExpandZoneItem;
import com.talteria.clorisapp.data.bean.response.Column;
import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.data.bean.response.Zone;
import com.talteria.clorisapp.manager.AccountManager;
import com.talteria.clorisapp.mvp.setzone.contract.SetZoneContract;
import com.talteria.clorisapp.net.callback.CallbackSubscriber;
import com.talteria.clorisapp.net.callback.ResultCallback;
import com.talteria.clorisapp.remote.device.ZoneService;
import com.talteria.clorisapp.exception.TalteriaException;

import java.util.ArrayList;
import java.util.List;

public abstract class SetZonePresenter extends BasePresenter<SetZoneContract.ZoneView>
        implements SetZoneContract.ZonePresenter {

    protected List<Zone> zones;
    protected List<Column> columns;
    protected List<Item> items;
    /**
     * Type code that the subclasses switch on: 1002, 1003 or 1004.
     */
    protected int type;

    /**
     * Set only when exactly one item is given; otherwise it stays null.
     */
    private Item singleItem;

    public SetZonePresenter(SetZoneContract.ZoneView zoneView,
                            List<Zone> zones,
                            List<Column> columns,
                            List<Item> items,
                            int type) {
        this.attachView(zoneView);
        this.zones = (zones != null) ? zones : new ArrayList<Zone>();
        this.columns = (columns != null) ? columns : new ArrayList<Column>();
        this.items = (items != null) ? items : new ArrayList<Item>();
        this.type = type;

        if (this.items.size() == 1) {
            this.singleItem = this.items.get(0);
        }
    }

    @Override
    public void loadZones() {
        // The request is tied to the view's lifecycle through bindToLife before subscribing.
        ZoneService.Factory.create().getSharedZones(AccountManager.getInstance().getAccountId())
                .compose(getAttachedView().bindToLife())
                .subscribe(new CallbackSubscriber(new ResultCallback<List<Zone>>() {
                    @Override
                    public void onSuccess(List<Zone> result) {
                        // zones
                        List<MultiItemEntity> list = new ArrayList<>();
                        for (Zone zone : result) {
                            ExpandZoneItem item = new ExpandZoneItem(zone);
                            for (Column column : zone.getColumns()) {
                                // Type 1 marks a column entry, which the activity's span lookup
                                // gives one grid cell.
                                SelectMultiEntity entity = new SelectMultiEntity(1);
                                entity.setData(column);
                                item.addSubItem(entity);
                            }
                            // extra entry for the zone itself: a column without id
                            SelectMultiEntity entity = new SelectMultiEntity(1);
                            // This column has a zone set but no id; both strategies check for an
                            // empty id and then send the zone id instead of a column id.
                            Column customColumn = new Column();
                            customColumn.setZone(zone.getId());
                            entity.setData(customColumn);
                            item.addSubItem(entity);
                            list.add(item);
                        }
                        getAttachedView().showZones(list);
                        // Called after showZones, so the rows exist when the default zone is
                        // selected.
                        getAttachedView().selectDefaultZone(findDefaultZoneId(result));
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        // Errors of type TalteriaException show no message here; any other error
                        // shows the load-failure message.
                        if (!(error instanceof TalteriaException)) getAttachedView().showMessage("区域加载失败");
                    }
                }));
    }

    /**
     * Returns the id of the first zone flagged as default, or an empty string when none is flagged
     * or the list is empty.
     */
    private String findDefaultZoneId(List<Zone> zones) {
        for (Zone zone : zones) {
            if (zone.isDefault()) {
                return zone.getId();
            }
        }
        return "";
    }

}
