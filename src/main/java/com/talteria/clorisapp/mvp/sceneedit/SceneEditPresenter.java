/*
 * Edits one scene's conditions and actions, shows them as a flat list of typed rows, and publishes
 * the built scene command to the scene's host over MQTT. The constructor either gives a new scene
 * a 14-character id and loads the online device list, or fetches an existing scene from the server
 * and splits out its period condition. save() validates the input, builds a manual, device or
 * trigger payload, sets sceneCreating and publishes it. The matching "new scene" MQTT reply then
 * leads to a server rename or command when the name or alias changed, or else closes the view.
 * originalScene is the snapshot that change detection compares against.
 */
package com.talteria.clorisapp.mvp.sceneedit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.talteria.clorisapp.base.BasePresenter;
import com.talteria.clorisapp.data.bean.aux.MultiEntity;
import com.talteria.clorisapp.data.bean.response.Action;
import com.talteria.clorisapp.data.bean.response.BaseResponse;
import com.talteria.clorisapp.data.bean.response.Condition;
import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.data.bean.response.ParseScene;
import com.talteria.clorisapp.data.event.MqttEvent;
import com.talteria.clorisapp.data.event.RefreshZoneEvent;
import com.talteria.clorisapp.data.model.SceneProcess;
import com.talteria.clorisapp.mqtt.MqttClient;
import com.talteria.clorisapp.mqtt.MqttTopics;
import com.talteria.clorisapp.protocol.json.SceneBuilder;
import com.talteria.clorisapp.net.callback.CallbackSubscriber;
import com.talteria.clorisapp.net.callback.ResultCallback;
import com.talteria.clorisapp.remote.device.DeviceCommandRepository;
import com.talteria.clorisapp.remote.device.DeviceRepository;
import com.talteria.clorisapp.remote.device.SceneService;
import com.talteria.clorisapp.manager.AccountManager;
import com.talteria.clorisapp.mvp.home.view.HomeActivity;
import com.talteria.clorisapp.util.LanguageHelper;
import com.talteria.clorisapp.util.common.AppContext;
import com.talteria.clorisapp.util.common.RandomUtil;
import com.talteria.clorisapp.util.common.StringUtil;
import com.zhhjia.android.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;

/**
 * Holds all editable scene state in fields that the view's callbacks change, and every path calls
 * getAttachedView(), so a view must stay attached while requests and MQTT replies are pending.
 */
public class SceneEditPresenter extends BasePresenter<SceneEditContract.View2> implements SceneEditContract.Presenter {

    /**
     * Either "and" or the view's other choice. "and" turns on the first-position checks in
     * buildTriggerScene and picks the header text, and the value is passed to the scene builder.
     */
    private String condOper = "and";

    /**
     * Edited in place and shared with the caller, so name, zone, id and scenes-map changes are
     * visible outside the presenter.
     */
    private Item scene;
    /**
     * Snapshot used only by hasChanged. It is taken after a new id is assigned, or after the
     * server aliases are set on load.
     */
    private Item originalScene;

    private List<Action> actions;
    private List<Condition> conditions;
    /**
     * Kept outside conditions. A fresh Condition with an empty device means "no period", which
     * buildTriggerScene tests through getDevice().
     */
    private Condition periodCondition;

    private MqttClient sceneCreator;
    /**
     * True only between publishing a create command and its first matching MQTT reply, so later or
     * unrelated replies are ignored.
     */
    private boolean sceneCreating;

    /**
     * Filled only by loadDevices, which runs only for new non-device scenes; isHostOnline reads
     * it.
     */
    private List<Item> devices;

    public SceneEditPresenter(SceneEditContract.View2 view, Item scene) {
        attachView(view);

        sceneCreator = MqttClient.getInstance(AppContext.getContext());

        this.scene = scene;
        originalScene = new Item();
        actions = new ArrayList<>();
        conditions = new ArrayList<>();
        devices = new ArrayList<>();
        periodCondition = new Condition();
        // An empty scene id marks a scene that has not been created yet.
        if (TextUtils.isEmpty(this.scene.getSceneId())) {
            this.scene.setSceneId(RandomUtil.randomString(14));
            // The copy holds the starting name and alias, so a name chosen later counts as a
            // change in hasChanged.
            originalScene = this.scene.copy();
            refreshView();
            if (!this.scene.isDeviceScene()) {
                // Device scenes are bound to their device and need no host picker.
                loadDevices();
            }
        } else {
            loadScene();
        }
    }

