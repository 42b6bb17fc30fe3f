/*
 * Connects column items to the MQTT client, both to send commands and to apply incoming state.
 * sendCommand picks a scene, device-scene or property command for an item and publishes it on the
 * item's host topic. subscribeAll and unsubscribeAll walk every item in ColumnDataProvider and use
 * the scene or device topic. onMqttEvent matches each incoming message to one item by device id or
 * scene id and updates that item's value or status. It then asks the view to refresh on the main
 * thread. detach stops event handling, drops all subscriptions and releases the view.
 */
package com.talteria.clorisapp.mvp.home.presenter2;

import android.text.TextUtils;

import com.talteria.clorisapp.data.bean.response.Column;
import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.data.event.MqttEvent;
import com.talteria.clorisapp.mqtt.MqttClient;
import com.talteria.clorisapp.mqtt.MqttTopics;
import com.talteria.clorisapp.protocol.json.SceneRunCommands;
import com.talteria.clorisapp.protocol.json.StatusCommands;
import com.talteria.clorisapp.mvp.home.contract.ControlContract;
import com.talteria.clorisapp.util.common.AppContext;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class DeviceControlPresenter {

    private MqttClient deviceManager;
    private ColumnDataProvider columnData;
    /**
     * Set once by detach and never cleared, so this presenter can't be reused after detaching.
     */
    private boolean detached;
    private ControlContract.ControlView view;

    public DeviceControlPresenter(ColumnDataProvider columnData, ControlContract.ControlView view) {
        this.columnData = columnData;
        this.view = view;
        this.deviceManager = MqttClient.getInstance(AppContext.getContext());
    }

    /**
     * Returns false only for a non-scene item whose tempFilter() is false. Every other path
     * returns true, even when nothing is published.
     */
    public boolean sendCommand(Item item) {
        String topic = MqttTopics.hostPath(item.getHostId());
        String command;
        if (item.isScene()) {
            if (TextUtils.equals(item.getSceneType(), "trigger")) {
                // The enable flag is true when the status is currently "disabled", so each tap
                // flips the trigger scene's enabled state.
                command = SceneRunCommands.buildEnableCommand(TextUtils.equals(item.getStatus(), "disabled"), item.getSceneId());
            } else {
                command = SceneRunCommands.buildRunCommand(item.getSceneId());
            }
        } else if (!item.tempFilter()) {
            return false;
        } else if (item.isDeviceScene()) {
            // The scene to run is looked up by the item's current prop. For example, a button
            // whose prop selects an unconfigured key gets an empty id here.
            String sceneId = item.getScenes().get(item.getProp());
            if (TextUtils.isEmpty(sceneId)) {
                switch (item.getDeviceType()) {
                    case "emergency-button":
                        view.showShortToast("该紧急按钮还未配置情景");
                        break;
                    case "gesture-recognizer":
                        view.showShortToast("该手势感应器按键还未配置情景");
                        break;
                    case "scene-selector":
                    case "scene-selector-3-way":
                        view.showShortToast("该情景面板按键还未配置情景");
                        break;
                }
                // No scene is set for this key, so the toast stands in for a command and nothing
                // is published. It still returns true because the tap was handled.
                return true;
            }
            command = SceneRunCommands.buildRunCommand(sceneId);

        } else if (TextUtils.equals(item.getDeviceType(), "background-music")) {
            command = StatusCommands.buildPropertyCommand(item.getDeviceId(), "cmd", toCommandValue(item.getValue()));
        } else {
            command = StatusCommands.buildPropertyCommand(item.getDeviceId(), item.getProp(), getOnClickValue(item));
        }

        deviceManager.publish(topic, command);
        return true;
    }

    /**
     * Convert value to command value
     *
     * @param val value to be converted
     * @return result
     */
    private String toCommandValue(String val) {
        // Maps the current value to a fixed command code: "1" or "2" give "102", and any other
        // value, including null, gives "101".
        if (TextUtils.equals(val, "1") || TextUtils.equals(val, "2")) {
            return "102";
        } else {
            return "101";
        }
    }

    private String getOnClickValue(Item item) {
        // Looks up the value entry keyed by the item's current value. If there is none, an empty
        // string is sent as the property value.
        Item.Value value = item.getValues().get(item.getValue());
        if (value != null) {
            return value.getOnclick();
        }
        return "";
    }

    public void subscribeAll() {
        for (Column column : columnData.getColumns()) {
            for (Item item : column.getItems()) {
                subscribeItem(item);
            }
        }
    }

    public void subscribeItem(Item item) {
        // Scene items listen on the scene path by scene id and others on the device path by device
        // id. onMqttEvent relies on this, matching the topic's last segment against both ids.
        if (item.isScene()) {
            deviceManager.subscribe(MqttTopics.scenePath(item.getSceneId()));
        } else {
            deviceManager.subscribe(MqttTopics.devicePath(item.getDeviceId()));
        }
    }

    public void unsubscribeItem(Item item) {
        if (item.isScene()) {
            deviceManager.unsubscribe(MqttTopics.scenePath(item.getSceneId()));
        } else {
            deviceManager.unsubscribe(MqttTopics.devicePath(item.getDeviceId()));
        }
    }

    public void unsubscribeAll() {
        for (Column column : columnData.getColumns()) {
            for (Item item : column.getItems()) {
                unsubscribeItem(item);
            }
        }
    }

    /**
     * Malformed message bodies make the JSONObject constructor throw JSONException, which is
     * passed on to the caller.
     */
    public void onMqttEvent(MqttEvent event) throws JSONException {
        String topic = event.getTopic();
        // Topics for the current user are skipped before anything else is read.
        if (MqttTopics.isCurrentUser(topic)) return;

        String msgBody = event.getMessage();
        // After detach the event is dropped before any parsing or list access.
        if (detached) return;

        // Takes the last path segment as the id, so "a/b/dev42" gives "dev42". A topic without a
        // slash is used whole, and one ending in "/" gives an empty id, which returns.
        String id = topic.substring(topic.lastIndexOf("/") + 1, topic.length());
        if (TextUtils.isEmpty(id)) return;
        JSONObject message = new JSONObject(msgBody);
        if (columnData.isEmpty()) return;
        for (Column column : columnData.getColumns()) {
            for (Item item : column.getItems()) {
                if (TextUtils.equals(item.getDeviceId(), id)) {
                    if (TextUtils.equals(item.getDeviceType(), "humiture-sensor")) {
                        try {

                            String temp = message.optString("temp");
                            String humidity = message.optString("humidity");

                            String value = "";
                            boolean changed = false;
                            // The displayed value has the form "temp humidity", so splitting on a
                            // space gives the two halves to keep or replace.
                            String[] itemValue = item.getValue().split(" ");
                            if (!TextUtils.isEmpty(temp)) {
                                float fTemp = Float.parseFloat(temp);
                                String unit = "0%";

                                if (itemValue.length > 1) {
                                    unit = itemValue[1];
                                }
                                // Incoming readings are scaled by 1/100 and rounded. For example,
                                // old value "20℃ 40%" with temp "2350" becomes "24℃ 40%", and
                                // itemValue is re-split so the humidity step below keeps the new
                                // temperature.
                                value = String.format("%s℃ %s", Integer.valueOf(Math.round(fTemp / 100.0F)), unit);
                                itemValue = value.split(" ");
                                changed = true;
                            }

                            if (!TextUtils.isEmpty(humidity)) {
                                float fHumidity = Float.parseFloat(humidity);
                                String unit = "0%";

                                if (itemValue.length > 0) {
                                    unit = itemValue[0];
                                }

                                // Continuing the example, humidity "5500" becomes 55, giving "24℃
                                // 55%". If only humidity arrives, the first half of the old value
                                // is kept.
                                value = String.format("%s %s", unit, Integer.valueOf(Math.round(fHumidity / 100.0F))) + "%";
                                changed = true;
                            }
                            if (changed) {
                                item.setValue(value);
                            } else {
                                // A message with neither reading leaves the item untouched and
                                // moves on to the next item with the same id.
                                continue;
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            // An unparseable reading skips this item rather than failing the whole
                            // message.
                            continue;
                        }
                    } else {
                        boolean matched = false;
                        Iterator<String> iterator = message.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            // Only the item's own prop is taken from the message; other keys are
                            // ignored.
                            if (TextUtils.equals(item.getProp(), key)) {
                                item.setValue(message.optString(item.getProp()));
                                matched = true;
                                break;
                            }
                        }
                        // no matching property in the message, keep looking at the next item
                        if (!matched) {
                            // Another item can share this device id with a different prop, so the
                            // search continues instead of returning.
                            continue;
                        }
                    }
                    // The model is updated on the calling thread, but the refresh is posted to the
                    // Android main thread. The view is null-checked there because detach may clear
                    // it before the posted call runs.
                    Observable.just(1).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<Integer>() {
                                @Override
                                public void call(Integer integer) {
                                    refresh(integer);
                                }

                                private void refresh(Integer integer) {
                                    if (view != null) view.refreshList();
                                }
                            });
                    // Only the first item that actually changes is updated for each message.
                    return;
                } else if (TextUtils.equals(item.getSceneId(), id)) {
                    String status = message.optString("status");
                    String result = message.optString("result");
                    // A result of "ng" leaves the scene's status unchanged, and so does a message
                    // without a status.
                    if (TextUtils.equals(result, "ng")) {
                        return;
                    }
                    if (!TextUtils.isEmpty(status)) {
                        item.setStatus(status);
                    } else {
                        return;
                    }
                    Observable.just(1).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<Integer>() {
                                @Override
                                public void call(Integer integer) {
                                    refresh(integer);
                                }

                                private void refresh(Integer integer) {
                                    if (view != null) view.refreshList();
                                }
                            });
                    return;
                }
            }
        }
    }

    public void detach() {
        // The flag is set first so events arriving during unsubscription are already ignored.
        detached = true;
        unsubscribeAll();
        view = null;
    }

}
