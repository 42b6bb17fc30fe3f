/*
 * Shows the columns of devices and scenes in a zone as one grouped list, and routes a tapped entry
 * to the screen that builds a scene condition or action from it. initData reads the zone, the mode
 * and a parent item from the bundle. loadData then picks the request from the mode, flattens the
 * returned columns into header, item and divider rows, and hands them to the adapter. The click
 * listener acts only on item rows. A manual scene is posted on the event bus straight away as an
 * action. Any other entry opens a screen chosen by its scene or device type.
 */
package com.talteria.clorisapp.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.talteria.clorisapp.adapter.AddSceneItemListAdapter;
import com.talteria.clorisapp.base.BaseListActivity;
import com.talteria.clorisapp.data.bean.aux.MultiEntity;
import com.talteria.clorisapp.data.bean.response.Action;
import com.talteria.clorisapp.data.bean.response.Column;
import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.data.bean.response.Zone;
import com.talteria.clorisapp.mvp.sceneedit.SceneEditActivity;
import com.talteria.clorisapp.net.callback.CallbackSubscriber;
import com.talteria.clorisapp.net.callback.ResultCallback;
import com.talteria.clorisapp.remote.device.SceneService;
import com.talteria.clorisapp.util.LanguageHelper;
import com.zhhjia.android.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class AddSceneItemListActivity extends BaseListActivity {

    /**
     * Zone whose id is sent with the column request in loadData.
     */
    private Zone zone;

    /**
     * Passed on to the device screens under the "data2" key.
     */
    private Item parentItem;

    /**
     * Mode 0 means conditions: the title reads "add condition" and getColumns is called. Any other
     * value means actions, with the "add action" title and getSharedColumns.
     */
    private int mode;

    @Override
    protected BaseQuickAdapter getAdapter() {
        // Delegates to createAdapter so a subclass can supply a different adapter by overriding
        // only that method.
        return createAdapter();
    }

    @Override
    public void initData() {
        super.initData();
        // Bundle keys here are "data" for the zone, "data2" for the mode and "data3" for the
        // parent item. The outgoing bundle in initListener uses the same keys in a different
        // order.
        zone = getBundleData().getParcelable("data");
        mode = getBundleData().getInt("data2");
        parentItem = getBundleData().getParcelable("data3");
    }

    @Override
    protected String provideTitle() {
        return getString(mode == 0 ? R.string.label_add_condition : R.string.label_add_action);
    }

    protected AddSceneItemListAdapter createAdapter() {
        // Starts with no data. loadData fills the adapter once the request succeeds.
        return new AddSceneItemListAdapter(null);
    }

    @Override
    protected void loadData() {

        SceneService service = SceneService.Factory.create();
        Observable<List<Column>> ob = mode == 0 ?
                service.getColumns(zone.getId()) :
                service.getSharedColumns(zone.getId());

        // bindToLifecycle ties the subscription to this activity, so the result is not delivered
        // to a screen that has gone away.
        ob.compose(bindToLifecycle())
                .subscribe(new CallbackSubscriber(new ResultCallback<List<Column>>() {
                    @Override
                    public void onSuccess(List<Column> data) {

                        List<MultiItemEntity> entities = new ArrayList<>();

                        for (int i = 0; i < data.size(); i++) {
                            Column column = data.get(i);
                            // Columns with no items are dropped completely: no header, no items
                            // and no divider. For columns A(2 items), B(0) and C(1), the rows are
                            // A, a1, a2, divider, C, c1.
                            if (column.getItems().size() != 0) {
                                // A divider goes before each shown column except the first, so
                                // none is added after the last shown column.
                                if (!entities.isEmpty()) {
                                    entities.add(new MultiEntity(2));
                                }
                                // Headers are marked with item type 1 and their items with type 0.
                                // The divider entity carries type 2. The adapter tells the row
                                // kinds apart by these values.
                                column.setItemType(1);
                                entities.add(column);
                                for (Item item : column.getItems()) {
                                    item.setItemType(0);
                                    entities.add(item);
                                }
                            }
                        }
                        adapter.setNewData(entities);
                        // Hides the loading state only after the rows are set. A failed request
                        // shows the error state instead.
                        hide();
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        showError();
                    }
                }));
    }

    @Override
    public void initListener() {

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                
                // Wraps the tapped entry in a one-shot Observable. The filter drops null entries,
                // headers and dividers, so the subscriber only ever sees an Item. Taps on the
                // other rows do nothing.
                Observable.just((MultiItemEntity) AddSceneItemListActivity.this.adapter.getItem(position))
                        .filter(new Func1<MultiItemEntity, Boolean>() {
                            @Override
                            public Boolean call(MultiItemEntity entity) {
                                return entity != null && entity instanceof Item;
                            }
                        })
                        .map(new Func1<MultiItemEntity, Item>() {
                            @Override
                            public Item call(MultiItemEntity entity) {
                                return (Item) entity;
                            }
                        })
                        .subscribe(new Action1<Item>() {
                            @Override
                            public void call(Item item) {

                                if (item.isScene()) {
                                    // 手动场景：直接作为执行动作添加
                                    if (TextUtils.equals(item.getSceneType(), "manual")) {

                                        // The action refers to the scene by its scene id in the
                                        // point field. Its action and value labels are the fixed
                                        // "action" and "run" strings. It is posted before
                                        // SceneEditActivity opens, so the edit screen can receive
                                        // it as an event.
                                        Action action = new Action();
                                        action.setDeviceName(LanguageHelper.localize(item.getName()));
                                        action.setPoint(item.getSceneId());
                                        action.setActionName(getString(R.string.label_action));
                                        action.setValueName(getString(R.string.label_run));
                                        action.setType("manual");
                                        action.setItemType(5);
                                        EventBus.getDefault().post(action);

                                        openActivity(SceneEditActivity.class);

                                    } else {
                                        // Scenes of any other type go to the trigger screen, which
                                        // receives the scene item itself.
                                        openActivity(AddTriggerSceneItemActivity.class, item);
                                    }

                                } else {

                                    Bundle bundle = new Bundle();
                                    bundle.putParcelable("data", item);
                                    bundle.putParcelable("data2", parentItem);
                                    bundle.putInt("data3", mode);

                                    // Each listed device type opens its own screen and returns at
                                    // once. Only types not in the switch reach the
                                    // AddSimpleSceneItemActivity call after it.
                                    switch (item.getDeviceType()) {

                                        case "background-music":
                                            openActivity(AddSimpleSceneItemActivity.class,bundle);
                                            return;
                                        case "air-conditioner":
                                            openActivity(AddAirSceneItemActivity.class,bundle);
                                            return;
                                        case "air-cleaner":
                                            openActivity(AddAirSceneItemActivity.class,bundle);
                                            return;
                                        case "cac-conditioner":
                                            openActivity(AddCacAirSceneItemActivity.class,bundle);
                                            return;
                                        
                                    }

                                    openActivity(AddSimpleSceneItemActivity.class, bundle);
                                }

                            }
                        });
            }
        });
    }

    @Override
    protected int getStatusColor() {
        return R.color.white;
    }
}
