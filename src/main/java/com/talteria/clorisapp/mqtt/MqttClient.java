/*
 * Wraps a single Paho MqttAndroidClient that is shared through getInstance(). connect() reads the
 * broker address and credentials from ServerAddressManager's balance response and opens an
 * auto-reconnecting, clean-session connection. Publish and subscribe calls made while offline
 * start a reconnect and are remembered, and the connectComplete callback replays them and also
 * subscribes to the user topic built from userId. Every incoming message is posted to EventBus as
 * an MqttEvent. Messages on the current user's topic are also parsed as JSON and turned into
 * MqttSyncHelper calls that queue zone work before a delayed refresh. disconnect() tears the
 * client down and drops the singleton, so the next getInstance() builds a new one.
 */
package com.talteria.clorisapp.mqtt;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;

import com.talteria.clorisapp.cache.ColumnCache;
import com.talteria.clorisapp.data.bean.response.BalanceResponse;
import com.talteria.clorisapp.data.event.MqttConnectStatusEvent;
import com.talteria.clorisapp.data.event.MqttEvent;
import com.talteria.clorisapp.manager.AccountManager;
import com.talteria.clorisapp.manager.ActivityStack;
import com.talteria.clorisapp.manager.ServerAddressManager;
import com.talteria.clorisapp.mvp.login.view.LoginActivity;
import com.talteria.clorisapp.util.common.DeviceUtil;
import com.talteria.clorisapp.util.common.Logger;
import com.talteria.clorisapp.util.common.RandomUtil;
import com.talteria.clorisapp.util.common.TimeUtil;
import com.zhhjia.android.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MQTT客户端
 */

public class MqttClient {
    private static final String TAG = "TalteriaMqttClient";

    /**
     * Connection settings: host, port, username, password and brokerUri are overwritten by every
     * connect() call, while clientId is fixed at construction.
     */
    private String brokerUri = "";
    private String host = "";
    private String port = "";
    private String clientId = "";
    private String username = "";
    private String password = "";
    /**
     * QoS passed to both subscribe overloads; publish does not set it on outgoing messages.
     */
    private int qos = 1;

    /**
     * Read only by reconnect(), which skips starting a second connect while one is CONNECTING;
     * isConnected() asks the Paho client instead of this field.
     */
    private ConnectionState state = ConnectionState.NONE;

    public enum ConnectionState {
        CONNECTING,
        CONNECTED,
        DISCONNECTED,
        NONE
    }

    /**
     * Created lazily by getInstance() and reset to null by disconnect(), so the next getInstance()
     * builds a new client with a new clientId.
     */
    private static MqttClient instance = null;

    /**
     * Topics to subscribe to on every connectComplete. This is needed because
     * createConnectOptions() requests a clean session, so the broker keeps no subscriptions
     * between connections.
     */
    private Set<String> subscribedTopics;
    /**
     * Messages held back while offline, keyed by topic, so only the latest message per topic
     * survives: publishing "a" then "b" to the same topic while disconnected sends only "b" after
     * connecting.
     */
    private Map<String, String> pendingMessages;

    private Context context = null;
    private MqttAndroidClient client = null;

    private final MqttSyncHelper syncHelper;

    /**
     * Captured once at construction. It feeds clientId and the user topic subscribed in
     * connectComplete, so a later account change is not reflected by this instance.
     */
    private final String userId;

    private MqttClient(Context cxt) {
        userId = AccountManager.getInstance().getAccountId();
        // For userId "u1" and a TimeUtil.now() value ending in 4567, the middle part is 4567 %
        // 1000 = 567, giving "a_examplehome_u1_567" followed by three random characters.
        clientId = "a_examplehome_" + userId + "_" + (TimeUtil.now() % 1000L) + RandomUtil.randomString(3);

        // The application context is kept because this singleton outlives the activity that may
        // have passed cxt.
        context = cxt.getApplicationContext();
        subscribedTopics = new HashSet<String>();
        pendingMessages = new HashMap<String, String>();

        syncHelper = new MqttSyncHelper();
    }

    /**
     * Not synchronized. The context only matters on the call that creates the instance and is
     * ignored afterwards.
     */
    public static MqttClient getInstance(Context cxt) {
        if (instance == null) {
            instance = new MqttClient(cxt);
        }
        return instance;
    }

