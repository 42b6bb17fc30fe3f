/*
 * Base screen for choosing property values of a device or scene item, to add as a scene action or
 * condition. On create it picks one of three property sources by item kind. It flattens the
 * returned properties into one list of values with divider entries between groups and hands that
 * list to the adapter. Clicks select values so that `selectValue` clears the other chosen values
 * of the same property, open a shared range dialog for range rows, or send text-to-speech values
 * to a separate screen. Subclasses react through `onValueChanged`, `onValueClicked`,
 * `onItemChildClicked` and `onConfirmClick`, and read the outcome through `getSelectedValues`.
 */
package com.talteria.clorisapp.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.talteria.clorisapp.adapter.AddSceneDeviceAdapter;
import com.talteria.clorisapp.base.BaseActivity;
import com.talteria.clorisapp.data.bean.aux.MultiEntity;
import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.data.bean.response.Property;
import com.talteria.clorisapp.data.bean.response.ScenePoint;
import com.talteria.clorisapp.net.callback.CallbackSubscriber;
import com.talteria.clorisapp.net.callback.ResultCallback;
import com.talteria.clorisapp.remote.device.DeviceRepository;
import com.talteria.clorisapp.remote.device.SceneService;
import com.talteria.clorisapp.util.TitleBarBinder;
import com.talteria.clorisapp.widget.CustomAppBarLayout;
import com.talteria.clorisapp.widget.dialog.fragment.RangeDialogFragment;
import com.zhhjia.android.R;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public abstract class AddSceneItemBaseActivity extends BaseActivity {

    private Button confirmButton;
    private RecyclerView recyclerView;
    /**
     * Device or scene the properties are loaded for, read from the "data" extra and also forwarded
     * to the text-to-speech screen.
     */
    private Item item;
    /**
     * Read from the "data2" extra and only passed on to `MessageTtsPushActivity`.
     */
    private Item secondItem;
    /**
     * From the "data3" extra: 1 loads and titles the screen as an action, and any other value as a
     * condition.
     */
    private int sceneType;

    /**
     * Existing scene point from the "scene_point" extra. When it is non-null the list is narrowed
     * to its property and each value goes through `onValueChanged`; when it is null all properties
     * are shown.
     */
    protected ScenePoint scenePoint;
    protected AddSceneDeviceAdapter adapter;
    /**
     * Raw response kept from the last successful load.
     */
    private List<Property> properties;
    /**
     * Created in `initView` and shared by every range row; its confirm listener writes the chosen
     * bounds back through the adapter.
     */
    private RangeDialogFragment rangeDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SceneService service = SceneService.Factory.create();
        Observable<List<Property>> single;
        // `item` must already be set here, since `initData` reads it from the bundle; a null item
        // would throw at `getDeviceType`.
        String deviceType = item.getDeviceType();
        // Scene items load through the scene service and custom-ir devices through the device
        // repository. All other devices load by id, where `sceneType` picks between the action and
        // condition endpoints.
        if (item.isScene()) {
            single = service.getItemProperties(item);
        } else if (TextUtils.equals(deviceType, "custom-ir")) {
            single = DeviceRepository.DeviceRepositoryFactory.create().fetchProperties(item);
        } else {
            // scene type 1 means an action, anything else a condition
            single = (sceneType == 1) ? service.getProperties(item.getId())
                    : service.getPropertyValues(item.getId());
        }

        single.compose(bindToLifecycle())
                .subscribe(new CallbackSubscriber<>(new ResultCallback<List<Property>>() {
                    @Override
                    public void onSuccess(List<Property> data) {
                        properties = data;
                        List<MultiItemEntity> valueList = new ArrayList<>();
                        for (int i = 0; i < data.size(); i++) {
                            Property property = data.get(i);
                            // When editing an existing point, only the property whose id equals
                            // the point's property key is kept. `isOtherProperty` dereferences
                            // `scenePoint`, so the null check must come first.
                            if (scenePoint != null && isOtherProperty(property))
                                continue;
                            for (Property.Value value : property.getValueList()) {
                                // Values with no type yet become 10, the plain selectable row
                                // handled in the click listener; values already typed, such as 13
                                // for ranges, keep theirs.
                                if (value.getItemType() == 0) {
                                    value.setItemType(10);
                                }
                                if (scenePoint != null) {
                                    onValueChanged(value);
                                }
                                valueList.add(value);
                            }
                            // divider between property groups
                            valueList.add(new MultiEntity(11));
                        }
                        // Drops the divider added after the last kept group, so dividers only sit
                        // between groups. For example, two properties with two and one values give
                        // [v, v, 11, v, 11], which is trimmed to [v, v, 11, v]. An empty response
                        // leaves the list empty and skips the trim.
                        if (valueList.size() > 0
                                && valueList.get(valueList.size() - 1).getItemType() == 11) {
                            valueList.remove(valueList.size() - 1);
                        }

                        adapter.setNewData(valueList);
                        hide();
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        showError();
                    }
                }));
    }

    @Override
    protected int getStatusColor() {
        return R.color.white;
    }

    @Override
    protected int provideContentView() {
        return R.layout.activity_add_scene_item;
    }

    @Override
    public void initData() {
        item = getBundleData().getParcelable("data");
        secondItem = getBundleData().getParcelable("data2");
        sceneType = getBundleData().getInt("data3");
        scenePoint = (ScenePoint) getBundleData().getSerializable("scene_point");
    }

    @Override
    protected void initAdapter() {
        this.adapter = new AddSceneDeviceAdapter(null);
    }

    @Override
    protected void initView() {
        CustomAppBarLayout customAppBarLayout = (CustomAppBarLayout) findViewById(R.id.custom_appbar);
        confirmButton = (Button) findViewById(R.id.btn_add_scene_item_confirm);
        recyclerView = (RecyclerView) findViewById(R.id.rv_add_scene_item);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        customAppBarLayout.setBackgroundResource(R.color.white);
        TitleBarBinder.setupTitleBar(customAppBarLayout, getActionLabel(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        rangeDialog = RangeDialogFragment.newInstance();
    }

    /**
     * App bar title, chosen by the same `sceneType` rule as the loading step.
     */
    protected String getActionLabel() {
        return getString(sceneType == 1 ? R.string.label_add_action
                : R.string.label_add_condition);
    }

    /**
     * True for any property other than the one the scene point refers to; requires a non-null
     * `scenePoint`.
     */
    protected boolean isOtherProperty(Property property) {
        return !TextUtils.equals(property.getId(), scenePoint.getPropertyKey());
    }

    @Override
    public void initListener() {
        confirmButton.setOnClickListener(this);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Reads from the activity's adapter field. Divider rows and other non-value
                // entries end the handler here, so `onItemChildClicked` is not called for them.
                MultiItemEntity entity = (MultiItemEntity) AddSceneItemBaseActivity.this.adapter
                        .getItem(position);
                if (!(entity instanceof Property.Value))
                    return;
                // Type 10 is a plain value and 13 a range value with a tick area and a range
                // label. Other types only reach `onItemChildClicked`.
                int itemType = adapter.getItemViewType(position);
                switch (itemType) {
                    case 10:
                        Property.Value value = (Property.Value) entity;
                        String propertyId = value.getPropertyId();
                        // A tts value is not selected; it opens the text-to-speech push screen
                        // with both items instead.
                        if (TextUtils.equals(propertyId, "tts")) {
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("data", item);
                            bundle.putParcelable("data2", secondItem);
                            openActivity(MessageTtsPushActivity.class, bundle);
                        } else {
                            // Selection flags live on the value objects themselves, so the whole
                            // list is redrawn after toggling.
                            selectValue(value);
                            AddSceneItemBaseActivity.this.adapter.notifyDataSetChanged();
                            onValueClicked(value, adapter, view, position);
                        }
                        break;
                    case 13:
                        switch (view.getId()) {
                            case R.id.group_range_ticking:
                                selectValue((Property.Value) AddSceneItemBaseActivity.this.adapter.getItem(position));
                                AddSceneItemBaseActivity.this.adapter.notifyDataSetChanged();
                                break;

                            case R.id.tv_range:
                                // The dialog edits this value's range, and the result comes back
                                // through the listener set below.
                                rangeDialog.showDialog(getSupportFragmentManager(), "temp",
                                        (Property.Value) entity);
                                break;
                        }
                        break;
                }
                // Runs for every clicked `Property.Value`, after the built-in handling above.
                onItemChildClicked(adapter, view, position);
            }
        });
        rangeDialog.setListener(new RangeDialogFragment.OnRangeConfirmListener() {
            @Override
            public void onRangeConfirmed(Property.Value value, int confirmedMin, int confirmedMax) {
                // `adapter` here is the activity's field, so the confirmed bounds are applied to
                // the list on screen.
                adapter.updateRange(value, confirmedMin, confirmedMax);
            }
        });
    }

    /**
     * 事件发生时调用
     *
     * @param clickedValue 被点击的值对象
     */
    protected void onValueClicked(Property.Value clickedValue, BaseQuickAdapter adapter, View view,
                                  int position) {

    }

    /**
     * Hook for subclasses, empty by default.
     */
    protected void onItemChildClicked(BaseQuickAdapter adapter, View view, int position) {

    }

    /**
     * Toggles a value while keeping a single choice within its property. A selected value is
     * simply cleared. Otherwise every value with the same property id, including the clicked one,
     * is cleared before the clicked one is set. `Observable.from` without a scheduler runs
     * synchronously on the caller's thread, so the clearing ends before `setSelected(true)`; doing
     * it the other way round would clear the new choice as well.
     */
    protected void selectValue(Property.Value clickedValue) {
        if (clickedValue.isSelected()) {
            clickedValue.setSelected(false);
        } else {
            Observable.from(adapter.getData())
                    .filter(new Func1<MultiItemEntity, Boolean>() {
                        @Override
                        public Boolean call(MultiItemEntity entity) {
                            return entity instanceof Property.Value;
                        }
                    })
                    .map(new Func1<MultiItemEntity, Property.Value>() {
                        @Override
                        public Property.Value call(MultiItemEntity entity) {
                            return (Property.Value) entity;
                        }
                    })
                    .filter(new Func1<Property.Value, Boolean>() {
                        @Override
                        public Boolean call(Property.Value value) {
                            return TextUtils.equals(value.getPropertyId(), clickedValue.getPropertyId());
                        }
                    })
                    .subscribe(new CallbackSubscriber<>(new ResultCallback<Property.Value>() {
                        @Override
                        public void onSuccess(Property.Value data) {
                            data.setSelected(false);
                        }

                        @Override
                        public void onFailure(Throwable e) {
                        }
                    }));
            clickedValue.setSelected(true);
        }
    }

    /**
     * Collects selected values in list order. The chain is synchronous, so `resultList` is
     * complete when returned, and it is empty if nothing is selected.
     */
    protected List<Property.Value> getSelectedValues() {
        final List<Property.Value> resultList = new ArrayList<>();
        Observable.from(adapter.getData())
                .filter(new Func1<MultiItemEntity, Boolean>() {
                    @Override
                    public Boolean call(MultiItemEntity entity) {
                        return entity instanceof Property.Value;
                    }
                })
                .map(new Func1<MultiItemEntity, Property.Value>() {
                    @Override
                    public Property.Value call(MultiItemEntity entity) {
                        return (Property.Value) entity;
                    }
                })
                .filter(new Func1<Property.Value, Boolean>() {
                    @Override
                    public Boolean call(Property.Value value) {
                        return value.isSelected();
                    }
                })
                .subscribe(new CallbackSubscriber<>(new ResultCallback<Property.Value>() {
                    @Override
                    public void onSuccess(Property.Value data) {
                        resultList.add(data);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                    }
                }));
        return resultList;
    }

    /**
     * Called for each value of the kept property while a scene point is being edited, before the
     * list is shown.
     */
    protected abstract void onValueChanged(Property.Value value);

    @Override
    protected void onWidgetClick(View view) {
        // Only the confirm button is routed here, because `initListener` registers this activity
        // as its click listener.
        if (view.getId() == R.id.btn_add_scene_item_confirm) {
            onConfirmClick(view);
        }
    }

    protected abstract void onConfirmClick(View view);

    protected int getSceneType() {
        return sceneType;
    }

    /**
     * The item from the "data" extra, for subclasses building the scene entry.
     */
    protected Item getDeviceItem() {
        return item;
    }

}
