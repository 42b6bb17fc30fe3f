/*
 * Shows a live list of debug messages for one device over MQTT. initData builds a debug topic and
 * a host topic from the device id in the bundle. loadData subscribes to the debug topic and then
 * publishes a control message with remote set to true; onDestroy unsubscribes and publishes remote
 * false. Each payload is stamped with the arrival time and appended on the UI thread. Text typed
 * in the toolbar's input dialog is published to the host topic, and tapping a row opens its full
 * text.
 */
package com.talteria.clorisapp.abandon;

import android.support.annotation.LayoutRes;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.talteria.clorisapp.base.BaseListActivity;
import com.talteria.clorisapp.mqtt.MqttClient;
import com.talteria.clorisapp.util.common.TimeUtil;
import com.talteria.clorisapp.widget.CustomAppBarLayout;
import com.talteria.clorisapp.widget.dialog.fragment.InputDialogFragment;
import com.zhhjia.android.R;

import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.IdentityHashMap;
import java.util.Map;

public class HostDebugActivity extends BaseListActivity {

    private MqttClient mqttManager;

    private String deviceId;

    private String debugTopic;

    private String hostTopic;

    private InputDialogFragment inputDialog;

    @Override
    protected String provideTitle() {
        return "主机Debug";
    }

    @Override
    protected boolean hasBaseLayout() {
        return false;
    }

    @Override
    protected BaseQuickAdapter getAdapter() {
        return createAdapter();
    }

    @Override
    public void initData() {
        super.initData();
        deviceId = getBundleData().getString("data");
        // For device id 42 the topics end in /debug/42 and /host/42; unsubscribe and publish later
        // reuse these same strings.
        debugTopic = String.format("%s/debug/%s", "zhhjia", deviceId);
        hostTopic = String.format("%s/host/%s", "zhhjia", deviceId);
        mqttManager = MqttClient.getInstance(this);
        inputDialog = InputDialogFragment.newInstance("Message", "");
    }

    @Override
    protected void initToolbar(CustomAppBarLayout appBar) {
        super.initToolbar(appBar);
        appBar.setOverIcon(R.mipmap.ic_add);
        appBar.setOverClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputDialog.show(getSupportFragmentManager(), "input");
            }
        });
    }

    @Override
    protected void loadData() {
        mqttManager.subscribe(debugTopic, new IMqttMessageListener() {
            @Override
            public void messageArrived(String topic, MqttMessage message) throws Exception {
                // The payload bytes are decoded with the platform default charset.
                final String msg = new String(message.getPayload());
                final CharSequence time = TimeUtil.formatTime(TimeUtil.now());
                // Paho delivers messageArrived off the UI thread, so the adapter is only touched
                // inside runOnUiThread; the time is stored before addData so bindItem finds it
                // when the new row binds.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((HostDebugAdapter) adapter).times.put(msg, time);
                        ((HostDebugAdapter) adapter).addData(msg);
                    }
                });
            }
        });
        // The subscription is made before remote=true goes out, so replies to it arrive on a
        // subscribed topic.
        mqttManager.publish(hostTopic, buildControlMessage(true));
    }

    @Override
    public void initListener() {
        inputDialog.setOnInputConfirmListener(new InputDialogFragment.OnInputConfirmListener() {
            @Override
            public void onInputConfirmed(String input) {
                // The dialog text is published exactly as typed, without the JSON wrapping used
                // for control messages.
                mqttManager.publish(hostTopic, input);
                inputDialog.dismiss();
            }
        });
        recyclerView.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override
            public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The item is the raw message String, handed to the detail screen.
                openActivity(HostDebugDetailedActivity.class, adapter.getItem(position));
            }
        });
    }

    protected HostDebugAdapter createAdapter() {
        return new HostDebugAdapter(R.layout.recycler_debug_item, deviceId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing first stops messages from reaching the adapter once the screen goes away;
        // the remote=false message is the counterpart of the one sent in loadData.
        mqttManager.unsubscribe(debugTopic);
        mqttManager.publish(hostTopic, buildControlMessage(false));
    }

    /**
     * For remote=true this yields an object with type "debug" and remote true; a JSONException is
     * only printed, and the object built so far is still returned.
     */
    public String buildControlMessage(boolean remote) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", "debug");
            json.put("remote", remote);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Each row shows the message, its arrival time and the value passed as topic; group_debug is
     * registered as a clickable child so the item-child listener receives taps.
     */
    public class HostDebugAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        private String topic;

        /**
         * Keys compare by identity, so two messages with equal text keep separate times; lookups
         * succeed because the same String instance is stored here and in the adapter data.
         */
        private final Map<String, CharSequence> times = new IdentityHashMap<String, CharSequence>();

        /**
         * createAdapter passes the device id as topic.
         */
        public HostDebugAdapter(@LayoutRes int layoutResId, String topic) {
            super(layoutResId);
            this.topic = topic;
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            bindItem(helper, item);
        }

        protected void bindItem(BaseViewHolder helper, String message) {
            helper.setText(R.id.tv_debug_message, message)
                    .setText(R.id.tv_debug_time, times.get(message))
                    .setText(R.id.tv_debug_topic, topic)
                    .addOnClickListener(R.id.group_debug);
        }
    }
}