    private void loadDevices() {
        DeviceRepository.DeviceRepositoryFactory.create().fetchOnlineItems()
                .compose(getAttachedView().bindToLife())
                .subscribe(new CallbackSubscriber<>(new ResultCallback<List<Item>>() {
                    @Override
                    public void onSuccess(List<Item> response) {
                        // Clearing first makes each load replace the list rather than append to
                        // it.
                        devices.clear();
                        devices.addAll(response);

                        getAttachedView().showHostList(devices);
                    }

                    @Override
                    public void onFailure(Throwable exception) {

                    }
                }));
    }

    private void loadScene() {
        SceneService.Factory.create().getScene(scene.getId())
                .compose(getAttachedView().bindToLife())
                .subscribe(new CallbackSubscriber<>(new ResultCallback<ParseScene>() {
                    @Override
                    public void onSuccess(ParseScene response) {
                        // The alias is set before the copy so the snapshot matches the server, and
                        // only later renames differ.
                        scene.setAlias(response.getAliases());
                        originalScene = scene.copy();
                        condOper = response.getData().getCondOper();
                        for (Action a : response.getData().getActions()) {
                            // Row type 5 marks action rows and type 2 marks condition rows in the
                            // view's multi-type list.
                            a.setItemType(5);
                        }

                        for (Condition c : response.getData().getConditions()) {
                            // The condition whose device is "period" goes to periodCondition and
                            // the time slot view; the rest become ordinary condition rows.
                            if (TextUtils.equals(c.getDevice(), "period")) {
                                periodCondition = c;
                                showPeriod(periodCondition.getValueName());
                            } else {
                                c.setItemType(2);
                            }
                        }

                        actions.addAll(response.getData().getActions());
                        conditions.addAll(response.getData().getConditions());
                        // Drops the extracted period condition again, since it was added with all
                        // the others.
                        conditions.remove(periodCondition);

                        refreshView();
                    }

                    @Override
                    public void onFailure(Throwable exception) {
                        getAttachedView().showToast("情景加载失败");
                        // Closing through the main-thread helper, because this callback runs
                        // inside the subscriber.
                        closeViewAsync();
                    }
                }));
    }

    @Override
    public Condition getSelectedCondition() {
        return periodCondition;
    }

    @Override
    public void updateConditionLogic(String op) {
        condOper = op;
    }

    @Override
    public void onConditionEvent(Condition condition) {
        putCondition(condition);
        refreshView();
    }

    @Override
    public void onActionEvent(Action action) {
        putAction(action);
        refreshView();
    }

    /**
     * Upserts by marker id. A match replaces the entry in place and keeps its position. Otherwise
     * the action gets the highest marker plus one and is appended. Example: markers 1 and 3, and
     * an incoming marker 7 that matches none, so it is stored as marker 4.
     */
    private void putAction(Action action) {
        int markerId = 0;
        for (int i = 0; i < actions.size(); ++i) {
            if (actions.get(i).getMarkerId() == action.getMarkerId()) {
                actions.set(i, action);
                return;
            }
            if (actions.get(i).getMarkerId() > markerId) {
                markerId = actions.get(i).getMarkerId();
            }
        }
        markerId++;
        action.setMarkerId(markerId);
        actions.add(action);
    }

    /**
     * Same upsert as putAction, with marker ids counted separately from actions.
     */
    private void putCondition(Condition condition) {
        int markerId = 0;
        for (int i = 0; i < conditions.size(); ++i) {
            if (conditions.get(i).getMarkerId() == condition.getMarkerId()) {
                conditions.set(i, condition);
                return;
            }
            if (conditions.get(i).getMarkerId() > markerId) {
                markerId = conditions.get(i).getMarkerId();
            }
        }
        markerId++;
        condition.setMarkerId(markerId);
        conditions.add(condition);
    }

    @Override
    public void updateSceneType(String type) {
        scene.setSceneType(type);
        refreshView();
    }

