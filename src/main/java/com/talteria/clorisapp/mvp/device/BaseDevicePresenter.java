/*
 * Connects one device screen to MQTT. It subscribes and publishes through the shared MqttClient
 * and keeps the set of topics it subscribed, and only events on those topics reach onReceive. Each
 * accepted event is packed into a Message and queued on a WeakHandler built with this presenter as
 * its callback, so onReceive runs from handlerMessage rather than inside the EventBus call.
 * Commands go to the topic built from the item's host id, while the device topic is built from its
 * device id.
 */
package com.talteria.clorisapp.mvp.device;

import android.os.Bundle;
import android.os.Message;

import com.talteria.clorisapp.base.BasePresenter;
import com.talteria.clorisapp.base.MvpView;
import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.data.event.MqttEvent;
import com.talteria.clorisapp.mqtt.MqttClient;
import com.talteria.clorisapp.mqtt.MqttTopics;
import com.talteria.clorisapp.protocol.json.StatusCommands;
import com.talteria.clorisapp.util.HandlerUtils;
import com.talteria.clorisapp.util.common.AppContext;
import com.talteria.clorisapp.util.common.Logger;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

public class BaseDevicePresenter<V extends MvpView> extends BasePresenter<V> implements HandlerUtils.MessageCallback {
    protected Item mItem;
    private HandlerUtils.WeakHandler mHandler;
    private MqttClient mMqttHelper;
    /**
     * Topics subscribed through this presenter; a topic added twice counts once, and one
     * unsubscribe removes it.
     */
    private Set<String> mTopics;

    /**
     * item must be non-null before any topic getter or command method is called, since they all
     * read its ids.
     */
    public BaseDevicePresenter(V view, Item item) {
        attachView(view);
        mItem = item;
        mMqttHelper = MqttClient.getInstance(AppContext.getContext());
        mHandler = new HandlerUtils.WeakHandler(this);
        mTopics = new HashSet<>();
    }

    /**
     * 订阅当前设备
     */
    protected void subscribeDeviceTopic() {
        subscribeTopic(getDeviceTopic());
    }

    /**
     * 订阅主题
     *
     * @param topic 主题
     */
    protected void subscribeTopic(String topic) {
        // Recording the topic is what lets onMqttEvent accept its messages; a topic subscribed
        // directly on the client would be dropped.
        mTopics.add(topic);
        mMqttHelper.subscribe(topic);
    }

    /**
     * 取消订阅当前设备
     */
    protected void unsubscribeDeviceTopic() {
        unsubscribeTopic(getDeviceTopic());
    }

    /**
     * 取消订阅主题
     *
     * @param topic 主题
     */
    protected void unsubscribeTopic(String topic) {
        // Once the topic is removed, any later event on it is dropped here.
        mTopics.remove(topic);
        mMqttHelper.unsubscribe(topic);
    }

    public void sendMessage(Message msg) {
        sendMessageDelayed(msg, 0);
    }

    public void sendMessageDelayed(Message msg, int delay) {
        mHandler.sendMessageDelayed(msg, delay);
    }

    /**
     * channel消息
     *
     * @param event MQTT消息
     */
    public void onMqttEvent(MqttEvent event) {
        // For example, after subscribeDeviceTopic only events whose topic equals getDeviceTopic()
        // pass; all others are ignored.
        if (mTopics.contains(event.getTopic())) {
            final Message message = Message.obtain();
            // The topic travels in obj and the payload in the bundle under "data"; handlerMessage
            // reads both back in that form.
            message.obj = event.getTopic();
            Bundle bundle = new Bundle();
            bundle.putString("data", event.getMessage());
            message.setData(bundle);
            sendMessage(message);
        }
    }

    @Override
    public void handlerMessage(Message msg) {
        String jsonMsg = msg.getData().getString("data");
        onReceive((String) msg.obj, jsonMsg);
    }

    /**
     * Only logs by default; subclasses override it to parse the message.
     */
    protected void onReceive(String topic, String msg) {
        Logger.d("BaseDevicePresenter", "receive topic: " + topic + "receive msg: " + msg);
    }

    protected void sendToHost(String msg) {
        sendCommand(getHostTopic(), msg);
    }

    /**
     * 向指定主题发送消息
     *
     * @param topic 主题
     * @param msg   消息
     */
    protected void sendCommand(String topic, String msg) {
        // The result is only logged; a failed publish is neither retried nor reported to the view.
        mMqttHelper.publish(topic, msg, new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken iMqttToken) {
                Logger.d("BaseDevicePresenter", "get device message success");
            }

            @Override
            public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                Logger.d("BaseDevicePresenter", "get device message failure");
            }
        });
    }

    protected String getDeviceTopic() {
        return MqttTopics.devicePath(mItem.getDeviceId());
    }

    protected String getHostTopic() {
        return MqttTopics.hostPath(mItem.getHostId());
    }


    /**
     * The status request names the device but is published to the host topic.
     */
    protected void requestDeviceInfo() {
        final String cmd = StatusCommands.getDeviceStatus(mItem.getDeviceId());
        sendToHost(cmd);
    }
}
