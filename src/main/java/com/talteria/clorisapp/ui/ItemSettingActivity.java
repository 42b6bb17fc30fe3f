/*
 * Shows the settings screen for one item passed in the launch bundle under "data", and turns each
 * tap into a server request, an MQTT publish or a screen launch. initData must run before
 * initView, because view setup reads the item and the testable flag computed from it. Server calls
 * go through repository or share-service observables bound to the activity lifecycle. On success
 * the screen updates its own item instance and posts EventBus events (zone refresh, item refresh,
 * removal or rename notices) so other screens can reload. Results from the scene editor come back
 * through onActivityResult and overwrite selected fields of that same item.
 */
package com.talteria.clorisapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talteria.clorisapp.base.BaseActivity;
import com.talteria.clorisapp.data.bean.response.BaseResponse;
import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.data.event.ItemChangedEvent;
import com.talteria.clorisapp.data.event.RefreshItemEvent;
import com.talteria.clorisapp.data.event.RefreshZoneEvent;
import com.talteria.clorisapp.manager.AccountManager;
import com.talteria.clorisapp.mqtt.MqttClient;
import com.talteria.clorisapp.mqtt.MqttTopics;
import com.talteria.clorisapp.protocol.json.StatusCommands;
import com.talteria.clorisapp.mvp.sceneedit.SceneEditActivity;
import com.talteria.clorisapp.mvp.setzone.view.SetZoneActivity;
import com.talteria.clorisapp.net.callback.CallbackSubscriber;
import com.talteria.clorisapp.net.callback.ResultCallback;
import com.talteria.clorisapp.remote.device.DeviceCommandRepository;
import com.talteria.clorisapp.remote.device.ShareService;
import com.talteria.clorisapp.util.DeviceTypeManager;
import com.talteria.clorisapp.util.LanguageHelper;
import com.talteria.clorisapp.util.MiscUtils;
import com.talteria.clorisapp.util.TitleBarBinder;
import com.talteria.clorisapp.widget.CustomAppBarLayout;
import com.talteria.clorisapp.widget.SwitchButton;
import com.talteria.clorisapp.widget.dialog.fragment.InputDialogFragment;
import com.talteria.clorisapp.widget.dialog.pop.ConfirmBottomListener;
import com.talteria.clorisapp.widget.dialog.pop.ConfirmBottomPopup;
import com.zhhjia.android.R;

import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;

public class ItemSettingActivity extends BaseActivity {
    private CustomAppBarLayout appBarLayout;
    private Button sceneEditButton;

    private LinearLayout nameLayout;
    private LinearLayout setZoneLayout;
    private LinearLayout shareLayout;
    private LinearLayout hiddenLayout;

    private TextView zoneNameText;
    private TextView moveToCommonText;
    private TextView deleteText;
    private TextView copyText;
    private SwitchButton hiddenSwitch;
    private TextView nameText;

    private ImageView openTestIcon;
    private ImageView closeTestIcon;
    private FrameLayout testLayout;

    /**
     * MQTT client used only by the two test icons, which switch the device on or off directly
     * through its host.
     */
    private MqttClient deviceController;
    /**
     * Computed once in initData from the device type; it decides whether the test controls are
     * made visible.
     */
    private boolean isTestable;

    /**
     * Built once in initView and reused. The two delete dialogs both end in deleteItem and differ
     * only in the body text shown.
     */
    private ConfirmBottomPopup deleteDialog;
    private ConfirmBottomPopup sharedDeleteDialog;
    private ConfirmBottomPopup moveToCommonDialog;
    private InputDialogFragment renameDialog;

    /**
     * The single item instance every handler reads and writes, so changes from rename, hide or the
     * scene editor are seen by later taps on this screen.
     */
    private Item item;

    @Override
    protected void initData() {
        // Read as a Serializable. Later code dereferences item without a null check; only
        // isTestableDevice guards against null.
        this.item = (Item) getBundleData().getSerializable("data");
        // Must come after the assignment above, because isTestableDevice reads item.
        isTestable = isTestableDevice();
        deviceController = MqttClient.getInstance(this);
    }

