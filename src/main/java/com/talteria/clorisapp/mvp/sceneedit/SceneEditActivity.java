/*
 * Runs the screen for creating or editing one scene. It reads the Item passed under "data", builds
 * a header of type, name, zone, host and time-slot rows above a list of conditions and actions,
 * and passes edits to a SceneEditPresenter. Taps, EventBus events (MqttEvent, Action, Condition)
 * and activity results all go to the presenter, which calls back through the View2 methods to
 * refill the list and header texts. The presenter receives the same Item reference, and this class
 * also writes the host, host version and scene type on it directly. initData must run before the
 * header, dialog and presenter setup, because each of them reads item or itemDragHelper.
 */
package com.talteria.clorisapp.mvp.sceneedit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.talteria.clorisapp.adapter.SceneEditAdapter;
import com.talteria.clorisapp.base.BaseListActivity;
import com.talteria.clorisapp.data.bean.aux.MultiEntity;
import com.talteria.clorisapp.data.bean.response.Action;
import com.talteria.clorisapp.data.bean.response.Condition;
import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.data.bean.response.ScenePoint;
import com.talteria.clorisapp.data.event.MqttEvent;
import com.talteria.clorisapp.data.model.SceneSortPositionStorage;
import com.talteria.clorisapp.data.model.SortHelper;
import com.talteria.clorisapp.mvp.home.view.HomeActivity;
import com.talteria.clorisapp.mvp.setzone.view.ChooseZoneActivity;
import com.talteria.clorisapp.ui.AddActionMenuActivity;
import com.talteria.clorisapp.ui.AddAirSceneItemActivity;
import com.talteria.clorisapp.ui.AddCacAirSceneItemActivity;
import com.talteria.clorisapp.ui.AddConditionMenuActivity;
import com.talteria.clorisapp.ui.AddSimpleSceneItemActivity;
import com.talteria.clorisapp.ui.AddTriggerSceneItemActivity;
import com.talteria.clorisapp.ui.DelayActivity;
import com.talteria.clorisapp.ui.MessagePushActivity;
import com.talteria.clorisapp.ui.MessageTtsPushActivity;
import com.talteria.clorisapp.ui.PeriodActivity;
import com.talteria.clorisapp.ui.SceneNameActivity;
import com.talteria.clorisapp.ui.TimerActivity;
import com.talteria.clorisapp.util.DelayedAction;
import com.talteria.clorisapp.util.ItemTouchCallbackWrapper;
import com.talteria.clorisapp.util.LanguageHelper;
import com.talteria.clorisapp.util.TitleBarBinder;
import com.talteria.clorisapp.util.common.Logger;
import com.talteria.clorisapp.widget.CustomAppBarLayout;
import com.talteria.clorisapp.widget.SwipeMenuLayout;
import com.talteria.clorisapp.widget.dialog.fragment.ChooseConditionFragment;
import com.talteria.clorisapp.widget.dialog.fragment.ChooseDependsFragment;
import com.talteria.clorisapp.widget.dialog.pop.ConfirmBottomListener;
import com.talteria.clorisapp.widget.dialog.pop.ConfirmBottomPopup;
import com.zhhjia.android.R;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;

public class SceneEditActivity extends BaseListActivity implements SceneEditContract.View2 {

    private TextView sceneTypeText;
    private TextView sceneNameText;
    private TextView sceneZoneText;
    private TextView timeSlotText;
    private TextView timeDateSlotText;
    private TextView hostText;
    private ImageView sceneTypeArrow;
    private ImageView hostArrow;
    private LinearLayout sceneTypeGroup;
    private LinearLayout sceneNameGroup;
    private LinearLayout sceneZoneGroup;
    private LinearLayout hostGroup;
    private RelativeLayout timeSlotGroup;
    /**
     * Offers two options; position 0 is mapped to "manual" and any other position to "trigger".
     */
    private ChooseConditionFragment sceneTypeDialog;
    /**
     * Offers two options; position 0 is mapped to the "or" relation and any other position to
     * "and".
     */
    private ChooseConditionFragment conditionDialog;
    private ConfirmBottomPopup deleteDialog;
    private ChooseDependsFragment dependsFragment;

