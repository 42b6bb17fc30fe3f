/*
 * Base screen for writing a message that a scene sends as an action, with the wording, suggestions
 * and network request supplied by subclasses. `initView` fills the labels and builds one tappable
 * chip per suggested message. When editing an existing scene point, it also prefills the text and
 * push option from it. On send, a non-blank message goes to `requestPush`. Success turns the
 * response into an `Action`, posts it on the EventBus and opens `SceneEditActivity`; failure shows
 * a toast and closes the screen.
 */
package com.talteria.clorisapp.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talteria.clorisapp.base.BaseActivity;
import com.talteria.clorisapp.data.bean.response.Action;
import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.data.bean.response.NewPushResponse;
import com.talteria.clorisapp.data.bean.response.ScenePoint;
import com.talteria.clorisapp.mvp.sceneedit.SceneEditActivity;
import com.talteria.clorisapp.net.callback.CallbackSubscriber;
import com.talteria.clorisapp.net.callback.ResultCallback;
import com.talteria.clorisapp.util.TitleBarBinder;
import com.talteria.clorisapp.widget.CustomAppBarLayout;
import com.talteria.clorisapp.widget.FlowLayout;
import com.zhhjia.android.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;

public abstract class MessagePushBaseActivity extends BaseActivity {

    private CustomAppBarLayout appBar;
    private EditText messageEdit;
    private FlowLayout recommendLayout;
    private Button sendButton;
    private CheckBox pushCheckBox;
    private TextView noticeText;
    private LinearLayout ttsGroup;
    /**
     * Point being edited, from the "scene_point" extra; null when adding a new message.
     */
    protected ScenePoint scenePoint;
    /**
     * Item read from the "data2" extra, kept for subclasses.
     */
    protected Item item;

    @Override
    protected int getStatusColor() {
        return R.color.white;
    }

    @Override
    protected void initData() {
        scenePoint = (ScenePoint) getBundleData().getSerializable("scene_point");
        item = getBundleData().getParcelable("data2");
    }

    @Override
    protected int provideContentView() {
        return R.layout.activity_message_push;
    }

    @Override
    protected void initView() {
        appBar = (CustomAppBarLayout) findViewById(R.id.custom_appbar);
        messageEdit = (EditText) findViewById(R.id.edit_msg_push);
        recommendLayout = (FlowLayout) findViewById(R.id.flowlayout_message_push);
        sendButton = (Button) findViewById(R.id.btn_message_push);
        pushCheckBox = (CheckBox) findViewById(R.id.ck_message_tts_push);
        ttsGroup = (LinearLayout) findViewById(R.id.group_message_tts_push);
        noticeText = (TextView) findViewById(R.id.tv_message_push_notice);
        // Subclasses that return false hide the whole text-to-speech option group.
        if (!isTtsSupported()) {
            ttsGroup.setVisibility(View.GONE);
        }

        TitleBarBinder.setupTitleBar(appBar, getActionTitle(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        noticeText.setText(getNoticeText());
        messageEdit.setHint(getHint());

        List<View> recommendViews = new ArrayList<>();
        // One chip per suggestion in array order, so a chip's click position indexes
        // `getRecommendMessages` directly.
        for (String recommend : getRecommendMessages()) {
            View view = LayoutInflater.from(this).inflate(
                    R.layout.flow_item_message_rec, null);
            ((TextView) view.findViewById(R.id.tv_message_rec)).setText(recommend);
            recommendViews.add(view);
        }
        recommendLayout.setChildViews(recommendViews);
        if (scenePoint != null) {
            // The suffix is removed so it does not end up in the edited text, and the push flag is
            // restored through the checkbox instead.
            messageEdit.setText(scenePoint.getValueName().replace(" (同时推送)", ""));
            messageEdit.setSelection(messageEdit.getText().length());
            pushCheckBox.setChecked(scenePoint.isPush());
        }
    }

    @Override
    protected void initListener() {
        sendButton.setOnClickListener(this);
        recommendLayout.setOnItemClickListener(new FlowLayout.OnFlowItemClickListener() {
            @Override
            public void onClick(int position, View view) {
                // Positions outside the suggestion array are ignored. A valid tap appends the
                // suggestion to the current text, so "Hi" plus "Dinner" becomes "HiDinner", and
                // then moves the cursor to the end.
                if (position > -1 && position < getRecommendMessages().length) {
                    messageEdit.setText(String.format("%s%s", String.valueOf(messageEdit.getText()),
                            getRecommendMessages()[position]));
                    messageEdit.setSelection(messageEdit.getText().length());
                }
            }
        });

    }

    @Override
    protected void onWidgetClick(View view) {
        if (view.getId() == R.id.btn_message_push) {
            sendPushMessage();
        }
    }

    private void sendPushMessage() {
        final String message = String.valueOf(messageEdit.getText());

        // Blank or whitespace-only text stops here with the subclass's tip and sends nothing; when
        // text is sent, it is the untrimmed text.
        if (TextUtils.isEmpty(message.trim())) {
            showShortToast(getEmptyTipText());
            return;
        }

        requestPush(message)
                .compose(this.bindToLifecycle())
                .subscribe(new CallbackSubscriber<>(new ResultCallback<NewPushResponse>() {
                    @Override
                    public void onSuccess(NewPushResponse data) {
                        // The action carries the message as typed, together with the response.
                        Action action = buildAction(data, message);
                        // The action is posted to the EventBus before the scene editor is opened.
                        EventBus.getDefault().post(action);
                        hideProgress();
                        openActivity(SceneEditActivity.class);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        hideProgress();
                        showShortToast(getFailureText());
                        // On failure the screen closes right after the toast.
                        finish();
                    }
                }));
    }

    protected abstract String getEmptyTipText();

    protected abstract String getFailureText();

    protected abstract String[] getRecommendMessages();

    protected abstract String getActionTitle();

    protected abstract String getNoticeText();

    protected abstract boolean isTtsSupported();

    protected abstract String getHint();

    /**
     * Current state of the push checkbox, for subclasses building the request or the action.
     */
    protected boolean isPushChecked() {
        return pushCheckBox.isChecked();
    }

    /**
     * Builds the request for the entered message; it is called only after the blank check passes.
     */
    protected abstract Observable<NewPushResponse> requestPush(String message);

    protected abstract Action buildAction(NewPushResponse newPushResponse,
                                          String pushMessage);

}
