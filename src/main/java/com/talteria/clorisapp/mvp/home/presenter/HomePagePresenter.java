/*
 * Shows one zone's home page: it loads the zone's columns of items from a per-zone cache or the
 * server, hands them to a ColumnDataProvider and redraws the attached view. It also runs the edit
 * actions (rename, delete, share, hide, reorder, bind) on whatever the user has selected. Two
 * selection stores, one for columns and one for items, record the picks; the two menu methods turn
 * them into button states, and the mode field decides which store a batch event or redraw works
 * on. Most server actions end with loadData(true), which refetches, clears both selections and
 * redraws. Weather for the default zone is fetched next to the columns and passed to the view.
 * Event handlers patch the in-memory data between reloads, and onReload detaches the event handler
 * and then the view.
 */
package com.talteria.clorisapp.mvp.home.presenter;

import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.talteria.clorisapp.adapter.HomePageEditAdapter;
import com.talteria.clorisapp.base.BasePresenter;
import com.talteria.clorisapp.cache.ColumnCache;
import com.talteria.clorisapp.cache.ColumnStore;
import com.talteria.clorisapp.data.bean.response.BaseResponse;
import com.talteria.clorisapp.data.bean.response.Column;
import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.data.bean.response.Zone;
import com.talteria.clorisapp.data.event.BatchEvent;
import com.talteria.clorisapp.data.event.ItemChangedEvent;
import com.talteria.clorisapp.data.event.MqttEvent;
import com.talteria.clorisapp.data.event.RefreshItemEvent;
import com.talteria.clorisapp.data.event.UpdateWeatherEvent;
import com.talteria.clorisapp.data.model.SortHelper;
import com.talteria.clorisapp.data.weather.Weather;
import com.talteria.clorisapp.manager.AccountManager;
import com.talteria.clorisapp.manager.WeatherManager;
import com.talteria.clorisapp.mvp.device.air.AirActivity;
import com.talteria.clorisapp.mvp.device.cac.CacAirActivity;
import com.talteria.clorisapp.mvp.device.cac.CacAirControllerActivity;
import com.talteria.clorisapp.mvp.device.curtain.CurtainActivity;
import com.talteria.clorisapp.mvp.device.ct.CtLightActivity;
import com.talteria.clorisapp.mvp.device.customir.view.CustomIrActivity;
import com.talteria.clorisapp.mvp.device.host.HostActivity;
import com.talteria.clorisapp.mvp.device.ircontroller.IrControllerActivity;
import com.talteria.clorisapp.mvp.device.jdmusic.view.BackgroudMusicActivity;
import com.talteria.clorisapp.mvp.device.laundry.LaundryActivity;
import com.talteria.clorisapp.mvp.device.lock.view.LockActivity;
import com.talteria.clorisapp.mvp.device.manipulator.ManipulatorActivity;
import com.talteria.clorisapp.mvp.device.none.GeneralSensorActivity;
import com.talteria.clorisapp.mvp.device.none.GowildActivity;
import com.talteria.clorisapp.mvp.device.onemotor.OneMotorActivity;
import com.talteria.clorisapp.mvp.device.rgb.view.RgbwLightActivity;
import com.talteria.clorisapp.mvp.device.sensor.cosensor.CoSensorActivity;
import com.talteria.clorisapp.mvp.device.sensor.doorsensor.DoorSensorActivity;
import com.talteria.clorisapp.mvp.device.sensor.gassensor.GasSensorActivity;
import com.talteria.clorisapp.mvp.device.sensor.motionsensor.MotionSensorActivity;
import com.talteria.clorisapp.mvp.device.sensor.smokesensor.SmokeSensorActivity;
import com.talteria.clorisapp.mvp.device.sensor.temphumiditysensor.TempHumiditySensorActivity;
import com.talteria.clorisapp.mvp.device.sensor.watersensor.WaterSensorActivity;
import com.talteria.clorisapp.mvp.device.smallzhi.SmallzhiActivity;
import com.talteria.clorisapp.mvp.device.vstarcam.view.VstarcamActivity;
import com.talteria.clorisapp.mvp.home.contract.ControlContract;
import com.talteria.clorisapp.mvp.home.presenter2.ColumnDataProvider;
import com.talteria.clorisapp.mvp.home.presenter2.ColumnStorage;
import com.talteria.clorisapp.mvp.home.presenter2.DeviceControlPresenter;
import com.talteria.clorisapp.mvp.home.presenter2.ItemStorage;
import com.talteria.clorisapp.net.callback.CallbackSubscriber;
import com.talteria.clorisapp.net.callback.ResultCallback;
import com.talteria.clorisapp.remote.device.DeviceCommandRepository;
import com.talteria.clorisapp.remote.device.ShareService;
import com.talteria.clorisapp.remote.device.WeatherService;
import com.talteria.clorisapp.remote.device.ZoneItemRepository;
import com.talteria.clorisapp.util.DeviceTypeManager;
import com.talteria.clorisapp.util.LanguageHelper;
import com.talteria.clorisapp.util.LocationHelper;
import com.talteria.clorisapp.util.WeatherIconMapper;
import com.videogo.openapi.EZOpenSDK;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * One object serves as the column, device and scene presenter of the contract, so all three share
 * the same selections and data; every method that calls getAttachedView() needs the view attached
 * by the constructor and not yet removed by onReload.
 */