    private DelayedAction delayer;
    private SceneEditContract.Presenter presenter;
    /**
     * Records the data-index pair of each drag step in onMove, and is read back in onDragEnded to
     * decide which list to push to the presenter.
     */
    private SceneSortPositionStorage sortPositionStorage;

    private ItemTouchCallbackWrapper itemDragHelper;
    /**
     * Scene being edited, taken from the launch bundle in initData; it stays null until then.
     */
    private Item item;


    @Override
    protected BaseQuickAdapter getAdapter() {

        // The adapter is built with null data, which BaseQuickAdapter treats as an empty list, so
        // no rows show until showSceneItems is called.
        return createAdapter();
    }

    @Override
    protected String provideTitle() {
        // Returns the "add" title only when the scene id is empty and the item is not a device
        // scene. For example, a new plain scene with an empty id gets "add", while a device scene
        // always gets "edit".
        return (TextUtils.isEmpty(item.getSceneId()) && !item.isDeviceScene()) ? "添加情景" : "编辑情景";
    }

    protected SceneEditAdapter createAdapter() {
        return new SceneEditAdapter(null);
    }

    @Override
    protected void initToolbar(CustomAppBarLayout appBarLayout) {
        super.initToolbar(appBarLayout);
        TitleBarBinder.setupOverIcon(appBarLayout, R.mipmap.ic_scene_save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving is started only from this toolbar icon, and the presenter handles it from
                // there.
                presenter.save();
            }
        });
    }

    @Override
    protected void initHeaderView() {
        super.initHeaderView();
        // The header is inflated without a parent, and adapter positions later count it, which is
        // why several methods subtract or add getHeaderLayoutCount.
        View header = getLayoutInflater().inflate(R.layout.recycler_item_add_scene_header, null);
        sceneTypeGroup = (LinearLayout) header.findViewById(R.id.group_scene_type);
        sceneNameGroup = (LinearLayout) header.findViewById(R.id.group_scene_name);
        sceneZoneGroup = (LinearLayout) header.findViewById(R.id.group_scene_zone);
        timeSlotGroup = (RelativeLayout) header.findViewById(R.id.group_scene_time_slot);
        hostGroup = (LinearLayout) header.findViewById(R.id.group_scene_host);
        sceneTypeText = (TextView) header.findViewById(R.id.tv_scene_type);
        sceneNameText = (TextView) header.findViewById(R.id.tv_scene_name);
        sceneZoneText = (TextView) header.findViewById(R.id.tv_scene_zone);
        timeSlotText = (TextView) header.findViewById(R.id.tv_scene_time_slot);
        hostText = (TextView) header.findViewById(R.id.tv_scene_host);
        timeDateSlotText = (TextView) header.findViewById(R.id.tv_scene_time_date_slot);
        sceneTypeArrow = (ImageView) header.findViewById(R.id.iv_arrow_scene_type);
        hostArrow = (ImageView) header.findViewById(R.id.iv_arrow_scene_host);
        //初始化数据
        sceneNameText.setText(LanguageHelper.localize(item.getName()));
        // An existing scene or a device scene cannot change type, so the row is disabled and its
        // arrow is hidden; only new non-device scenes can pick a type.
        if (!TextUtils.isEmpty(item.getSceneId()) || item.isDeviceScene()) {
            sceneTypeGroup.setEnabled(false);
            sceneTypeArrow.setVisibility(View.GONE);
        }
        // Device scenes hide the zone and type rows completely.
        if (item.isDeviceScene()) {
            sceneZoneGroup.setVisibility(View.GONE);
            sceneTypeGroup.setVisibility(View.GONE);
        }
        // A host already set on the item is shown as fixed, so the arrow is hidden.
        if (!TextUtils.isEmpty(item.getHostId())) {
            hostText.setText(LanguageHelper.localize(item.getHostName()));
            hostArrow.setVisibility(View.GONE);
        }
        // Shows "zone/column" when the item has a zone. Otherwise it falls back to the current
        // home zone name, and with neither the layout's default text stays.
        if (!TextUtils.isEmpty(item.getZoneId())) {
            sceneZoneText.setText(String.format("%s/%s", LanguageHelper.localize(item.getZoneName()), LanguageHelper.localize(item.getColumnName())));
        } else {
            if (HomeActivity.currentZone != null) {
                sceneZoneText.setText(LanguageHelper.localize(HomeActivity.currentZone.getName()));
            }
        }
        // Only the exact value "manual" hides the time slot. Any other value, null included, shows
        // the automatic label and keeps the row visible.
        if (TextUtils.equals(item.getSceneType(), "manual")) {
            timeSlotGroup.setVisibility(View.GONE);
            sceneTypeText.setText("手动");
        } else {
            sceneTypeText.setText("自动");
        }
        adapter.addHeaderView(header);
        // Attaching needs itemDragHelper, which initData creates.
        itemDragHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    protected void initDialog() {
        // 场景类型弹出框
        sceneTypeDialog = ChooseConditionFragment.newInstance("手动", "自动");
        conditionDialog = ChooseConditionFragment.newInstance("任意条件满足时", "所有条件满足时");
        deleteDialog = new ConfirmBottomPopup(this, "删除当前情景？", "");
        //主机
        dependsFragment = ChooseDependsFragment.newDefaultInstance();
        //device delete scene
        if (item.isDeviceScene()) {
            // The delete footer is added only for device scenes whose entry in item.getScenes(),
            // looked up by item.getProp(), is non-empty.
            if (!TextUtils.isEmpty(item.getScenes().get(item.getProp()))) {
                View deviceFooter = LayoutInflater.from(this).inflate(R.layout.view_device_scene_delete, contentLayout, false);
                TextView deletetvTextView = (TextView) deviceFooter.findViewById(R.id.tv_device_scene_delete);
                // The activity is the listener; the tv_device_scene_delete case in onWidgetClick
                // opens the confirm popup.
                deletetvTextView.setOnClickListener(this);
                adapter.addFooterView(deviceFooter);
            }
        }
    }

    @Override
    public void initListener() {
        // Clicks on all five header rows are routed to the matching cases in onWidgetClick.
        sceneTypeGroup.setOnClickListener(this);
        sceneNameGroup.setOnClickListener(this);
        sceneZoneGroup.setOnClickListener(this);
        hostGroup.setOnClickListener(this);
        timeSlotGroup.setOnClickListener(this);

        dependsFragment.setOnHostSelectedListener(new ChooseDependsFragment.OnHostSelectedListener() {
            @Override
            public void onHostSelected(Item host, int position) {
                // An offline host is refused with a toast and the item is left unchanged. Only an
                // online host writes its device id and host version onto the item.
                if (TextUtils.equals(host.getStatus(), "offline")) {
                    showToast("当前主机不在线，请检查您的主机");
                } else {
                    hostText.setText(LanguageHelper.localize(host.getName()));
                    item.setHostId(host.getDeviceId());
                    item.setHostVer(host.getHostVer());
                }
            }
        });
        conditionDialog.setListener(new ChooseConditionFragment.OnConditionSelectedListener() {
            @Override
            public void onConditionSelected(int position, String condition) {
                // Data row 0, not the header view, is expected to be the condition-logic row. It
                // is updated only if its payload is a String.
                MultiEntity<String> stringData = (MultiEntity<String>) adapter.getItem(0);
                if (stringData != null && stringData.getData() instanceof String) {
                    stringData.setData(condition);
                    // The index is shifted by the header count because notify calls use adapter
                    // positions. With one header, data row 0 is adapter position 1.
                    adapter.notifyItemChanged(adapter.getHeaderLayoutCount());
                    if (position == 0) {
                        // 任意条件
                        presenter.updateConditionLogic("or");
                    } else {
                        // 所有条件
                        presenter.updateConditionLogic("and");
                    }
                }
                // Dismissed even when row 0 was not updated.
                conditionDialog.dismiss();
            }
        });
        sceneTypeDialog.setListener(new ChooseConditionFragment.OnConditionSelectedListener() {
            @Override
            public void onConditionSelected(int position, String condition) {
                // The choice is applied in three places, the presenter, the time-slot row and the
                // item, so that they stay in step.
                sceneTypeText.setText(condition);
                if (position == 0) {
                    // 手动
                    presenter.updateSceneType("manual");
                    timeSlotGroup.setVisibility(View.GONE);
                    item.setSceneType("manual");
                } else {
                    // 自动
                    presenter.updateSceneType("trigger");
                    timeSlotGroup.setVisibility(View.VISIBLE);
                    item.setSceneType("trigger");
                }
                sceneTypeDialog.dismiss();
            }
        });

        ((SceneEditAdapter) adapter).setOnItemChildLongClickListener(new BaseQuickAdapter.OnItemChildLongClickListener() {
            @Override
            public boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
                // If a swipe menu is open, the long press only closes it. Otherwise drag is
                // enabled and started on the row's holder, found through the clicked child's
                // parent, so the child must sit directly in the row's root view. Both branches
                // consume the press.
                if (SwipeMenuLayout.getViewCache() != null) {
                    SwipeMenuLayout.getViewCache().quickClose();
                } else {
                    itemDragHelper.setLongPressDragEnabled(true);
                    itemDragHelper.startDrag(recyclerView.getChildViewHolder((View) view.getParent()));
                    return true;
                }
                return true;
            }
        });

        ((SceneEditAdapter) adapter).setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, final View view, final int position) {
                Bundle bundle = new Bundle();
                switch (view.getId()) {
                    case R.id.tv_add_scene_option_edit:
                        // Here position is used directly as a data index, while the footer case
                        // adds the header count to reach an adapter position.
                        MultiItemEntity data = (MultiItemEntity) ((SceneEditAdapter) SceneEditActivity.this.adapter).getItem(position);
                        // Only ScenePoint rows open an editor. The bundle carries the point, a
                        // device Item built from it, the scene item, and data3 set to 1 for an
                        // Action or 0 otherwise.
                        if (data instanceof ScenePoint) {
                            bundle.putSerializable("scene_point", (ScenePoint) data);
                            bundle.putParcelable("data", Item.newDeviceItem((ScenePoint) data));
                            bundle.putParcelable("data2", item);
                            if (data instanceof Action) {
                                bundle.putInt("data3", 1);
                            } else {
                                bundle.putInt("data3", 0);
                            }
                            // The editor screen is picked by the point's type; "background-music"
                            // and every unlisted type share the simple editor.
                            switch (((ScenePoint) data).getType()) {
                                case "timer":
                                    openActivity(TimerActivity.class, bundle);
                                    break;
                                case "trigger":
                                    openActivity(AddTriggerSceneItemActivity.class, bundle);
                                    break;
                                case "push":
                                    openActivity(MessagePushActivity.class, bundle);
                                    break;
                                case "delay":
                                    openActivity(DelayActivity.class, bundle);
                                    break;
                                case "tts":
                                    openActivity(MessageTtsPushActivity.class, bundle);
                                    break;
                                case "air-conditioner":
                                    openActivity(AddAirSceneItemActivity.class, bundle);
                                    break;
                                case "cac-conditioner":
                                    openActivity(AddCacAirSceneItemActivity.class, bundle);
                                    break;
                                case "background-music":
                                    openActivity(AddSimpleSceneItemActivity.class, bundle);
                                    break;
                                default:
                                    openActivity(AddSimpleSceneItemActivity.class, bundle);
                                    break;
                            }
                            // The open swipe menu is closed after a delay so the row does not snap
                            // shut while the editor opens.
                            dismissSwipeMenuDelayed();
                        }
                        break;
                    case R.id.tv_add_scene_option_footer:
                        // Adds the header count to turn the data index into an adapter position.
                        // View type 1 opens the condition menu, and any other type opens the
                        // action menu with the scene item.
                        int index = position + ((SceneEditAdapter) SceneEditActivity.this.adapter).getHeaderLayoutCount();
                        if (adapter.getItemViewType(index) == 1) {
                            openActivity(AddConditionMenuActivity.class);
                        } else {
                            // action
                            openActivity(AddActionMenuActivity.class, item);
                        }
                        break;
                    case R.id.tv_add_scene_option_header_condition:
                        conditionDialog.show(getSupportFragmentManager(), "condition");
                        break;
                    case R.id.tv_add_scene_option_remove:
                        // remove from scene
                        // remove from data
                        if (((SceneEditAdapter) SceneEditActivity.this.adapter).getItem(position) instanceof Action) {
                            presenter.removeAction((Action) ((SceneEditAdapter) SceneEditActivity.this.adapter).getItem(position));
                        }
                        if (((SceneEditAdapter) SceneEditActivity.this.adapter).getItem(position) instanceof Condition) {
                            presenter.removeCondition((Condition) ((SceneEditAdapter) SceneEditActivity.this.adapter).getItem(position));
                        }
                        ((SceneEditAdapter) SceneEditActivity.this.adapter).remove(position);
                        break;
                }
            }
        });

        // Only the top button deletes the scene; the bottom button does nothing.
        deleteDialog.setListener(new ConfirmBottomListener() {
            @Override
            public void onTopClick(View view) {
                presenter.deleteScene();
            }

            @Override
            public void onBottomClick(View view) {

            }
        });
    }

    @Subscribe
    public void onEventMainThread(MqttEvent event) {
        presenter.onMqttEvent(event);
    }

    @Override
    protected void onWidgetClick(final View v) {
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.group_scene_name:
                // 情景名
                bundle.putParcelable("data", item);
                // No request code is given here, unlike the zone (202) and time-slot (201)
                // editors.
                openActivityForResult(SceneNameActivity.class, bundle);
                break;
            case R.id.group_scene_type:
                // 场景类型
                sceneTypeDialog.show(getSupportFragmentManager(), "sceneType");
                break;
            case R.id.group_scene_zone:
                // 所属分组
                bundle.putParcelable("data", item);
                // The result arrives with code 202 and is passed on to the presenter in
                // onActivityResult.
                openActivityForResult(ChooseZoneActivity.class, bundle, 202);
                break;
            case R.id.group_scene_host:
                //  只绑定了1台主机就不显示了
                if (dependsFragment.getHostCount() != 1 && TextUtils.isEmpty(item.getId())) {
                    if (dependsFragment.getHostCount() == 0) {
                        showShortToast(getString(R.string.toast_warning_no_host));
                    } else {
                        dependsFragment.show(getSupportFragmentManager(), "choose host");
                    }
                }
                break;
            case R.id.group_scene_time_slot:
                // The editor starts from the presenter's selected condition, and its result
                // returns with code 201.
                bundle.putSerializable("data", presenter.getSelectedCondition());
                openActivityForResult(PeriodActivity.class, bundle, 201);
                break;
            case R.id.tv_device_scene_delete:
                //before delete , show pop tips!
                deleteDialog.toggle(v);
                break;
        }
    }

    @Override
    public void initData() {
        super.initData();
        // Every later setup step reads item, so this assignment must come first.
        item = getBundleData().getParcelable("data");
        // Milliseconds, so the 500 in dismissSwipeMenuDelayed means half a second.
        delayer = new DelayedAction(TimeUnit.MILLISECONDS);
        sortPositionStorage = new SceneSortPositionStorage();
        itemDragHelper = new ItemTouchCallbackWrapper(new ItemTouchCallbackWrapper.BaseDragCallback() {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                // Swaps happen only between rows of the same view type, so a condition cannot be
                // dragged into the action section. Adapter positions are turned into data indexes,
                // for example with one header, adapter 3 to 4 becomes data 2 to 3.
                if (source.getItemViewType() == target.getItemViewType()) {
                    int fromPosition = source.getAdapterPosition() - ((SceneEditAdapter) adapter).getHeaderLayoutCount();
                    int toPosition = target.getAdapterPosition() - ((SceneEditAdapter) adapter).getHeaderLayoutCount();
                    sortPositionStorage.save(fromPosition, toPosition);
                    // The view is notified with adapter positions and the backing list is swapped
                    // with data indexes. Returning false leaves this method as the only place the
                    // reordering happens.
                    adapter.notifyItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
                    SortHelper.swap(((SceneEditAdapter) adapter).getData(), fromPosition, toPosition);
                }
                return false;
            }

            @Override
            protected void onDragEnded() {
                // The stored positions are data indexes. The presenter receives the full reordered
                // list only when both rows are Actions or both are Conditions.
                MultiItemEntity toItem = (MultiItemEntity) ((SceneEditAdapter) adapter).getItem(sortPositionStorage.getToPosition());
                MultiItemEntity fromItem = (MultiItemEntity) ((SceneEditAdapter) adapter).getItem(sortPositionStorage.getFromPosition());
                if (toItem != null && toItem instanceof Action && fromItem != null && fromItem instanceof Action) {
                    presenter.updateActions(((SceneEditAdapter) adapter).getActions());
                }
                if (toItem != null && toItem instanceof Condition && fromItem != null && fromItem instanceof Condition) {
                    presenter.updateConditions(((SceneEditAdapter) adapter).getConditions());
                }
            }

            @Override
            protected void onItemCleared(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.onItemCleared(recyclerView, viewHolder);
            }

            @Override
            protected void onItemSelected(RecyclerView.ViewHolder viewHolder, int actionState) {

            }
        });
    }

    /**
     * Action objects posted on the bus go to the presenter.
     */
    @Subscribe
    public void onEventMainThread(Action action) {
        presenter.onActionEvent(action);
    }

    /**
     * Condition objects posted on the bus go to the presenter.
     */
    @Subscribe
    public void onEventMainThread(Condition condition) {
        presenter.onConditionEvent(condition);
    }

    @Override
    protected void initPresenter() {
        super.initPresenter();
        // Must follow initData, so that the presenter is built around the loaded item and not
        // null.
        presenter = new SceneEditPresenter(this, item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for codes 201 and 202 and for the name editor are all handled by the presenter.
        presenter.onActivityResultReceived(requestCode, resultCode, data);
    }

    @Override
    public <T> com.trello.rxlifecycle.LifecycleTransformer<T> bindToLife() {
        // Gives the presenter the activity's lifecycle binding for its Rx streams.
        return bindToLifecycle();
    }

    @Override
    public void showSceneItems(List<MultiItemEntity> items) {
        ((SceneEditAdapter) adapter).setNewData(items);
    }

    @Override
    public void showSceneName(String sceneName) {
        sceneNameText.setText(sceneName);
    }

    @Override
    public void showZoneName(String sceneZone) {
        sceneZoneText.setText(sceneZone);
    }

    @Override
    public void showTimeSlot(String timeSlot, String timeDateSlot) {
        timeSlotText.setText(timeSlot);
        timeDateSlotText.setText(timeDateSlot);
    }

    @Override
    public void finishWithResult() {
        // Returns the edited item as "data" inside a bundle stored under "param", with RESULT_OK,
        // then closes.
        Intent i = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", item);
        i.putExtra("param", bundle);

        Logger.log("BaseActivity", "mItem.getScenes():" + item.getScenes());
        setResult(Activity.RESULT_OK, i);

        finish();
    }

    @Override
    public void showHostList(List<Item> hosts) {
        // 只绑定了一个主机，默认选择
        if (hosts.size() == 1) {
            String hostName = !TextUtils.equals(hosts.get(0).getStatus(), "offline") ?
                    LanguageHelper.localize(hosts.get(0).getName()) : String.format("%s(离线)", LanguageHelper.localize(hosts.get(0).getName()));
            hostText.setText(hostName);
            item.setHostId(hosts.get(0).getDeviceId());
            item.setHostVer(hosts.get(0).getHostVer());
            hostArrow.setVisibility(View.GONE);
        }
        // The list is always handed to the chooser, whose host count gates the host row's click.
        dependsFragment.setHosts(hosts);
    }

    @Override
    public void showToast(String message) {
        showShortToast(message);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void dismissSwipeMenuDelayed() {
        // Schedules a close only if a menu is open now, and checks again after 500 ms because the
        // menu may have closed meanwhile.
        if (SwipeMenuLayout.getViewCache() != null) {
            delayer.start(500, new DelayedAction.DelayedActionListener() {
                @Override
                public void onFinish() {
                    if (SwipeMenuLayout.getViewCache() != null) {
                        SwipeMenuLayout.getViewCache().smoothClose();
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending swipe-menu close so it cannot run after the screen is gone.
        delayer.cancel();
    }


    @Override
    protected int getContentBackgroundColor() {

        return R.color.color_column_ground;
    }

    @Override
    protected int getStatusColor() {
        return R.color.white;
    }

    @Override
    protected boolean hasBaseLayout() {
        return false;
    }

    @Override
    protected boolean registEventBus() {
        // Returning true enables the @Subscribe methods above.
        return true;
    }


}