    @Override
    public void onActivityResultReceived(int requestCode, int resultCode, Intent data) {
        // Cancelled results, or results without an intent, change nothing.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        Bundle bundle = data.getBundleExtra("param");
        if (bundle == null) {
            return;
        }
        // Request 200 returns a renamed scene, 201 a period condition and 202 a zone/column
        // choice. Each reads "data" from the "param" bundle.
        if (requestCode == 200) {
            Item newScene = bundle.getParcelable("data");
            if (newScene == null) {
                return;
            }

            scene.setName(newScene.getName());
            // The alias is copied as well because hasChanged compares aliases for non-device
            // scenes.
            scene.setAlias(newScene.getAlias());
            getAttachedView().showSceneName(LanguageHelper.localize(scene.getName()));
        } else if (requestCode == 201) {
            Condition c = (Condition) bundle.getSerializable("data");
            if (c == null) {
                return;
            }

            // Replaces the period wholesale. It is never added to conditions.
            periodCondition = c;
            showPeriod(periodCondition.getValueName());
        } else if (requestCode == 202) {
            Item item = bundle.getParcelable("data");
            if (item == null) {
                return;
            }

            scene.setColumnId(item.getColumnId());
            scene.setColumnName(item.getColumnName());
            scene.setZoneId(item.getZoneId());
            scene.setZoneName(item.getZoneName());

            // Shown as "zone/column", each part localized.
            getAttachedView().showZoneName(String.format("%s/%s",
                    LanguageHelper.localize(scene.getZoneName()),
                    LanguageHelper.localize(scene.getColumnName())));
        }
    }

    private void showPeriod(String value) {
        // Needs the marker text to split the value into at least two parts. Example: "X时间:Y" gives
        // ["X", ":Y"], so the view gets slot "Y" (first colon removed) and label "X". Values
        // without the marker show nothing.
        String[] temp = value.split("时间");
        if (temp.length <= 1) {
            return;
        }

        getAttachedView().showTimeSlot(temp[1].replaceFirst(":", ""), temp[0]);
    }

    @Override
    public void removeCondition(Condition condition) {
        // Removes by equals, so the view must pass an instance equal to the stored one.
        conditions.remove(condition);
    }

    @Override
    public void removeAction(Action action) {
        actions.remove(action);
    }

    @Override
    public void updateConditions(List<Condition> items) {
        // Keeps the view's list object itself, so later changes by either side affect both.
        conditions = items;
    }

    @Override
    public void updateActions(List<Action> items) {
        actions = items;
    }

    @Override
    public void onMqttEvent(MqttEvent event) {
        // Messages on other users' topics are ignored.
        if (!MqttTopics.isCurrentUser(event.getTopic())) {
            return;
        }
        try {
            JSONObject message = new JSONObject(event.getMessage());
            String command = message.optString("cmd");
            String type = message.optString("type");
            String id = message.optString("item");
            String sceneId = message.optString("scene");

            // Only a "new" scene reply for this scene id, while a create is pending, finishes the
            // save.
            if (TextUtils.equals(command, "new") && TextUtils.equals(type, "scene")
                    && TextUtils.equals(sceneId, scene.getSceneId()) && sceneCreating) {
                // Cleared before any follow-up, so a repeated reply cannot trigger a second
                // submit.
                sceneCreating = false;
                // Uses the host-assigned item id when the reply carries one; otherwise the current
                // id stays.
                if (!TextUtils.isEmpty(id)) {
                    scene.setId(id);
                }

                if (scene.isDeviceScene()) {
                    // Registers the device scene's id under its prop key in the scene map.
                    scene.getScenes().put(scene.getProp(), scene.getSceneId());
                }

                // A second server call is made only when the name or alias differs from the
                // snapshot.
                if (hasChanged()) {
                    submitScene();
                } else {
                    closeViewAsync();
                }
            }
        } catch (JSONException e) {
            // On bad JSON the spinner is hidden but sceneCreating stays true.
            e.printStackTrace();
            hideProgressAsync();
        }
    }

