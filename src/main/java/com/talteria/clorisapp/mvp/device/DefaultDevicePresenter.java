/*
 * Presenter for device screens without live updates; onMqttEvent is overridden to drop every
 * event, so onReceive is never reached.
 */
package com.talteria.clorisapp.mvp.device;

import com.talteria.clorisapp.base.MvpView;
import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.data.event.MqttEvent;

public class DefaultDevicePresenter extends BaseDevicePresenter<MvpView> {

    public DefaultDevicePresenter(MvpView view, Item item) {
        super(view, item);
    }

    @Override
    public void onMqttEvent(MqttEvent event) {
        // do nothing
    }
}