    public void connect() {
        Logger.debug(TAG, "开始连接");
        setState(ConnectionState.CONNECTING);

        BalanceResponse balance = ServerAddressManager.getInstance().getBalance();
        host = balance.getMqttIp();
        port = balance.getMqttPort();
        username = balance.getMqttUser();
        password = balance.getMqttPass();

        brokerUri = String.format("tcp://%s:%s", host, port);

        // An existing client is reused, so a changed brokerUri only takes effect after
        // disconnect() has set client to null.
        if (client == null) {
            client = new MqttAndroidClient(context, brokerUri, clientId, new MemoryPersistence());
        }
        // The callback is installed before connecting so that connectComplete also fires for this
        // first connection, not only for automatic reconnects.
        initCallback();

        try {
            MqttConnectOptions options = createConnectOptions();

            client.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    setState(ConnectionState.CONNECTED);

                    // Offline buffering is configured only after a successful connect, on the
                    // client that just connected.
                    DisconnectedBufferOptions bufferOptions = createBufferOptions();
                    client.setBufferOpts(bufferOptions);

                    Logger.debug(TAG, "success");
                    EventBus.getDefault().post(new MqttConnectStatusEvent(MqttConnectStatusEvent.STATUS_CONNECT_SUCCESS));
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    // Falling back to DISCONNECTED lets the next publish or subscribe call start
                    // reconnect() again.
                    setState(ConnectionState.DISCONNECTED);
                    EventBus.getDefault().post(new MqttConnectStatusEvent(MqttConnectStatusEvent.STATUS_CONNECT_FAILURE));
                    Logger.error(TAG, "[TalteriaMqttClient]Failed to connect to");
                }
            });
        } catch (MqttException e) {
            e.printStackTrace();
            setState(ConnectionState.DISCONNECTED);
            Logger.error(TAG, String.format(Locale.getDefault(), "[TalteriaMqttClient]MqttException:code=%d,reason=%s",
                    e.getReasonCode(), e.getMessage()));
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
            setState(ConnectionState.DISCONNECTED);
            Logger.error(TAG, "username is empty");
        }
    }

    /**
     * Convenience overload whose listener only logs the outcome.
     */
    public synchronized void publish(String topic, String message) {
        publish(topic, message, new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken asyncActionToken) {
                Logger.debug("TalteriaMqttClient", "publish success");
            }

            @Override
            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                Logger.debug("TalteriaMqttClient", "publish failure");
            }
        });
    }

    public synchronized void publish(String topic, String message, IMqttActionListener actionListener) {
        try {
            // When offline, the message is parked in pendingMessages, replacing any earlier one
            // for the same topic, and is later sent by connectComplete; actionListener is never
            // called for a parked message.
            if (reconnectIfDisconnected()) {
                Logger.debug(TAG, "publish的时候连接中断");
                pendingMessages.put(topic, message);
                return;
            }
            MqttMessage mqttMessage = new MqttMessage();
            // The payload is encoded with the platform default charset by String.getBytes().
            mqttMessage.setPayload(message.getBytes());
            client.publish(topic, mqttMessage, null, actionListener);
            Log.i(TAG, String.format("[TalteriaMqttClient]publish() finish! topic=%s, msg=%s", topic, new String(mqttMessage.getPayload())));
        } catch (MqttException e) {
            e.printStackTrace();
            Logger.error(TAG, String.format(Locale.getDefault(), "[TalteriaMqttClient]MqttException:code=%d,reason=%s",
                    e.getReasonCode(), e.getMessage()));
        }
    }

    public synchronized void subscribe(String topic) {
        try {
            // The topic is recorded before the connectivity check so that connectComplete
            // subscribes it later, even when this call only starts a reconnect.
            subscribedTopics.add(topic);
            if (reconnectIfDisconnected()) {
                Log.d(TAG, "subscribe中断");
                return;
            }
            client.subscribe(topic, qos);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    public synchronized void subscribe(String topic, IMqttMessageListener listener) {
        try {
            // Uses the same remember-then-check order as the overload above; when replayed from
            // connectComplete, the topic is resubscribed through the listener-less overload.
            subscribedTopics.add(topic);
            if (reconnectIfDisconnected()) {
                Log.d(TAG, "subscribe中断");
                return;
            }
            client.subscribe(topic, qos, listener);
        } catch (MqttException e) {
            e.printStackTrace();
            Logger.error(TAG, String.format(Locale.getDefault(), "[TalteriaMqttClient]MqttException:code=%d,reason=%s",
                    e.getReasonCode(), e.getMessage()));
        }
    }

    /**
     * Returns true when the caller must not touch the client; the reconnect it starts does nothing
     * if a connect is already in progress.
     */
    private boolean reconnectIfDisconnected() {
        if (!isConnected()) {
            reconnect();
            return true;
        }
        return false;
    }

    /**
     * Clears the singleton, cancels the sync helper's pending refresh timer and forgets parked
     * messages and topics; the state field is left unchanged. If client.disconnect() throws, the
     * steps after it are skipped.
     */
    public void disconnect() {
        try {
            if (client != null) {
                client.disconnect();
                client.unregisterResources();
            }
            context = null;
            client = null;
            instance = null;
            syncHelper.flush();

            pendingMessages.clear();
            subscribedTopics.clear();
        } catch (MqttException e) {
            e.printStackTrace();
            Logger.error(TAG, String.format(Locale.getDefault(), "[TalteriaMqttClient]MqttException:code=%d,reason=%s",
                    e.getReasonCode(), e.getMessage()));
        }
    }

    public synchronized void unsubscribe(String topic) {
        try {
            // Removing the topic first means it will not be replayed on the next connectComplete,
            // even when the broker call is skipped. Unlike publish and subscribe, this call does
            // not start a reconnect.
            subscribedTopics.remove(topic);
            if (!isConnected()) {
                Logger.debug(TAG, "unsubscribe时候连接中断");
                return;
            }
            client.unsubscribe(topic);
        } catch (MqttException e) {
            e.printStackTrace();
            Logger.error(TAG, String.format(Locale.getDefault(), "[TalteriaMqttClient]MqttException:code=%d,reason=%s",
                    e.getReasonCode(), e.getMessage()));
        }
    }

    public boolean isConnected() {
        return client != null && client.isConnected();
    }

    private void initCallback() {
        client.setCallback(new MqttCallbackExtended() {
            @Override
            public void connectComplete(boolean reconnect, String serverURI) {
                Logger.debug(TAG, "[TalteriaMqttClient]connectComplete---reconnect:" + reconnect + "serverURI：" + serverURI);
                setState(ConnectionState.CONNECTED);

                //连接成功后，重新订阅之前保存的主题
                for (String topic : subscribedTopics) {
                    subscribe(topic);
                }

                // The user topic is also added to subscribedTopics here, so later reconnects
                // replay it through the loop above.
                subscribe(MqttTopics.userPath(userId));

                //连接前如果有生成的信息，就先发布出去
                for (String topic : pendingMessages.keySet()) {
                    String message = pendingMessages.get(topic);
                    publish(topic, message);
                }
                pendingMessages.clear();
            }

            @Override
            public void connectionLost(Throwable cause) {
                //连接丢失后，MQTT会自动重连
                Logger.debug(TAG, "[TalteriaMqttClient]connectionLost---cause:" + (cause != null ? "connect lost" + cause.getMessage() : "connect lost"));
                // Automatic reconnect, enabled in createConnectOptions(), brings the client back
                // through connectComplete; this callback only records the drop.
                setState(ConnectionState.DISCONNECTED);
            }

            @Override
            public void messageArrived(String messageTopic, final MqttMessage message) {
                // Decoded with the platform default charset.
                String payload = new String(message.getPayload());
                Log.i(TAG, String.format("[TalteriaMqttClient]messageArrived() topic=%s,qos=%d,msg=%s",
                        messageTopic, message.getQos(), payload));

                EventBus.getDefault().post(new MqttEvent(messageTopic, payload));

                // The topic is compared against currentUserPath(), which reads the account id at
                // call time, whereas the subscription used the userId captured at construction.
                if (MqttTopics.isCurrentUser(messageTopic)) {
                    handleMessage(payload);
                }
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
                Logger.debug(TAG, "[TalteriaMqttClient]deliveryComplete, isComplete:" + token.isComplete());
            }
        });
    }

    /**
     * Messages with a non-empty sharerId go to syncSharer and return without scheduling a refresh;
     * all others are dispatched on cmd and end with scheduleRefresh(500). Missing fields come back
     * from optString and optBoolean as "" and false, so a message without cmd matches no case but
     * still schedules a refresh. Example:
     * {"cmd":"refresh","status":"updated","zones":["z1"],"uuid":"x"} from another device queues z1
     * as updated, marks UPDATE and starts the 500 ms timer.
     */
    private void handleMessage(String message) {
        try {
            JSONObject messageJson = new JSONObject(message);

            String cmd = messageJson.optString("cmd");
            boolean profile = messageJson.optBoolean("profile");
            boolean resetPassword = messageJson.optBoolean("resetPassword");
            String uuid = messageJson.optString("uuid");
            String sharerId = messageJson.optString("sharerId");

            if (!TextUtils.isEmpty(sharerId)) {
                JSONArray zonesJson = messageJson.optJSONArray("zones");
                if (zonesJson == null) {
                    return;
                }

                String[] zones = new String[zonesJson.length()];
                for (int i = 0; i < zonesJson.length(); ++i) {
                    zones[i] = zonesJson.optString(i);
                }
                // isSelf is true when the message carries this device's uuid.
                boolean isSelf = TextUtils.equals(uuid, DeviceUtil.getUuid());
                syncHelper.syncSharer(sharerId, isSelf, zones);
            } else {
                switch (cmd) {
                    case "refresh":
                        String status = messageJson.optString("status");
                        // Handles messages sent from other devices. profile together with
                        // resetPassword is checked first, so it shows the dialog instead of
                        // syncing user info.
                        if (!TextUtils.equals(uuid, DeviceUtil.getUuid())) {
                            if (profile && resetPassword) {
                                showPasswordChangedDialog();
                            } else if (profile) {
                                syncHelper.syncUserInfo();
                            } else if (TextUtils.equals(status, "contentsUpdated")) {
                                handleZones(messageJson, false);
                            } else if (TextUtils.equals("updated", status)) {
                                handleZones(messageJson, true);
                                syncHelper.markUpdate();
                            } else {
                                syncHelper.markReorder();
                            }
                        } else {
                            // For this device's own messages, only contentsUpdated has an effect:
                            // the listed zones are evicted from ColumnCache without queueing a
                            // refresh.
                            if (TextUtils.equals(status, "contentsUpdated")) {
                                JSONArray zonesJson = messageJson.optJSONArray("zones");
                                if (zonesJson == null) {
                                    return;
                                }

                                for (int i = 0; i < zonesJson.length(); ++i) {
                                    String zoneId = zonesJson.optString(i);
                                    ColumnCache.getInstance().remove(zoneId);
                                }
                            }
                        }
                        break;
                    case "new":
                        // Both ids are queued for refresh; an absent oldZone yields "", which is
                        // queued as well.
                        String zoneId = messageJson.optString("zone");
                        String oldZoneId = messageJson.optString("oldZone");
                        syncHelper.addRefreshZones(zoneId, oldZoneId);
                        break;
                    // Nothing is queued here, but scheduleRefresh still runs and starts the timer
                    // if earlier work is pending.
                    case "del":
                        break;
                }
                // The timer only starts when refresh zones or a sync mode are queued.
                syncHelper.scheduleRefresh(500);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues every entry of the "zones" array as updated when withUpdate is true, and otherwise
     * for refresh; a missing array queues nothing.
     */
    private void handleZones(JSONObject messageJson, boolean withUpdate) {
        JSONArray zonesJson = messageJson.optJSONArray("zones");
        if (zonesJson == null) {
            return;
        }

        for (int i = 0; i < zonesJson.length(); ++i) {
            String zoneId = zonesJson.optString(i);
            if (withUpdate) {
                syncHelper.addUpdatedZones(zoneId);
            } else {
                syncHelper.addRefreshZones(zoneId);
            }
        }
    }

    @NonNull
    private DisconnectedBufferOptions createBufferOptions() {
        // Up to 100 messages are buffered in memory while disconnected. With deleteOldest set to
        // false, Paho refuses new messages once the buffer is full instead of dropping older ones.
        DisconnectedBufferOptions bufferOptions = new DisconnectedBufferOptions();
        bufferOptions.setBufferEnabled(true);
        bufferOptions.setBufferSize(100);
        bufferOptions.setPersistBuffer(false);
        bufferOptions.setDeleteOldestMessages(false);
        return bufferOptions;
    }

    @NonNull
    private MqttConnectOptions createConnectOptions() {
        MqttConnectOptions options = new MqttConnectOptions();
        // Automatic reconnect is what drives connectionLost followed by connectComplete, and the
        // clean session is why connectComplete resubscribes every remembered topic.
        options.setAutomaticReconnect(true);
        options.setCleanSession(true);
        options.setUserName(username);
        options.setPassword(password.toCharArray());
        options.setKeepAliveInterval(60); // seconds
        return options;
    }

    private void setState(ConnectionState state) {
        this.state = state;
    }

    /**
     * Guards against overlapping connect attempts: while the state is CONNECTING, further calls
     * return until a callback or caught exception moves the state on.
     */
    private void reconnect() {
        if (this.state == ConnectionState.CONNECTING) {
            return;
        }
        setState(ConnectionState.CONNECTING);
        connect();
    }

    /**
     * The dialog is built on the top activity from ActivityStack and cannot be closed by an
     * outside touch. However it is dismissed, onDismiss starts LoginActivity with the account's
     * getPhone2() value under "data" in the "param" bundle, then finishes every activity in the
     * stack.
     */
    private void showPasswordChangedDialog(){
        final AlertDialog dialog = new AlertDialog.Builder(ActivityStack.getInstance().getTopActivity(), R.style.AlertDialogCustom)
                .setMessage("账号密码已修改，请重新使用新密码登录")
                .setTitle("修改密码")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(false);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                Intent intent = new Intent(dialog.getContext(), LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle extras = new Bundle();
                extras.putString("data", AccountManager.getInstance().getPhone2());
                intent.putExtra("param", extras);
                dialog.getContext().startActivity(intent);
                ActivityStack.getInstance().finishAll();
            }
        });
        dialog.show();
    }
}