    @Override
    protected void initView() {
        appBarLayout = findViewById(R.id.custom_appbar);
        // The same title format is applied again in onResume and after a scene editor result, so
        // the title follows the current name.
        TitleBarBinder.setupTitleBar(appBarLayout, String.format("设置%s", LanguageHelper.localize(item.getName())),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        sceneEditButton = findViewById(R.id.btn_scene_edit);
        nameLayout = findViewById(R.id.group_setting_item_name);
        setZoneLayout = findViewById(R.id.group_device_setting_set_zone);
        shareLayout = findViewById(R.id.group_item_setting_share);
        hiddenLayout = findViewById(R.id.group_item_setting_hidden);
        zoneNameText = findViewById(R.id.tv_setting_zone_name);
        moveToCommonText = findViewById(R.id.tv_move_items_to_common);

        deleteText = findViewById(R.id.tv_device_setting_delete);
        copyText = findViewById(R.id.tv_item_setting_copy);
        hiddenSwitch = findViewById(R.id.switch_item_setting_hidden);
        nameText = findViewById(R.id.tv_device_setting_name);

        openTestIcon = (ImageView) findViewById(R.id.iv_item_setting_open_test);
        closeTestIcon = (ImageView) findViewById(R.id.iv_item_setting_close_test);
        testLayout = findViewById(R.id.group_item_setting_test);

        deleteDialog = new ConfirmBottomPopup(this, "删除所选项目？", "删除后需重新添加方能使用，请谨慎操作。");
        sharedDeleteDialog = new ConfirmBottomPopup(this, "删除所选项目？", "");
        moveToCommonDialog = new ConfirmBottomPopup(this, "移动到“常用”？", "将此项目移动到“常用”栏目。", "取消", "确认");
        renameDialog = InputDialogFragment.newInstance("重命名", "请输入新的项目名称");

        // Test controls are made visible only for the device types accepted by isTestableDevice.
        if (isTestable) {
            testLayout.setVisibility(View.VISIBLE);
        }

        // Scene items get the scene editor button in place of the rename row.
        if (isSceneItem()) {
            sceneEditButton.setVisibility(View.VISIBLE);
            nameLayout.setVisibility(View.GONE);
        }

        // Items shared by another user can only be copied or deleted
        if (AccountManager.getInstance().hasSharer()) {
            // Runs after the scene check, so it overrides it: a shared scene item loses the editor
            // button too. Delete stays visible, the copy row appears, and the test controls keep
            // whatever the testable check set.
            copyText.setVisibility(View.VISIBLE);
            sceneEditButton.setVisibility(View.GONE);
            nameLayout.setVisibility(View.GONE);
            setZoneLayout.setVisibility(View.GONE);
            shareLayout.setVisibility(View.GONE);
            moveToCommonText.setVisibility(View.GONE);
            hiddenLayout.setVisibility(View.GONE);
        }

        // Checked last, so even an owned item hides the share row when MiscUtils.isShareable
        // rejects it.
        if (!MiscUtils.isShareable(item)) {
            shareLayout.setVisibility(View.GONE);
        }

        zoneNameText.setText(LanguageHelper.localize(item.getZoneName()));
        // The switch shows visibility, the inverse of the hidden flag: a hidden item starts
        // unchecked.
        hiddenSwitch.setChecked(!item.isHidden());
        nameText.setText(LanguageHelper.localize(item.getName()));
    }

    @Override
    protected void initListener() {
        deleteText.setOnClickListener(this);
        setZoneLayout.setOnClickListener(this);
        moveToCommonText.setOnClickListener(this);
        sceneEditButton.setOnClickListener(this);
        openTestIcon.setOnClickListener(this);
        closeTestIcon.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        copyText.setOnClickListener(this);
        nameText.setOnClickListener(this);

        hiddenSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // Turns the switch state back into a hidden flag: checked means not hidden.
                updateHidden(!isChecked);
            }
        });

        // For this dialog the confirm action is the bottom button, while both delete dialogs
        // confirm on the top button.
        moveToCommonDialog.setListener(new ConfirmBottomListener() {
            @Override
            public void onTopClick(View v) {
            }

            @Override
            public void onBottomClick(View v) {
                moveToCommon();
            }
        });
        deleteDialog.setListener(new ConfirmBottomListener() {
            @Override
            public void onTopClick(View v) {
                deleteItem();
            }

            @Override
            public void onBottomClick(View v) {
            }
        });
        sharedDeleteDialog.setListener(new ConfirmBottomListener() {
            @Override
            public void onTopClick(View v) {
                deleteItem();
            }

            @Override
            public void onBottomClick(View v) {
            }
        });
        renameDialog.setOnInputConfirmListener(new InputDialogFragment.OnInputConfirmListener() {
            @Override
            public void onInputConfirmed(String name) {
                rename(name);
            }
        });

    }

    /**
     * Picks the endpoint by account mode. With a sharer, the item id goes through the share
     * service together with the sharer's id; otherwise it goes through the device command
     * repository. Either way a one-element id array is sent.
     */
    private void deleteItem() {
        Observable<BaseResponse> observable;
        if (AccountManager.getInstance().hasSharer()) {
            observable = ShareService.Factory.create().sendToAll(AccountManager.getInstance().getSharer().getSharer(), new String[]{item.getId()})
                    .compose(this.<BaseResponse>bindToLifecycle());
        } else {
            observable = DeviceCommandRepository.DeviceCommandRepositoryFactory.create()
                    .sendCommands(new String[]{item.getId()}).compose(this.<BaseResponse>bindToLifecycle());
        }
        // On success the item's zone is refreshed. Host, IR-controller and air-controller types
        // also post a removal event carrying the device id; other types get only the zone refresh.
        // The screen then closes. onFailure does nothing itself.
        observable.subscribe(new CallbackSubscriber<>(new ResultCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse data) {
                EventBus.getDefault().post(new RefreshZoneEvent(item.getZoneId()));
                if (TextUtils.equals(item.getDeviceType(), "talteria-host")) {
                    EventBus.getDefault().post(ItemChangedEvent.newRemoveHostEvent(item.getDeviceId()));
                } else if (TextUtils.equals(item.getDeviceType(), "ir-controller")) {
                    EventBus.getDefault().post(ItemChangedEvent.newRemoveIrControllerEvent(item.getDeviceId()));
                } else if (TextUtils.equals(item.getDeviceType(), "cac-controller")) {
                    EventBus.getDefault().post(ItemChangedEvent.newRemoveAirControllerEvent(item.getDeviceId()));
                }
                finish();
            }

            @Override
            public void onFailure(Throwable error) {

            }
        }));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a name changed while another screen was on top shows when the
        // user returns.
        appBarLayout.setTitle(String.format("设置%s", LanguageHelper.localize(item.getName())));
    }

    @Override
    protected void onWidgetClick(View view) {
        switch (view.getId()) {
            case R.id.tv_device_setting_name:
                // Prefills the dialog with the current localized name; confirming goes to rename.
                renameDialog.showWithText(getSupportFragmentManager(), "rename", LanguageHelper.localize(item.getName()));
                break;
            case R.id.group_device_setting_set_zone:
            // Copy, shown for shared items, and set-zone both open the same zone picker with this
            // one item.
            case R.id.tv_item_setting_copy:
                openSetZone();
                break;
            case R.id.tv_move_items_to_common:
                moveToCommonDialog.toggle(view);
                break;
            case R.id.tv_device_setting_delete:
                // Shared accounts get the dialog without a warning body; both dialogs confirm into
                // deleteItem.
                if (AccountManager.getInstance().hasSharer())
                    sharedDeleteDialog.toggle(view);
                else
                    deleteDialog.toggle(view);
                break;
            case R.id.btn_scene_edit:
                // For a device scene, the scene id is looked up in the item's scene map using its
                // prop as the key and stored with type manual before the editor opens. The cast
                // assumes the map value is a String.
                if (item.isDeviceScene()) {
                    String id = (String) item.getScenes().get(item.getProp());
                    item.setSceneId(id);
                    item.setSceneType("manual");
                }
                Log.d("BaseActivity", "mItem.getScenes():" + item.getScenes());
                Bundle bundle = new Bundle();
                bundle.putParcelable("data", item);
                // Opened for a result; the edited item comes back through onActivityResult.
                openActivityForResult(SceneEditActivity.class, bundle);
                break;
            case R.id.iv_item_setting_open_test:
                // Publishes a property command with value 1 for the item's device and prop to its
                // host's topic; the close icon sends 0. No reply is awaited here.
                deviceController.publish(MqttTopics.hostPath(item.getHostId()), StatusCommands.buildPropertyCommand(item.getDeviceId(), item.getProp(), "1"));
                break;
            case R.id.iv_item_setting_close_test:
                deviceController.publish(MqttTopics.hostPath(item.getHostId()), StatusCommands.buildPropertyCommand(item.getDeviceId(), item.getProp(), "0"));
                break;
            case R.id.group_item_setting_share:
                Bundle bundle2 = new Bundle();
                // The share screen takes a list, so the item is wrapped in a one-element
                // ArrayList.
                bundle2.putParcelableArrayList("data", new ArrayList<>(Collections.singletonList(item)));
                openActivity(ShareItemActivity.class, bundle2);
                break;
            default:
                break;
        }
    }

    private void openSetZone() {
        // One bundle serves both copy and zone change: the item as a one-element list plus a fixed
        // move type read by SetZoneActivity.
        Bundle bd = new Bundle();
        bd.putParcelableArrayList("item_list", new ArrayList<>(Collections.singletonList(item)));
        bd.putInt("type_move", 1004);

        openActivity(SetZoneActivity.class, bd);
    }

    /**
     * Closes the dialog first. If the input equals the current localized name, it returns before
     * any request or progress dialog; for example, confirming the unchanged text makes no call.
     */
    private void rename(final String newName) {
        renameDialog.dismiss();
        if (TextUtils.equals(LanguageHelper.localize(item.getName()), newName)) {
            return;
        }
        showProgress();
        DeviceCommandRepository.DeviceCommandRepositoryFactory.create()
                .sendCommandWithLanguage(item.getId(), newName)
                .compose(this.<BaseResponse>bindToLifecycle())
                .subscribe(new CallbackSubscriber<>(new ResultCallback<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse data) {
                        // Stores the input converted by LanguageHelper.toName, while the label
                        // below shows the raw input.
                        item.setName(LanguageHelper.toName(newName));
                        // Only host-type devices also get a rename event; every type gets the item
                        // refresh.
                        if (DeviceTypeManager.isHostType(item.getDeviceType())) {
                            EventBus.getDefault().post(ItemChangedEvent.newRenameHostEvent(item));
                        }
                        nameText.setText(newName);
                        EventBus.getDefault().post(new RefreshItemEvent(item));

                        // Progress is hidden on both success and failure, so the dialog does not
                        // outlive the response.
                        hideProgress();
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        hideProgress();
                    }
                }));
    }

    /**
     * Sends the item id. On success it refreshes the item's zone and shows a success toast; the
     * screen stays open.
     */
    private void moveToCommon() {
        DeviceCommandRepository.DeviceCommandRepositoryFactory.create().sendLocalizedCommands(item.getId())
                .compose(this.<BaseResponse>bindToLifecycle())
                .subscribe(new CallbackSubscriber<>(new ResultCallback<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse data) {
                        EventBus.getDefault().post(new RefreshZoneEvent(item.getZoneId()));
                        showShortToast("操作成功");
                    }

                    @Override
                    public void onFailure(Throwable error) {
                    }
                }));
    }

    /**
     * Sets the local flag before the request, so the change is applied ahead of the server reply.
     * On success, other screens are told to refresh the item. On failure, the flag is flipped back
     * and the switch is re-synced. Example: the switch is turned off, so newHidden is true and the
     * item becomes hidden; if the request fails, hidden returns to false and the switch is checked
     * again.
     */
    private void updateHidden(final boolean newHidden) {
        item.setHidden(newHidden);

        DeviceCommandRepository.DeviceCommandRepositoryFactory.create().sendRepeatedCommands(newHidden, new String[]{item.getId()})
                .compose(this.<BaseResponse>bindToLifecycle())
                .subscribe(new CallbackSubscriber<>(new ResultCallback<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse data) {
                        EventBus.getDefault().post(new RefreshItemEvent(item));
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        item.setHidden(!newHidden);
                        hiddenSwitch.setChecked(!item.isHidden());
                    }
                }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are dropped before request codes are examined.
        if (resultCode != RESULT_OK) return;

        switch (requestCode) {
            // Request code 200 carries the edited item inside the "param" bundle. Only name, scene
            // id, zone, column and scene map are copied, so other local fields such as the hidden
            // flag keep their values.
            case 200:
                if (data == null) return;
                Bundle result = data.getBundleExtra("param");
                Item newItem = result.getParcelable("data");
                if (newItem == null) return;

                item.setName(newItem.getName());
                item.setSceneId(newItem.getSceneId());
                item.setZoneId(newItem.getZoneId());
                item.setZoneName(newItem.getZoneName());
                item.setColumnId(newItem.getColumnId());
                item.setColumnName(newItem.getColumnName());
                item.setScenes(newItem.getScenes());
                zoneNameText.setText(LanguageHelper.localize(item.getZoneName()));
                appBarLayout.setTitle(String.format("设置%s", LanguageHelper.localize(item.getName())));
                break;
        }
    }

    @Override
    protected int getStatusColor() {
        return R.color.white;
    }

    @Override
    protected int provideContentView() {
        return R.layout.activity_device_setting;
    }

    private boolean isTestableDevice() {
        // Returns false when item is null; otherwise true only for the six listed device type
        // strings, compared exactly.
        if (item == null) return false;
        return TextUtils.equals(item.getDeviceType(), "rebound-switch-1-way")
                || TextUtils.equals(item.getDeviceType(), "rebound-switch-2-way")
                || TextUtils.equals(item.getDeviceType(), "rebound-switch-3-way")
                || TextUtils.equals(item.getDeviceType(), "wall-plug")
                || TextUtils.equals(item.getDeviceType(), "ct-light")
                || TextUtils.equals(item.getDeviceType(), "rgbw-light");
    }

    private boolean isSceneItem() {
        // An item with a non-empty origin item is never treated as a scene item, even when its
        // scene flags are set.
        return TextUtils.isEmpty(item.getOriginItem()) && (item.isScene() || item.isDeviceScene());
    }
}