    @Override
    public void save() {
        // Checks run in order: host chosen, host online, localized name non-empty, then the
        // type-specific payload checks.
        if (TextUtils.isEmpty(scene.getHostId())) {
            getAttachedView().showToast("请选择主机");
            return;
        }

        if (!isHostOnline()) {
            getAttachedView().showToast("当前主机不在线，请检查您的主机");
            return;
        }

        if (TextUtils.isEmpty(LanguageHelper.localize(scene.getName()))) {
            getAttachedView().showToast("情景名不能为空");
            return;
        }

        // Stays empty for types other than "manual" and "trigger". The builders return null after
        // showing a toast, and the isEmpty check catches both cases.
        String payload = "";

        if (TextUtils.equals(scene.getSceneType(), "manual")) {
            payload = buildManualScene();
        } else if (TextUtils.equals(scene.getSceneType(), "trigger")) {
            payload = buildTriggerScene();
        }

        if (TextUtils.isEmpty(payload)) {
            return;
        }
        getAttachedView().showProgress(AppContext.getContext().getString(R.string.progress_create_scene));
        // Set before publishing so a fast reply is still matched in onMqttEvent.
        sceneCreating = true;
        sceneCreator.publish(MqttTopics.hostPath(scene.getHostId()), payload);
    }

    @Override
    public void deleteScene() {
        getAttachedView().showProgress("正在删除情景...");
        SceneService.Factory.create().removeItems(new String[]{scene.getSceneId()})
                .compose(getAttachedView().bindToLife())
                .subscribe(new CallbackSubscriber<>(new ResultCallback<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        // Removes this prop's entry from the shared scene map before the zone
                        // refresh.
                        scene.getScenes().remove(scene.getProp());
                        finishWithZoneRefresh();
                    }

                    @Override
                    public void onFailure(Throwable exception) {
                        hideProgressAsync();
                    }
                }));
    }

    private String buildTriggerScene() {
        // Trigger scenes need at least one action and one condition. The period index in
        // getConditionsWithPeriod relies on the condition check.
        if (actions.size() == 0) {
            getAttachedView().showToast(AppContext.getContext().getString(R.string.toast_warning_add_scene_action));
            return null;
        }

        if (conditions.size() == 0) {
            getAttachedView().showToast(AppContext.getContext().getString(R.string.toast_warning_add_scene_condition));
            return null;
        }

        // Position rules apply only to "and" scenes. NORMAL falls through the switch.
        if (TextUtils.equals(condOper, "and")) {
            ConditionCheckResult result = checkConditions(conditions);
            switch (result) {
                case NON_TIMER:
                    getAttachedView().showToast("“定时器”只能作为第一个条件使用");
                    return null;
                case NON_LOCK:
                    getAttachedView().showToast(result.getReason());
                    return null;
            }
        }

        // The period counts toward the host's item limit. Example: on a "D" host the limit is 15,
        // so 6 actions, 8 conditions and a period pass, and one more item is rejected.
        boolean hasPeriod = !TextUtils.isEmpty(periodCondition.getDevice());
        int max = getMaxItemCount(scene);
        if ((actions.size() + conditions.size() + (hasPeriod ? 1 : 0)) > max) {
            getAttachedView().showToast(String.format(AppContext.getContext().getString(R.string.toast_warning_conditon_overflow), String.valueOf(max)));
            return null;
        }

        // The third argument tells the line builder whether conditions are combined with "and".
        return SceneBuilder.buildSceneCreateCommand(LanguageHelper.localize(scene.getName()),
                scene.getSceneId(),
                SceneProcess.parsePoints2Lines(getConditionsWithPeriod(hasPeriod), actions, TextUtils.equals(condOper, "and")),
                condOper, scene.getColumnId());
    }

    private String buildManualScene() {
        if (actions.size() == 0) {
            getAttachedView().showToast(AppContext.getContext().getString(R.string.toast_warning_add_scene_action));
            return null;
        }

        int max = getMaxItemCount(scene);
        // Ordinary manual scenes use the full limit, have no conditions, and are always built as
        // "and".
        if (!scene.isDeviceScene()) {
            if (actions.size() > max) {
                getAttachedView().showToast(String.format(AppContext.getContext().getString(R.string.toast_warning_action_overflow), String.valueOf(max)));
                return null;
            }
            return SceneBuilder.buildSceneCreateCommand(LanguageHelper.localize(scene.getName()),
                    scene.getSceneId(),
                    SceneProcess.parsePoints2Lines(null, actions, true),
                    "and", scene.getColumnId());
        } else {
            // A device scene keeps one slot for the prop action added below. Example: a limit of
            // 10 allows 9 user actions.
            if (actions.size() > (max - 1)) {
                getAttachedView().showToast(String.format(AppContext.getContext().getString(R.string.toast_warning_device_action_overflow), String.valueOf(max - 1)));
                return null;
            }

            List<Action> tempActions = new ArrayList<>();
            Action propAction = new Action();
            // Leads the device scene with a "deviceId/prop=1" point, followed by the user's
            // actions.
            propAction.setPoint(String.format("%s/%s=1", scene.getDeviceId(), scene.getProp()));
            tempActions.add(propAction);
            tempActions.addAll(actions);
            return SceneBuilder.buildHiddenSceneCommand(scene.getSceneId(), AccountManager.getInstance().getAccountId(),
                    scene.getDeviceId(), scene.getProp(), SceneProcess.parsePoints2Lines(null, tempActions, true));
        }
    }

    private void finishWithZoneRefresh() {
        RefreshZoneEvent event = new RefreshZoneEvent();
        // Falls back to the home screen's current zone when the scene has no zone.
        if (TextUtils.isEmpty(scene.getZoneId())) {
            event.addZoneIds(HomeActivity.currentZone.getId());
        } else {
            event.addZoneIds(scene.getZoneId());
        }

        // Posted before finishing so listeners refresh the affected zone.
        EventBus.getDefault().post(event);

        getAttachedView().finishWithResult();
    }

    private void submitScene() {
        // Device scenes send their localized name through the device command endpoint. Other
        // scenes push their alias to the scene service.
        if (scene.isDeviceScene()) {
            DeviceCommandRepository.DeviceCommandRepositoryFactory.create().sendCommandWithLanguage(scene.getId(),
                    LanguageHelper.localize(scene.getName()))
                    .compose(getAttachedView().bindToLife())
                    .subscribe(new CallbackSubscriber<>(new ResultCallback<BaseResponse>() {
                        @Override
                        public void onSuccess(BaseResponse response) {
                            finishWithZoneRefresh();
                        }

                        @Override
                        public void onFailure(Throwable exception) {
                            hideProgressAsync();
                        }
                    }));
        } else {
            SceneService.Factory.create().renameItems(scene.getId(), scene.getAlias())
                    .compose(getAttachedView().bindToLife())
                    .subscribe(new CallbackSubscriber<>(new ResultCallback<BaseResponse>() {
                        @Override
                        public void onSuccess(BaseResponse response) {
                            closeViewAsync();
                        }

                        @Override
                        public void onFailure(Throwable exception) {
                            hideProgressAsync();
                        }
                    }));
        }
    }

    private void refreshView() {
        // Any type other than "manual" is shown with the trigger layout.
        if (TextUtils.equals(scene.getSceneType(), "manual")) {
            getAttachedView().showSceneItems(buildActionItems(false));
        } else {
            getAttachedView().showSceneItems(buildTriggerItems());
        }
    }

    /**
     * Builds the trigger layout: header (0), conditions or placeholder (7), rows of types 1 and 6,
     * then the action section with its "execute" header text.
     */
    private List<MultiItemEntity> buildTriggerItems() {
        List<MultiItemEntity> items = new ArrayList<>();

        MultiEntity header = new MultiEntity(0);
        header.setData(TextUtils.equals(condOper, "and") ? "所有条件满足时" : "任意条件满足时");
        items.add(header);

        if (conditions.size() == 0) {
            items.add(new MultiEntity(7));
        } else {
            for (Condition c : conditions) {
                items.add(c);
            }
        }
        items.add(new MultiEntity(1));
        items.add(new MultiEntity(6));

        items.addAll(buildActionItems(true));

        return items;
    }

    /**
     * Builds the action section: header (3) with text chosen by execute, actions or placeholder
     * (8), then the add-action row (4).
     */
    private List<MultiItemEntity> buildActionItems(boolean execute) {
        List<MultiItemEntity> items = new ArrayList<>();

        MultiEntity acquireAction = new MultiEntity(3);
        acquireAction.setData(execute ? "就执行" : "手动触发时执行");
        items.add(acquireAction);

        if (actions.size() == 0) {
            items.add(new MultiEntity(8));
        } else {
            for (Action a : actions) {
                items.add(a);
            }
        }

        MultiEntity addAction = new MultiEntity(4);
        items.add(addAction);

        return items;
    }

    private boolean hasChanged() {
        boolean changed;
        if (scene.isDeviceScene()) {
            // A device scene counts as changed only when the snapshot name localizes to non-empty
            // and differs. Other scenes compare aliases.
            changed = !TextUtils.isEmpty(LanguageHelper.localize(originalScene.getName())) && !scene.getName().equals(originalScene.getName());
        } else {
            changed = !scene.getAlias().equals(originalScene.getAlias());
        }
        return changed;
    }

    /**
     * Runs hideProgress on the Android main thread whatever thread calls it, through an empty
     * Observable bound to the view's lifecycle.
     */
    private void hideProgressAsync() {
        Observable.empty()
                .compose(getAttachedView().bindToLife())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        getAttachedView().hideProgress();
                    }
                })
                .subscribe();
    }

    /**
     * Same main-thread scheduling as hideProgressAsync, but it finishes the view with a result.
     */
    private void closeViewAsync() {
        Observable.empty()
                .compose(getAttachedView().bindToLife())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        getAttachedView().finishWithResult();
                    }
                })
                .subscribe();
    }

    private ConditionCheckResult checkConditions(List<Condition> conditions) {
        // Records the last timer and last lock index. Any such condition at an index above 0
        // fails, and the timer check wins. Example: [lock, timer] gives timerIdx 1, so NON_TIMER.
        // A single timer at index 0 passes.
        int timerIdx = -1;
        int lockIdx = -1;
        for (int i = 0; i < conditions.size(); ++i) {
            if (TextUtils.equals(conditions.get(i).getType(), "timer")) {
                timerIdx = i;
            }
            if (TextUtils.equals(conditions.get(i).getType(), "lock") || TextUtils.equals(conditions.get(i).getType(), "knot-lock")) {
                lockIdx = i;
            }
        }

        if (timerIdx > 0) {
            return ConditionCheckResult.NON_TIMER;
        } else if (lockIdx > 0) {
            Condition lockCondition = conditions.get(lockIdx);
            // The message names the lock's device, and the condition and value names joined as
            // "name: value".
            String reason = String.format("\"%s\"的\"%s\"只能作为第一个条件使用", lockCondition.getDeviceName(), String.format("%s: %s", lockCondition.getConditionName(), lockCondition.getValueName()));

            ConditionCheckResult result = ConditionCheckResult.NON_LOCK;
            result.setReason(reason);
            return result;
        } else {
            return ConditionCheckResult.NORMAL;
        }
    }

    /**
     * Outcome of the first-position check. Only NON_LOCK carries a reason text.
     */
    private enum ConditionCheckResult {
        NON_TIMER,
        NON_LOCK,
        NORMAL;

        /**
         * Stored on the enum constant, so it keeps the last value set until it is overwritten.
         */
        private String reasonName;

        public String getReason() {
            return StringUtil.getString(reasonName);
        }

        public void setReason(String value) {
            reasonName = value;
        }
    }

    private int getMaxItemCount(Item item) {
        // Hosts with version "D" allow 15 items in a scene; all others allow 10.
        return TextUtils.equals(item.getHostVer(), "D") ? 15 : 10;
    }

    private List<Condition> getConditionsWithPeriod(boolean need) {
        if (need) {
            List<Condition> temp = new ArrayList<>(conditions);
            // Works on a copy so conditions is unchanged. The period goes right after the first
            // condition, and index 1 needs at least one condition.
            temp.add(1, periodCondition);
            return temp;
        } else {
            return conditions;
        }
    }

    private boolean isHostOnline() {
        // Starts as true, so a host missing from devices counts as online. Only a matching entry
        // with status "offline" fails.
        boolean online = true;
        for (Item d : devices) {
            if (TextUtils.equals(d.getDeviceId(), scene.getHostId())) {
                if (TextUtils.equals(d.getStatus(), "offline")) {
                    online = false;
                }
                break;
            }
        }

        return online;
    }
}
