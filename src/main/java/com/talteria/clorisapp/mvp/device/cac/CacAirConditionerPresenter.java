/*
 * Drives a screen that lists the air-conditioning units under one controller device and lets the
 * user pin units to the main screen or remove them. fetchConditioners loads the already pinned
 * items from the repository, then asks the host over MQTT for the unit list. The reply on the
 * controller's own topic fills conditioners, and showConditioners indexes it by id, marks the
 * pinned units and subscribes to each unit's topic, so later status messages are merged in place.
 * Adding a unit sends a command and waits for a matching "new" message on the current user's
 * topic. A five-second countdown shows the empty state if no list arrives, and the loading and
 * awaitingNewDevice flags hold back overlapping reloads and stray add replies.
 */
package com.talteria.clorisapp.mvp.device.cac;

import android.text.TextUtils;

import com.talteria.clorisapp.data.bean.local.CacAirConditioner;
import com.talteria.clorisapp.data.bean.response.BaseResponse;
import com.talteria.clorisapp.data.bean.response.CacAirResponse;
import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.data.event.ItemChangedEvent;
import com.talteria.clorisapp.mqtt.MqttTopics;
import com.talteria.clorisapp.protocol.json.AirConditionerCommands;
import com.talteria.clorisapp.protocol.json.DeviceCommands;
import com.talteria.clorisapp.mvp.device.BaseDevicePresenter;
import com.talteria.clorisapp.remote.device.DeviceRepository;
import com.talteria.clorisapp.remote.device.DeviceCommandRepository;
import com.talteria.clorisapp.net.callback.CallbackSubscriber;
import com.talteria.clorisapp.net.callback.ResultCallback;
import com.talteria.clorisapp.util.Countdown;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;

/**
 * 中央空调
 */
public class CacAirConditionerPresenter extends BaseDevicePresenter<CacAirControllerContract.CacAirControllerView> implements CacAirControllerContract.CacAirControllerPresenterContract, Countdown.CountdownListener {

    private final Gson gson = new Gson();

    /**
     * Replaced whole by each list message on the controller topic; it stays null until the first
     * list arrives, which unsubscribeConditioners checks for.
     */
    private List<CacAirConditioner> conditioners; //中央空调列表
    /**
     * Rebuilt from the repository on each fetch, appended to by addResponse and pruned by
     * removeResponse.
     */
    private List<CacAirResponse> selectedResponses = new ArrayList<>(); //添加到控制器列表的中央空调(item表数据)

    /**
     * Keyed by unit id and only ever put into, so ids from an earlier list stay until a new list
     * overwrites them; mergeConditioner looks units up here.
     */
    private Map<String, CacAirConditioner> conditionerMap = new HashMap<>();

    /**
     * Starts as an empty instance so onDeviceAdded can call getId before any add has begun.
     */
    private CacAirConditioner newConditioner; //待添加的

    /**
     * Five-second wait for the unit list; onFinish fires unless showConditioners cancels it first.
     */
    private Countdown countdownTimer = new Countdown();

    private boolean awaitingNewDevice;//正等待添加设备
    private boolean loading; //正在加载设备


    //构造函数
    public CacAirConditionerPresenter(CacAirControllerContract.CacAirControllerView attachedView, Item item) {
        super(attachedView, item);
        countdownTimer.setListener(this);
        newConditioner = new CacAirConditioner();
    }

    /**
     * 重新加载设备
     */
    public void reload() {
        // Ignores a reload while one is running; the flag is cleared in onReceive's finally block
        // or by the countdown's onFinish.
        if (loading) {
            return;
        }
        loading = true;
        // Drops the old per-unit topics first, since the new list may hold other units.
        unsubscribeConditioners();
        fetchConditioners();
    }

    /**
     * 控制器开关
     *
     * @param conditioner 中央空调
     */
    public void togglePower(CacAirConditioner conditioner) {
        // Sends the opposite of the cached power: "1" becomes "0", and any other value, null
        // included, becomes "1". Local state is left alone until the unit publishes its own
        // status.
        sendToHost(AirConditionerCommands.buildPowerCommand(mItem.getDeviceId(), conditioner.getId(), TextUtils.equals(conditioner.getPower(), "1") ? "0" : "1"));
    }

