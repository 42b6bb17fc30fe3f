/*
 * Configures the shared push-message screen for plain notification pushes: it supplies the texts,
 * the preset suggestions and the server call, and turns the server's reply into a scene Action.
 * TTS is switched off. requestPush sends the entered text, and buildAction receives the response
 * of that request.
 */
package com.talteria.clorisapp.ui;

import com.talteria.clorisapp.data.bean.response.Action;
import com.talteria.clorisapp.data.bean.response.NewPushResponse;
import com.talteria.clorisapp.remote.device.SceneService;
import com.zhhjia.android.R;

import rx.Observable;

/**
 * 添加推送通知消息项
 */
public class MessagePushActivity extends MessagePushBaseActivity {

    /**
     * Preset texts offered through getRecommendMessages.
     */
    private String[] presetMessages = {
            "您好主人欢迎回家",
            "有客人到访请开门",
            "窗帘已为您打开",
            "窗帘已为您关闭",
            "请注意有漏水",
            "请注意燃气泄漏",
            "执行成功"};

    @Override
    protected String getHint() {
        return getString(R.string.hint_input_push_message);
    }

    @Override
    protected String getNoticeText() {
        return getString(R.string.label_push_message_notice);
    }

    @Override
    protected boolean isTtsSupported() {
        return false;
    }

    @Override
    protected String[] getRecommendMessages() {
        return presetMessages;
    }

    @Override
    protected String getEmptyTipText() {
        return getString(R.string.toast_warning_msg_push_empty);
    }

    @Override
    protected String getFailureText() {
        return getString(R.string.toast_failure_msg_push);
    }

    @Override
    protected String getProgressMsg() {
        return "保存推送消息中...请稍后";
    }

    @Override
    protected String getActionTitle() {
        return "消息推送";
    }

    @Override
    protected Action buildAction(NewPushResponse data, String tts) {
        // The marker id is copied only when the inherited scene point exists. The point string
        // embeds the id from the push reply, so an id of abc gives push/msg:abc. The entered text
        // becomes the value name.
        Action action = new Action();
        if (scenePoint != null) {
            action.setMarkerId(scenePoint.getMarkerId());
        }
        action.setDeviceName("消息推送");
        action.setPoint(String.format("push/msg:%s", data.get_id()));
        action.setActionName("推送");
        action.setType("push");
        action.setValueName(tts);
        action.setItemType(5);
        return action;
    }

    @Override
    protected Observable<NewPushResponse> requestPush(String tts) {
        // Uses the scene id of the inherited item.
        return SceneService.Factory.create().pushNotification(item.getSceneId(), tts);
    }
}
