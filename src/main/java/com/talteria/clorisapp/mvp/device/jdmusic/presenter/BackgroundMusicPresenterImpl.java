/*
 * Presenter for the background music container. loadData subscribes to the device topic and then
 * requests device info. Every message received is posted on the default EventBus as a
 * BackgroudMusicEvent carrying the raw payload, so other components can pick it up.
 */
package com.talteria.clorisapp.mvp.device.jdmusic.presenter;

import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.data.event.BackgroudMusicEvent;
import com.talteria.clorisapp.mvp.device.BaseDevicePresenter;
import com.talteria.clorisapp.mvp.device.jdmusic.contract.JdMusicContract;

import org.greenrobot.eventbus.EventBus;

public class BackgroundMusicPresenterImpl extends BaseDevicePresenter<JdMusicContract.BackgroundMusicView>
        implements JdMusicContract.BackgroundMusicPresenter {

    public BackgroundMusicPresenterImpl(JdMusicContract.BackgroundMusicView view, Item item) {
        super(view, item);
    }

    public void loadData() {
        // Subscribing first means the topic is already being listened to when the info request
        // goes out.
        subscribeDeviceTopic();
        requestDeviceInfo();
    }

    @Override
    protected void onReceive(String topic, String payload) {
        super.onReceive(topic, payload);
        BackgroudMusicEvent event = new BackgroudMusicEvent();
        event.setMsg(payload);
        EventBus.getDefault().post(event);
    }
}