    /**
     * 开始添加
     *
     * @param conditioner 中央空调数据
     */
    public void startAddingConditioner(CacAirConditioner conditioner) {
        newConditioner = conditioner;
        getAttachedView().showProgress("");
        awaitingNewDevice = true;
        // With a host id the command goes to that host's topic; without one, a different command
        // variant goes to the shared devices path.
        if (!TextUtils.isEmpty(mItem.getHostId())) {
            sendCommand(MqttTopics.hostPath(mItem.getHostId()), DeviceCommands.newCacConditionerDevice(conditioner.getId(), mItem.getDeviceId()));
        } else {
            sendCommand(MqttTopics.devicesPath(), DeviceCommands.newCacConditioner(conditioner.getId(), mItem.getDeviceId(), true));
        }
    }

    //移除中央空调
    public void removeConditioner(final CacAirConditioner conditioner) {
        getAttachedView().showProgress("");
        // Unpinned at once so the list redraws straight away; onFailure sets it back.
        conditioner.setSelected(false);
        DeviceCommandRepository.DeviceCommandRepositoryFactory.create().sendCommands(conditioner.getItemId())
                .subscribe(new CallbackSubscriber<>((new ResultCallback<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse data) {
                        // 删除成功
                        removeResponse(conditioner);
                        // removeResponse has also posted a removal event and cleared the item id,
                        // so this redraw shows the unit as unpinned.
                        getAttachedView().notifyAdapterChanged();
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        conditioner.setSelected(true);
                        getAttachedView().hideProgress();
                        getAttachedView().showShortToast("移除失败！");
                        getAttachedView().notifyAdapterChanged();
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        getAttachedView().hideProgress();
                    }
                })));
    }

    @Override
    protected String getHostTopic() {
        return MqttTopics.airconPath();
    }

    //从网络获取数据
    public void fetchConditioners() {
        // 获取设备列表,超时等待
        subscribeTopic(MqttTopics.currentUserPath());

        getAttachedView().hide();
        getAttachedView().startRefreshing();
        // Starts or resets the five-second wait; showConditioners cancels it when a list arrives.
        countdownTimer.restartCountdown(5L);
        // Also set here because fetchConditioners is public and can be called without going
        // through reload.
        loading = true;
        DeviceRepository.DeviceRepositoryFactory.create().fetchAirStatus(mItem.getDeviceId())
                .subscribe(new CallbackSubscriber<>(new ResultCallback<List<CacAirResponse>>() {
                    @Override
                    public void onSuccess(List<CacAirResponse> data) {
                        selectedResponses.clear();
                        selectedResponses.addAll(data);
                        subscribeDeviceTopic();
                        // The state request carries a null unit id; the reply comes on the
                        // controller topic subscribed just above, and onReceive parses it as the
                        // full unit list.
                        sendToHost(AirConditionerCommands.buildGetStateCommand(mItem.getDeviceId(), null, mItem.getHostId()));

                    }

                    // Nothing runs on failure; the countdown's onFinish later clears loading and
                    // shows the empty state.
                    @Override
                    public void onFailure(Throwable e) {

                    }
                }));
    }

    @Override
    protected void onReceive(String topic, String message) {
        super.onReceive(topic, message);
        if (MqttTopics.isCurrentUser(topic)) {// 当前用户的消息
            onDeviceAdded(message);
            return;
        }
        // The third "/"-separated segment is taken as the device id, so a topic like "a/b/x1"
        // yields "x1"; shorter topics are ignored.
        String[] parts = topic.split("/");
        if (parts.length < 3) {
            return;
        }
        String device = parts[2];
        // A message on the controller's own topic is the whole unit list; a message under any
        // other id is one unit's status update.
        if (TextUtils.equals(device, mItem.getDeviceId())) {

            try {
                // 得到该设备的所有子设备
                conditioners = gson.fromJson(message, new TypeToken<List<CacAirConditioner>>() {
                }.getType());
                // Gson returns null for an empty message; the finally block still runs after this
                // return.
                if (conditioners == null) {
                    return;
                }
                showConditioners();
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            } finally {
                // Runs after success, a null result or a parse error alike, so loading always ends
                // and the controller topic is dropped after the first reply.
                loading = false;
                unsubscribeDeviceTopic();
            }

        } else {
            try {
                CacAirConditioner conditioner = gson.fromJson(message, CacAirConditioner.class);
                if (conditioner == null) {
                    return;
                }
                // The merge uses the topic's device segment as the key, not the id inside the
                // message.
                mergeConditioner(conditioner, device);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 添加设备回调
     *
     * @param message 回调的信息
     */
    private void onDeviceAdded(String message) {
        try {
            JSONObject object = new JSONObject(message);
            String cmd = object.optString("cmd");
            String type = object.optString("type");
            String device = object.optString("device");
            String item = object.optString("item");
            // All four checks must pass, and awaitingNewDevice is cleared at once, so only the
            // first matching reply for the pending unit is taken; "item" becomes its item id.
            if (TextUtils.equals(cmd, "new") && TextUtils.equals(type, "device") && TextUtils.equals(device, newConditioner.getId()) && awaitingNewDevice) {
                awaitingNewDevice = false;
                newConditioner.setSelected(true);
                newConditioner.setItemId(item);
                addResponse(newConditioner);
                // The completion of an empty Observable observed on the Android main thread
                // carries these view updates onto that thread.
                Observable.empty().observeOn(AndroidSchedulers.mainThread())
                        .doOnCompleted(new Action0() {
                            @Override
                            public void call() {
                                getAttachedView().hideProgress();
                                getAttachedView().showShortToast("已将此空调固定在主界面！");
                                getAttachedView().notifyAdapterChanged();
                            }
                        })
                        .subscribe();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 显示可添加的空调列表
     */
    private void showConditioners() {
        getAttachedView().stopRefreshing();
        // Cancelled so onFinish does not later replace a shown list with the empty state.
        countdownTimer.cancel();
        // An empty list shows the empty state and subscribes to no unit topics; onReceive's
        // finally block still clears loading.
        if (conditioners.size() == 0) {
            getAttachedView().showEmpty();
            return;
        }
        getAttachedView().hide();
        for (CacAirConditioner conditioner : conditioners) {
            conditionerMap.put(conditioner.getId(), conditioner);
        }
        // Pinned entries whose id is not in the current list are skipped; matched units take the
        // stored name and item id.
        for (CacAirResponse response : selectedResponses) {
            CacAirConditioner conditioner = conditionerMap.get(response.getId());
            if (conditioner == null) {
                continue;
            }
            conditioner.setSelected(true);
            conditioner.setName(response.getName());
            conditioner.setItemId(response.getItemId());
        }
        subscribeConditioners();
        getAttachedView().showAirConditioners(conditioners);
        // Passes the total and the abnormal count, for example 5 units with 2 abnormal gives 5 and
        // 2.
        getAttachedView().showConnectionCount(conditioners.size(), countAbnormal());
    }

    private int countAbnormal() {
        int abnormal = 0;
        for (CacAirConditioner conditioner : conditioners) {
            if (conditioner.isAbNormal()) {
                abnormal++;
            }
        }
        return abnormal;
    }


    private void subscribeConditioners() {
        for (CacAirConditioner conditioner : conditioners) {
            subscribeTopic(MqttTopics.devicePath(conditioner.getId()));
        }
    }

    private void unsubscribeConditioners() {
        if (conditioners == null) {
            return;
        }
        for (CacAirConditioner conditioner : conditioners) {
            unsubscribeTopic(MqttTopics.devicePath(conditioner.getId()));
        }
    }

    /**
     * id comes from the topic, and status for an id not in the map is dropped.
     */
    private void mergeConditioner(CacAirConditioner conditioner, String id) {
        CacAirConditioner local = conditionerMap.get(id);
        if (local == null) {
            return;
        }
        local.merge(conditioner);
        getAttachedView().notifyAdapterChanged();
    }

    /**
     * 转换为item,加入已添加的中央空调列表
     *
     * @param conditioner 中央空调
     */
    private void addResponse(CacAirConditioner conditioner) {
        CacAirResponse response = new CacAirResponse();
        response.setId(conditioner.getId());
        // The name is taken from getRealName.
        response.setName(conditioner.getRealName());
        response.setItemId(conditioner.getItemId());
        selectedResponses.add(response);
    }

    private void removeResponse(CacAirConditioner conditioner) {
        // Only the first entry with a matching id is removed; the removal event is posted and the
        // unit's item id is cleared.
        for (int i = 0; i < selectedResponses.size(); i++) {
            if (TextUtils.equals(conditioner.getId(), selectedResponses.get(i).getId())) {
                EventBus.getDefault().post(ItemChangedEvent.newRemoveDeviceEvent(conditioner.getId()));
                selectedResponses.remove(i);
                conditioner.setItemId("");
                break;
            }
        }
    }

    @Override
    public void onTick(long elapsed) {
        //do nothing
    }

    @Override
    public void onFinish() {
        // On timeout the controller topic is not unsubscribed, so if it was subscribed, a list
        // that arrives late is still shown.
        loading = false;
        getAttachedView().stopRefreshing();
        getAttachedView().showEmpty();
    }
}
