/*
 * Configures the shared push-message screen for text-to-speech actions with an optional push flag,
 * reading an extra item from the launch bundle for device details. requestPush sends the entered
 * text, and buildAction turns the reply into a scene Action. Both take device data from the
 * inherited scene point when one exists and from the extra item otherwise.
 */
package com.talteria.clorisapp.ui;

import com.talteria.clorisapp.data.bean.response.Action;
import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.data.bean.response.NewPushResponse;
import com.talteria.clorisapp.remote.device.SceneService;
import com.talteria.clorisapp.util.LanguageHelper;
import com.zhhjia.android.R;

import rx.Observable;

public class MessageTtsPushActivity extends MessagePushBaseActivity {
    /**
     * Parcelable read from the "data" key after the base setup runs; used only when there is no
     * scene point.
     */
    private Item item2;

    private String[] presetMessages = {
            "您好主人欢迎回家",
            "有客人到访请开门",
            "窗帘已为您打开",
            "窗帘已为您关闭",
            "请注意有漏水",
            "请注意燃气泄漏",
            "执行成功"};

    @Override
    protected void initData() {
        super.initData();
        item2 = getBundleData().getParcelable("data");
    }

    @Override
    protected boolean isTtsSupported() {
        return true;
    }

    @Override
    protected String getHint() {
        return getString(R.string.hint_input_tts_push_message);
    }

    @Override
    protected String getNoticeText() {
        return getString(R.string.label_tts_push_notice);
    }

    @Override
    protected String[] getRecommendMessages() {
        return presetMessages;
    }

    @Override
    protected String getEmptyTipText() {
        return getString(R.string.toast_warning_tts_msg_push_empty);
    }

    @Override
    protected String getFailureText() {
        return getString(R.string.toast_failure_msg_tts_push);
    }

    @Override
    protected String getProgressMsg() {
        return getString(R.string.progress_save_tts);
    }

    @Override
    protected String getActionTitle() {
        return getString(R.string.label_tts);
    }

    @Override
    protected Action buildAction(NewPushResponse data, String tts) {
        // With a scene point, its marker and device name are used; without one, the extra item's
        // localized name is used. When push is checked, the value name gets a suffix and the push
        // flag is set, so the action records both. The point embeds the reply id, so abc gives
        // tts/tts:abc.
        Action action = new Action();
        if (scenePoint != null) {
            action.setMarkerId(scenePoint.getMarkerId());
            action.setDeviceName(scenePoint.getDeviceName());
        } else {
            action.setDeviceName(LanguageHelper.localize(item2.getName()));
        }
        action.setPoint(String.format("tts/tts:%s", data.get_id()));
        action.setActionName(getString(R.string.label_tts));
        action.setType("tts");
        action.setValueName(isPushChecked() ? tts + " (同时推送)" : tts);
        action.setItemType(5);
        action.setPush(isPushChecked());
        return action;
    }

    @Override
    protected Observable<NewPushResponse> requestPush(String tts) {
        // Uses the same rule as buildAction: the scene point's device when present, otherwise the
        // extra item's device id. The scene id comes from the inherited item.
        String deviceId = scenePoint != null ? scenePoint.getDevice() : item2.getDeviceId();
        return SceneService.Factory.create()
                .addItem(item.getSceneId(), deviceId, tts,
                        isPushChecked());
    }

}