public class HomePagePresenter extends BasePresenter<ControlContract.ControlView>
        implements ControlContract.ColumnPresenter, ControlContract.DevicePresenter, ControlContract.ScenePresenter {


    /**
     * Null until setAdapter is called; clearColumnSelection and selectAllColumns iterate its data,
     * so they need the adapter set first.
     */
    private HomePageEditAdapter adapter;

    /**
     * Compared against 1000, 1001 and 1002; any other value makes batch events and menu refreshes
     * do nothing, while refreshViews still draws the placeholder list.
     */
    private int mode;

    /**
     * Columns the user has picked; renameZone acts on its first entry and deleteSelectedColumns
     * sends all of its ids.
     */
    private ColumnStorage columnSelection;

    /**
     * Items the user has picked; renameItem uses the first entry, while delete, share, unshare and
     * hide send all ids.
     */
    private ItemStorage deviceSelection;

    /**
     * Holds the loaded columns; the same instance is given to eventHandler, so MQTT updates and
     * the edits made here change the same Column and Item objects.
     */
    private ColumnDataProvider columnData;

    /**
     * Resubscribed by applyColumns after each load and detached in onReload; isItemVisible also
     * delegates to it.
     */
    private DeviceControlPresenter eventHandler;

    /**
     * Stays false until the first applyColumns, and until then updateAddButton returns without
     * touching the view.
     */
    private boolean columnsLoaded;

    /**
     * Events tagged with a different zone id are ignored, and weather is loaded only when this
     * zone is the default one.
     */
    private Zone zone;

    /**
     * Keyed by zone id: loadData reads from it and applyColumns writes each list it applies back
     * into it.
     */
    private ColumnStore columnCache;

    /**
     * The view is attached before eventHandler is built because its constructor receives
     * getAttachedView(); nothing is loaded here, so the caller must call loadData.
     */
    public HomePagePresenter(ControlContract.ControlView view, Zone defaultZone, int defaultMode) {
        this.attachView(view);
        this.deviceSelection = new ItemStorage();
        this.columnSelection = new ColumnStorage();
        this.columnData = new ColumnDataProvider();
        this.eventHandler = new DeviceControlPresenter(columnData, getAttachedView());
        zone = defaultZone;
        this.mode = defaultMode;
        this.columnCache = ColumnCache.getInstance();


    }

    /**
     * Sends the new province and city; on success a forced reload refetches the columns and
     * weather through loadData(true), and a failure leaves everything as it was.
     */
    @Override
    public void updateZoneSetting(String provinces, String city) {
        ZoneItemRepository.ZoneItemRepositoryFactory.create()
                .fetchStatusWithLanguage(provinces, city)
                .compose(this.getAttachedView().bindToLife())
                .subscribe(new CallbackSubscriber<>(new ResultCallback<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse data) {
                        // Passing true skips the cache so the server's copy replaces the local
                        // one.
                        HomePagePresenter.this.loadData(true);
                    }

                    @Override
                    public void onFailure(Throwable throwable) {

                    }
                }));
    }

    /**
     * Must be called before any batch event that selects or clears columns reaches this presenter.
     */
    public void setAdapter(HomePageEditAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Acts on the first selected column only; with no selection it returns before any request.
     */
    @Override
    public void renameZone(String name) {
        if (columnSelection.isEmpty()) {
            return;
        }
        // Looked up before the request so that on success both the selection entry and the
        // provider's column get the new name; if the lookup returns null only the selection entry
        // changes.
        final Column column = columnData.findColumn(columnSelection.getFirst());
        ZoneItemRepository.ZoneItemRepositoryFactory.create()
                .fetchStatusByLanguage(columnSelection.getFirst().getId(), name)
                .compose(this.getAttachedView().bindToLife())
                .subscribe(new CallbackSubscriber<>(new ResultCallback<BaseResponse>() {

                    @Override
                    public void onSuccess(BaseResponse data) {
                        columnSelection.getFirst().setName(LanguageHelper.toName(name));
                        if (column != null) {
                            column.setName(LanguageHelper.toName(name));
                        }
                        // Leaves edit mode only after the server accepted the name; on failure the
                        // view stays editable.
                        getAttachedView().setEditable(false);
                    }


                    @Override
                    public void onFailure(Throwable throwable) {

                    }
                }));
    }

    /**
     * With no selection this does nothing. The reload on success clears the selection through
     * applyColumns.
     */
    @Override
    public void deleteSelectedColumns() {
        if (columnSelection.isEmpty()) {
            return;
        }
        // All selected column ids go out in one request, so the columns are deleted together and
        // the page reloads once.
        ZoneItemRepository.ZoneItemRepositoryFactory.create()
                .fetchStatuses(columnSelection.getIds())
                .compose(this.getAttachedView().bindToLife())

                .subscribe(new CallbackSubscriber<>(new ResultCallback<BaseResponse>() {

                    @Override
                    public void onSuccess(BaseResponse data) {
                        HomePagePresenter.this.loadData(true);
                    }

                    @Override
                    public void onFailure(Throwable throwable) {

                    }
                }));
    }

    /**
     * Swaps the two columns in the local data, then redraws the list with placeholders.
     */
    @Override
    public void reorderColumnItems(String origin, String target) {
        updateItemName(origin, target);
        // This always uses the placeholder list, even in mode 1002, where refreshViews would draw
        // the shown list instead.
        this.getAttachedView().showItems(columnData.buildListWithPlaceholders());
    }

    /**
     * Both callbacks are empty: nothing local changes and nothing is reloaded, so the view shows
     * the binding only after a later load.
     */
    @Override
    public void bindItems(String origin, String destId) {
        ZoneItemRepository.ZoneItemRepositoryFactory.create()
                .fetchStatus(origin, destId)
                .compose(this.getAttachedView().bindToLife())
                .subscribe(new CallbackSubscriber<>(new ResultCallback<BaseResponse>() {

                    @Override
                    public void onSuccess(BaseResponse data) {
                    }


                    @Override
                    public void onFailure(Throwable throwable) {

                    }
                }));
    }

    /**
     * Passes the items of every selected column, not the item selection, to showDevices.
     */
    @Override
    public void refreshSelectionState() {
        this.getAttachedView().showDevices(columnSelection.getAllItems());

    }


    /**
     * Renames only the first selected item; an empty selection returns before any request.
     */
    @Override
    public void renameItem(String name) {
        if (deviceSelection.isEmpty()) {
            return;
        }
        final Item item = deviceSelection.getFirst();
        DeviceCommandRepository.DeviceCommandRepositoryFactory.create()
                .sendCommandWithLanguage(item.getId(), name)
                .compose(this.getAttachedView().bindToLife())
                .subscribe(new CallbackSubscriber<>(new ResultCallback<BaseResponse>() {

                    @Override
                    public void onSuccess(BaseResponse data) {
                        // The name is converted with LanguageHelper.toName before it is stored,
                        // the same conversion renameZone uses.
                        item.setName(LanguageHelper.toName(name));

                        // A renamed host is announced as a rename-host ItemChangedEvent, the kind
                        // onItemChanged handles in case 3 by updating the host name on dependent
                        // items.
                        if (DeviceTypeManager.isHostType(item.getDeviceType()))
                            EventBus.getDefault().post(
                                    ItemChangedEvent.newRenameHostEvent(item)
                            );
                        getAttachedView().setEditable(false);
                    }


                    @Override
                    public void onFailure(Throwable throwable) {
                    }
                }));
    }

    @Override
    public void deleteSelectedItems() {
        if (deviceSelection.isEmpty()) {
            return;
        }
        // The events are built from the selection as it is before the request, so the list stays
        // fixed while the request is in flight and is posted only on success.
        final List<ItemChangedEvent> events = new ArrayList<>();

        // Only three device types produce an event; for example, selecting one "ir-controller" and
        // one "door-sensor" yields one remove-IR-controller event, while both ids still go into
        // the delete request.
        for (Item item : deviceSelection.getItems()) {
            if (TextUtils.equals(item.getDeviceType(), "talteria-host")) {
                events.add(
                        ItemChangedEvent.newRemoveHostEvent(
                                item.getDeviceId()
                        )
                );
            } else if (TextUtils.equals(item.getDeviceType(), "ir-controller")) {
                events.add(
                        ItemChangedEvent.newRemoveIrControllerEvent(
                                item.getDeviceId()
                        )
                );
            } else if (TextUtils.equals(item.getDeviceType(), "cac-controller")) {
                events.add(
                        ItemChangedEvent.newRemoveAirControllerEvent(
                                item.getDeviceId()
                        )
                );
            }
        }

        DeviceCommandRepository.DeviceCommandRepositoryFactory.create()
                .sendCommands(deviceSelection.getIds())
                .compose(this.getAttachedView().bindToLife())
                .subscribe(new CallbackSubscriber<>(new ResultCallback<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse data) {
                        for (ItemChangedEvent event : events) {
                            EventBus.getDefault().post(event);
                        }
                        // The reload runs after the events are posted, and applyColumns then
                        // clears both selections.
                        HomePagePresenter.this.loadData(true);
                    }

                    @Override
                    public void onFailure(Throwable throwable) {

                    }
                }));
    }

    /**
     * Shares every selected item with the account's sharer; the getSharer() result is dereferenced
     * directly, so AccountManager must hold a sharer object when this runs.
     */
    @Override
    public void shareItem() {
        if (deviceSelection.isEmpty()) {
            return;
        }
        ShareService.Factory.create()
                .sendToAll(
                        AccountManager.getInstance().getSharer().getSharer(),
                        deviceSelection.getIds()
                )
                .compose(this.getAttachedView().bindToLife())
                .subscribe(new CallbackSubscriber<>(new ResultCallback<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse data) {
                        HomePagePresenter.this.loadData(true);
                    }

                    @Override
                    public void onFailure(Throwable throwable) {

                    }
                }));
    }

    /**
     * Sends all selected ids and reloads on success; with nothing selected no request is made.
     */
    @Override
    public void removeSharedItem() {
        if (deviceSelection.isEmpty()) {
            return;
        }
        DeviceCommandRepository.DeviceCommandRepositoryFactory.create()
                .sendLocalizedCommands(deviceSelection.getIds())
                .compose(this.getAttachedView().bindToLife())
                .subscribe(new CallbackSubscriber<>(new ResultCallback<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse data) {
                        HomePagePresenter.this.loadData(true);
                    }

                    @Override
                    public void onFailure(Throwable throwable) {

                    }
                }));
    }

    /**
     * Reorders inside one column and in memory only: one pass records the index of the dragged and
     * target ids, and if either is absent it returns false and leaves the list as it was.
     */
    @Override
    public boolean swapItems(Column toColumn, Item dragged, Item target) {
        int dragPos = -1;
        int targetPos = -1;

        // When an id appears more than once, the last matching index wins because the loop keeps
        // overwriting.
        for (int i = 0; i < toColumn.getItems().size(); ++i) {
            Item item = toColumn.getItems().get(i);
            if (TextUtils.equals(item.getId(), dragged.getId())) {
                dragPos = i;
            }
            if (TextUtils.equals(item.getId(), target.getId())) {
                targetPos = i;
            }
        }
        if (dragPos == -1 || targetPos == -1) {
            return false;
        }

        // For example, with items [a, b, c], dragging c onto a gives dragPos 2 and targetPos 0,
        // and those two positions go to SortHelper.swap.
        SortHelper.swap(toColumn.getItems(), dragPos, targetPos);
        return true;
    }

    /**
     * Fire-and-forget like bindItems: no local change and no reload follow either outcome.
     */
    @Override
    public void attachItem(String columnId, String itemId) {
        DeviceCommandRepository.DeviceCommandRepositoryFactory.create()
                .sendCommand(columnId, itemId)
                .compose(this.getAttachedView().bindToLife())
                .subscribe(new CallbackSubscriber<BaseResponse>(new ResultCallback<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse data) {
                    }

                    @Override
                    public void onFailure(Throwable throwable) {

                    }
                }));
    }

    /**
     * Also fire-and-forget; both callbacks are empty.
     */
    @Override
    public void detachItem(String dragStart, String child) {
        DeviceCommandRepository.DeviceCommandRepositoryFactory.create()
                .sendCommandWithKey(dragStart, child)
                .compose(this.getAttachedView().bindToLife())
                .subscribe(new CallbackSubscriber<BaseResponse>(
                        new ResultCallback<BaseResponse>() {
                            @Override
                            public void onSuccess(BaseResponse data) {
                            }

                            @Override
                            public void onFailure(Throwable throwable) {
                            }
                        }
                ));
    }

    /**
     * Only items flagged new send a request, so a second call for the same item returns at once.
     */
    @Override
    public void markItemViewed(Item item, int position) {
        if (!item.isNew()) {
            return;
        }
        // The flag is cleared before the request, so it stays cleared locally even if the request
        // fails.
        item.setNew(false);
        viewedItemRequest(item)
                .subscribe(new CallbackSubscriber<>(new ResultCallback<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse data) {
                        // Only the single row at position is redrawn, and only once the server
                        // confirmed.
                        getAttachedView().notifyItemChanged(position);
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                    }
                }));
    }

    /**
     * Takes the same sharer-or-owner split as fetchColumns: a sharer account reports through
     * ShareService with the sharer attached, any other account through the device repository.
     */
    private Observable<BaseResponse> viewedItemRequest(Item item) {
        if (AccountManager.getInstance().hasSharer()) {
            return ShareService.Factory.create().sendToSharer(
                    item.getId(),
                    AccountManager.getInstance().getSharer().getSharer()
            );
        } else {
            return DeviceCommandRepository.DeviceCommandRepositoryFactory.create()
                    .sendCommandById(item.getId());
        }

    }


    /**
     * Toggles hiding for the whole selection at once and does nothing when the selection is empty.
     */
    @Override
    public void setItemsHidden() {
        if (deviceSelection.isEmpty()) {
            return;
        }
        // hasSelectedItems returns deviceSelection.allVisible(), so if every selected item is
        // visible they are all hidden; for example, with two selected items of which one is
        // hidden, hidden is false and both become visible.
        boolean hidden = hasSelectedItems();

        DeviceCommandRepository.DeviceCommandRepositoryFactory.create()
                .sendRepeatedCommands(hidden, deviceSelection.getIds())
                .subscribe(new CallbackSubscriber<BaseResponse>(new ResultCallback<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse data) {
                        // Local flags change only after the server accepted the request, and then
                        // the list is redrawn.
                        deviceSelection.setAllHidden(hidden);

                        getAttachedView().refreshList();
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                    }
                }));
    }

    /**
     * Returns whatever eventHandler.sendCommand returns for this item.
     */
    @Override
    public boolean isItemVisible(Item item) {
        return eventHandler.sendCommand(item);
    }

    @Override
    public void showSelectedItems() {
        // Shows the item selection, in contrast to refreshSelectionState, which shows the items of
        // the selected columns.
        this.getAttachedView().showDevices(deviceSelection.getItems());
    }

    @Override
    public void toggleColumnSelected(Column column) {
        // The flag is flipped first, and its new value decides whether the column is added to or
        // removed from the selection.
        column.setSelected(!column.isSelected());
        if (column.isSelected()) {
            columnSelection.addColumn(column);
        } else {
            columnSelection.removeColumn(column);
        }
        // The column menu is refreshed before the select-all label so the buttons match the new
        // selection.
        refreshItemMenu();
        updateColumnSelectLabel();
    }

    @Override
    public void toggleItemSelected(Item item) {
        // Flips the flag and then adds or removes by its new value, which keeps the flag and the
        // store in step.
        item.setSelected(!item.isSelected());
        if (item.isSelected()) {
            deviceSelection.addItem(item);
        } else {
            deviceSelection.removeItem(item);
        }
        // The menu is refreshed even when the item's column cannot be found below.
        refreshDeviceMenu();
        // If no column matches, the method returns here and skips the select-all label and the
        // list redraw.
        Column column = findColumn(item.getColumnId());
        if (column == null) {
            return;
        }
        // The column counts as selected only when every item in it is selected; a column with no
        // items comes out selected because the loop never runs.
        boolean selected = true;
        for (Item current : column.getItems()) {
            if (!current.isSelected()) {
                selected = false;
                break;
            }
        }
        column.setSelected(selected);
        updateSelectAllLabel();
        this.getAttachedView().refreshList();
    }

    /**
     * The column's current flag picks the direction, and each item's own flag is checked so that
     * nothing is added twice or removed when absent.
     */
    @Override
    public void selectAllItemsInColumn(Column column) {
        if (column.isSelected()) {
            // Example: a selected column with items a (selected) and b (not) removes only a from
            // the store, clears both flags and leaves the column unselected.
            for (Item item : column.getItems()) {
                if (item.isSelected()) {
                    deviceSelection.removeItem(item);
                }
                item.setSelected(false);
            }

        } else {
            for (Item item : column.getItems()) {
                if (!item.isSelected()) {
                    deviceSelection.addItem(item);
                }
                item.setSelected(true);
            }
        }
        // The column flag is flipped only after its items, so the direction chosen above stays the
        // same for the whole loop.
        column.setSelected(!column.isSelected());
        updateSelectAllLabel();
        refreshDeviceMenu();
    }

    /**
     * Copies the name and hidden flag from the event's item onto the matching in-memory item and
     * redraws the list.
     */
    public void onRefreshItemEvent(final RefreshItemEvent event) {
        // Events for items of another zone are dropped here.
        if (!TextUtils.equals(zone.getId(), event.getItem().getZoneId())) {
            return;
        }
        // The chain runs synchronously over the in-memory lists, with the column matched by id
        // first and then the item by id; no match means no change and no redraw.
        Observable.from(columnData.getColumns())
                .filter(new Func1<Column, Boolean>() {
                    @Override
                    public Boolean call(Column column) {
                        return TextUtils.equals(column.getId(), event.getItem().getColumnId());
                    }
                })
                .flatMap(new Func1<Column, Observable<Item>>() {
                    @Override
                    public Observable<Item> call(Column column) {
                        return Observable.from(column.getItems());
                    }
                })
                .filter(new Func1<Item, Boolean>() {
                    @Override
                    public Boolean call(Item item) {
                        return TextUtils.equals(item.getId(), event.getItem().getId());
                    }
                })
                .subscribe(new Action1<Item>() {
                    @Override
                    public void call(Item item) {
                        item.setName(event.getItem().getName());
                        item.setHidden(event.getItem().isHidden());

                        getAttachedView().refreshList();
                    }
                });


    }

    /**
     * Only the default zone shows weather, so events reaching any other zone are ignored.
     */
    public void onWeatherUpdated(UpdateWeatherEvent event) {
        if (!zone.isDefault()) {
            return;
        }
        loadWeather(event.getCity());
    }

    /**
     * Events for other zones are ignored; after the switch the menu for the current mode is
     * refreshed, so for a mode other than 1000 or 1001 nothing happens at all.
     */
    @Override
    public void onBatchEvent(BatchEvent event) {
        if (!TextUtils.equals(event.getZone().getId(), zone.getId())) {
            return;
        }
        // event 0 clears the selection, event 1 selects everything;
        // mode 1000 works on items, mode 1001 on columns
        switch (event.getEvent()) {
            case 0:
                if (mode == 1000) {
                    clearSelectionState(true);
                } else if (mode == 1001) {
                    clearColumnSelection();
                }
                break;
            case 1:
                if (mode == 1000) {
                    selectAllItems();
                } else if (mode == 1001) {
                    selectAllColumns();
                }
                break;
            default:
                break;
        }
        // refreshDeviceMenu reads the item selection and refreshItemMenu reads the column
        // selection, which matches the modes handled above.
        if (mode == 1000) {
            refreshDeviceMenu();
        } else if (mode == 1001) {
            refreshItemMenu();
        }
    }

    /**
     * JSON errors thrown by the handler are caught and printed, so a malformed message goes no
     * further than this method.
     */
    public void onMqttEvent(MqttEvent event) {
        try {
            this.eventHandler.onMqttEvent(event);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each removal case updates both columnData and deviceSelection so the selection never keeps
     * an item that is no longer shown, and then redraws.
     */
    public void onItemChanged(ItemChangedEvent itemChangedEvent) {
        // 0: device removed, 1: host removed, 2: IR controller removed,
        // 3: host renamed, 4: air controller removed
        switch (itemChangedEvent.getEventType()) {
            case 0:
                String id = itemChangedEvent.getId();

                columnData.removeItemByDeviceId(id);
                deviceSelection.removeByDeviceId(id);

                refreshViews();
                break;
            case 1:
                String hostId = itemChangedEvent.getHostId();

                columnData.removeItemsByHostId(hostId);
                deviceSelection.removeByHostId(hostId);

                refreshViews();
                break;
            case 2:
                String irControllerId = itemChangedEvent.getIrControllerId();

                columnData.removeItemsByIrControllerId(irControllerId);
                deviceSelection.removeByIrControllerId(irControllerId);


                refreshViews();
                break;
            case 3:
                Item dependItem = itemChangedEvent.getDependItem();

                // No redraw follows here; the new host name appears in the view at its next
                // redraw.
                columnData.updateHostName(dependItem.getDeviceId(), dependItem.getName());
                break;
            case 4:
                String cacControllerId = itemChangedEvent.getCacControllerId();

                columnData.removeItemsByControllerId(cacControllerId);
                deviceSelection.removeByControllerId(cacControllerId);

                refreshViews();
                break;
            default:
                break;
        }
    }

    /**
     * A false refreshMode is a normal open: the view is notified first and a non-empty cached list
     * is used without any request, while true, or a null or empty cache, fetches from the server.
     */
    public void loadData(boolean refreshMode) {
        if (!refreshMode) {
            this.getAttachedView().notifyDataChanged();
        }
        List<Column> cache = columnCache.load(this.zone.getId());

        // Example: opening a zone with three cached columns applies them at once; after a delete,
        // refreshMode is true and the cache is bypassed.
        if (!refreshMode && cache != null && cache.size() != 0) {
            applyColumns(cache);
        } else {

            fetchColumns()
                    .compose(this.getAttachedView().bindToLife())
                    .subscribe(new CallbackSubscriber<>(new ResultCallback<List<Column>>() {
                        @Override
                        public void onSuccess(List<Column> data) {
                            applyColumns(data);
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            // A failed fetch only ends with showEditMode, the same final call
                            // applyColumns makes, and the data is left as it was.
                            getAttachedView()
                                    .showEditMode();
                        }
                    }));
        }
        // Cached weather is shown directly only for the default zone; otherwise loadWeather is
        // called with the stored city or, when that is empty, the current location's city, and for
        // a non-default zone loadWeather returns without doing anything.
        if (WeatherManager.getInstance().hasWeather() && zone.isDefault()) {
            showWeather(
                    WeatherManager.getInstance().getWeather(),
                    WeatherManager.getInstance().getCityDisplay()
            );
        } else if (!TextUtils.isEmpty(WeatherManager.getInstance().getCity())) {
            loadWeather(WeatherManager.getInstance().getCity());
        } else {
            loadWeather(LocationHelper.getCurrentCity());
        }
    }

    /**
     * Applies a freshly loaded list, whether cached or fetched; the order matters because both
     * selections still point at the objects of the list being replaced.
     */
    private void applyColumns(List<Column> columns) {
        this.columnsLoaded = true;
        this.getAttachedView().showLoading();

        // Both selections are cleared because their entries belong to the list being replaced.
        deviceSelection.clear();
        columnSelection.clear();

        columnData.setColumns(columns);
        // The event handler is resubscribed against the new columns held by columnData.
        eventHandler.subscribeAll();

        // Saves on every apply, so a cache hit writes the same list back.
        columnCache.save(columns, this.zone.getId());
        refreshViews();

        getAttachedView().showEditMode();
    }

    /**
     * Redraws from columnData: the column summary first, then the main list, where mode 1002 gets
     * the shown list and every other mode the list with placeholders; then the menu for the mode
     * and the add button.
     */
    private void refreshViews() {

        this.getAttachedView().appendItems(columnData.buildColumnSummaryList());
        this.getAttachedView().showItems(
                mode == 1002 ?
                        columnData.buildShownList() :
                        columnData.buildListWithPlaceholders()
        );

        if (mode == 1000) {
            refreshDeviceMenu();
        } else if (mode == 1001) {
            refreshItemMenu();
        }

        updateAddButton(this.mode);
    }


    /**
     * Stores the city in WeatherManager before requesting, so loadData can find it next time; for
     * a non-default zone it returns before storing anything.
     */
    private void loadWeather(final String city) {
        if (this.zone.isDefault()) {
            WeatherManager.getInstance().setCity(city);
        } else {
            return;
        }

        // An empty or null city sends no request: an empty Weather is stored and shown with a
        // fixed placeholder label, and a short toast is raised.
        if (!TextUtils.isEmpty(city)) {
            WeatherService.Factory.create()
                    .getWeather(city)
                    .subscribe(new CallbackSubscriber<>(new ResultCallback<Weather>() {
                        @Override
                        public void onSuccess(Weather data) {
                            WeatherManager.getInstance().setWeather(data);
                            showWeather(data, city);
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            // A failed request also stores and shows an empty Weather, but still
                            // labelled with the requested city.
                            Weather weather = new Weather();
                            WeatherManager.getInstance().setWeather(weather);
                            showWeather(weather, city);
                        }
                    }));
        } else {
            Weather weather = new Weather();
            WeatherManager.getInstance().setWeather(weather);
            showWeather(weather, "暂无数据");
            this.getAttachedView().showShortToast("定位失败");
        }
    }

    /**
     * Turns a Weather into the view's values, using dashes for any missing type, temperature range
     * or air quality.
     */
    private void showWeather(Weather data, String city) {
        // The weather request is not bound to the page, which onReload may have detached.
        if (!isViewAttached()) return;
        String type = "——";
        if (!TextUtils.isEmpty(data.getType())) {
            type = data.getType();
        }

        String tempRange = "——";
        // Both bounds at 0 count as missing; for example, low 12 and high 20 give "12~20℃", while
        // 0 and 0 give "——℃".
        if (data.getTempLow() != 0 || data.getTempHigh() != 0) {
            tempRange = String.format("%s~%s℃", String.valueOf(data.getTempLow()),
                    String.valueOf(data.getTempHigh()));
        } else {
            tempRange = String.format("%s℃", tempRange);
        }

        String quality = "——";
        if (!TextUtils.isEmpty(data.getQuality())) {
            quality = data.getQuality();
        }
        // The icon is looked up from the raw type, so a missing type is passed to
        // WeatherIconMapper as it is and not as the dash placeholder.
        this.getAttachedView().showDeviceDialog(data.getTemp(),
                WeatherIconMapper.getWeatherIconRes(data.getType()),
                String.format("%s %s | %s | 室外空气 %s", city, type, tempRange, quality));
    }

    /**
     * A sharer account loads the columns shared for this zone id; any other account loads the
     * zone's own columns, passing the whole zone and true.
     */
    private Observable<List<Column>> fetchColumns() {
        if (AccountManager.getInstance().hasSharer()) {
            return ShareService.Factory
                    .create()
                    .getSharedColumnsOf(zone.getId());
        } else {
            return ZoneItemRepository.ZoneItemRepositoryFactory.create()
                    .fetchColumns(this.zone, true);
        }
    }


    /**
     * Before the first load nothing changes; afterwards, if any column has items the loading state
     * is hidden, and if all are empty, mode 1002 hides edit mode while other modes hide the
     * loading state.
     */
    private void updateAddButton(int mode) {
        if (!columnsLoaded) {
            return;
        }
        if (!columnData.isAllColumnsEmpty()) {
            getAttachedView().hideLoading();
        } else {
            if (mode == 1002) {
                getAttachedView().hideEditMode();
            } else {
                getAttachedView().hideLoading();
            }
        }
    }

    /**
     * The handler is detached before the view; showWeather checks isViewAttached because a weather
     * response can still arrive after this.
     */
    public void onReload() {
        eventHandler.detach();
        detachView();
    }

    /**
     * Builds the button states for the column selection, with arguments in the order hide, rename,
     * detach, delete, share, remove.
     */
    private void refreshItemMenu() {
        boolean canRename = false;
        boolean detach = true;
        boolean del = true;
        boolean share = true;
        boolean delete = false;
        boolean hide = false;
        // Example: two columns selected, none of them common and all items online, gives rename
        // off and detach, delete and share on; hide and the last flag stay off in this menu in
        // every case.
        if (columnSelection.isEmpty()) {
            canRename = false;
            share = del = detach = false;
        } else {
            if (columnSelection.getSize() == 1) {
                canRename = true;
            } else {
                canRename = false;
            }
        }
        // A common column among the selection blocks rename and delete, even with just one column
        // selected.
        if (columnSelection.hasCommonColumn()) {
            canRename = false;
            del = false;
        }
        if (!columnSelection.allItemsOnline()) {
            detach = false;
        }


        this.getAttachedView().setButtonsEnabled(hide, canRename, detach, del, share, delete);
    }

    /**
     * Builds the button states for the item selection; a sharer account only switches select mode
     * on or off, and the buttons are left untouched.
     */
    private void refreshDeviceMenu() {
        boolean canRename = false;
        boolean detach = true;
        boolean del = true;
        boolean share = true;
        boolean delete = true;
        boolean hide = true;

        if (AccountManager.getInstance().hasSharer()) {
            if (deviceSelection.isEmpty()) {
                this.getAttachedView().setSelectMode(false, false);
            } else {
                this.getAttachedView().setSelectMode(true, true);
            }
        } else {
            if (deviceSelection.isEmpty()) {
                canRename = false;
                del = detach = false;
            } else {
                // Rename is offered only for exactly one selected item.
                if (deviceSelection.getSize() == 1) {
                    canRename = true;
                } else {
                    canRename = false;
                }
            }

            // Share and remove follow delete, so all three turn off together when the selection is
            // empty; hide stays on.
            share = delete = del;


            // One offline item anywhere in the selection disables detach; for example, a single
            // offline item gives rename, delete, share and remove on and detach off.
            if (!deviceSelection.allItemsOnline()) {
                detach = false;
            }

            this.getAttachedView()
                    .setButtonsEnabled(
                            hide,
                            canRename, detach, del, share, delete
                    );
        }
    }


    /**
     * Clears both selections without redrawing; enterSelectMode redraws right after.
     */
    private void clearSelection() {

        clearColumnSelection();

        clearSelectionState(false);
    }

    /**
     * Clears the item flags before emptying the store so that no item keeps a selected flag, then
     * clears every column's flag; the column selection store itself is not touched.
     */
    private void clearSelectionState(boolean refresh) {
        deviceSelection.deselectAll();
        deviceSelection.clear();

        for (Column column : columnData.getColumns()) {
            column.setSelected(false);
        }
        if (refresh) {
            this.getAttachedView()
                    .refreshList();
        }
    }

    public void clearColumnSelection() {
        // Walks the adapter's rows, not columnData, and clears only the entries that are Columns.
        for (MultiItemEntity entity : adapter.getData()) {
            if (entity instanceof Column) {
                Column v = (Column) entity;
                v.setSelected(false);
            }
        }
        columnSelection.clear();

        // showSaveSuccess runs even when nothing was selected.
        getAttachedView().showSaveSuccess();
    }

    /**
     * Only stores the value; nothing is redrawn until the next refreshViews, enterSelectMode or
     * exitSelectMode.
     */
    @Override
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void enterSelectMode() {
        this.clearSelection();
        // Select mode draws the shown list without placeholders, the same list refreshViews draws
        // for mode 1002.
        this.getAttachedView().showItems(columnData.buildShownList());
        updateAddButton(this.mode);

    }

    @Override
    public void exitSelectMode() {
        // Only the item selection is cleared here; the column selection is kept.
        this.clearSelectionState(false);
        this.getAttachedView().showItems(columnData.buildListWithPlaceholders());

        updateAddButton(this.mode);
    }

    /**
     * Adds only items not yet selected, so a second call adds nothing new; the menu is refreshed
     * by onBatchEvent after this returns.
     */
    private void selectAllItems() {
        for (Column column : this.columnData.getColumns()) {
            column.setSelected(true);

            for (Item item : column.getItems()) {
                if (!item.isSelected()) {
                    item.setSelected(true);
                    deviceSelection.addItem(item);
                }
            }
        }
        this.getAttachedView().refreshList();
    }

    private void updateSelectAllLabel() {
        if (columnData.isAllSelected()) {
            // init is called when everything is selected and showLoading otherwise, the same pair
            // updateColumnSelectLabel uses for columns.
            this.getAttachedView().init();
        } else {
            this.getAttachedView().showLoading();
        }
    }


    /**
     * Compares counts only; for example, 3 selected columns out of 3 count as all selected.
     */
    private boolean isAllColumnsSelected() {
        return columnSelection.getSize() == columnData.getColumnCount();
    }

    private void updateColumnSelectLabel() {
        if (isAllColumnsSelected()) {
            this.getAttachedView().init();
        } else {
            this.getAttachedView().showLoading();
        }
    }

    private void selectAllColumns() {


        // Takes its columns from the adapter's rows and adds only those not already selected, so
        // the store gets no duplicates from this loop.
        for (MultiItemEntity entity : adapter.getData()) {
            if (entity instanceof Column) {
                Column v = (Column) entity;
                if (!v.isSelected()) {
                    v.setSelected(true);
                    columnSelection.addColumn(v);
                }
            }
        }

        getAttachedView().showSaveSuccess();
    }

    /**
     * Returns whether every selected item is visible; setItemsHidden uses it to choose the
     * direction.
     */
    public boolean hasSelectedItems() {
        return deviceSelection.allVisible();
    }

    /**
     * Delegates to columnData; toggleItemSelected relies on a null result when no column matches.
     */
    public Column findColumn(String columnId) {
        return columnData.findColumnById(columnId);
    }

    public List<Item> getSelectedItems() {
        return deviceSelection.getItems();
    }

    public List<Column> getSelectedColumns() {
        return columnSelection.getColumns();
    }


    /**
     * A null result means no screen opens. "oblatix" opens the EZOpenSDK login page instead, and
     * unknown types also give null. A null device type throws NullPointerException from the string
     * switch.
     */
    @Override
    public Class getDeviceActivity(Item item) {
        // Matching is exact and case-sensitive; "motor-control-1-way" and "motor-control-2-way"
        // share OneMotorActivity, and "knot-lock" and "lock" share LockActivity.
        switch (item.getDeviceType()) {
            case "door-sensor": {
                return DoorSensorActivity.class;
            }
            case "water-sensor": {
                return WaterSensorActivity.class;

            }
            case "motion-sensor": {
                return MotionSensorActivity.class;

            }
            case "gas-sensor": {
                return GasSensorActivity.class;

            }
            case "co-sensor": {
                return CoSensorActivity.class;

            }
            case "smoke-sensor": {
                return SmokeSensorActivity.class;

            }
            case "humiture-sensor": {
                return TempHumiditySensorActivity.class;

            }

            case "motor-control-1-way":
            case "motor-control-2-way": {
                return OneMotorActivity.class;

            }
            case "manipulator": {
                return ManipulatorActivity.class;

            }
            case "built-in-motor": {
                return CurtainActivity.class;
            }
            case "talteria-host": {
                return HostActivity.class;
            }
            case "ir-controller": {
                return IrControllerActivity.class;

            }
            case "air-conditioner": {
                return AirActivity.class;

            }
            case "background-music": {
                return BackgroudMusicActivity.class;

            }
            case "general-sensor": {
                return GeneralSensorActivity.class;
            }
            case "smallzhi": {
                return SmallzhiActivity.class;
            }
            case "custom-ir": {
                return CustomIrActivity.class;
            }
            case "vstarcam": {
                return VstarcamActivity.class;
            }
            case "oblatix": {
                // The login page is opened here as a side effect, before the caller receives null.
                EZOpenSDK.getInstance().openLoginPage();
                return null;
            }

            case "airer": {
                return LaundryActivity.class;
            }
            case "knot-lock":
            case "lock": {
                return LockActivity.class;
            }
            case "rgbw-light": {
                return RgbwLightActivity.class;
            }
            case "ct-light": {
                return CtLightActivity.class;
            }
            case "gowild": {
                return GowildActivity.class;
            }
            case "cac-controller": {
                return CacAirControllerActivity.class;
            }
            case "cac-conditioner": {
                return CacAirActivity.class;
            }
        }
        return null;
    }

    /**
     * Swaps the columns with ids origin and target.
     */
    private void updateItemName(String origin, String target) {
        // Only the in-memory order changes; no request is made, and reorderColumnItems just
        // redraws afterwards.
        columnData.swapColumns(origin, target);
    }

}
