/*
 * Lets the user write feedback and send it through CheckCodePresenter, whose verifyCode call
 * carries the content and contact text. A watcher on the content field turns the submit button on,
 * with the active background and white text, only while the trimmed content is not blank.
 * Otherwise the button is off and grey. The button's click listener reads both fields and hands
 * them to the presenter. The presenter reports back through onVerified or onVerifyFailed. Only
 * success shows a toast and closes the screen.
 */
package com.talteria.clorisapp.mvp.feedback;

import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talteria.clorisapp.base.BaseActivity;
import com.talteria.clorisapp.mvp.contract.VerifyCodeContract;
import com.talteria.clorisapp.mvp.presenter.CheckCodePresenter;
import com.talteria.clorisapp.util.TitleBarBinder;
import com.talteria.clorisapp.widget.CustomAppBarLayout;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.zhhjia.android.R;

public class FeedbackActivity extends BaseActivity implements VerifyCodeContract.VerifyCodeView {
    private EditText contactEdit;
    private EditText contentEdit;
    private Button submitButton;
    /**
     * Created in initData with this activity as its view, so its results come back through the
     * VerifyCodeView callbacks below.
     */
    private CheckCodePresenter presenter;

    @Override
    protected int getStatusColor() {
        return R.color.white;
    }

    @Override
    protected int provideContentView() {
        return R.layout.activity_opinion_feed_back;
    }

    @Override
    protected void initData() {
        this.presenter = new CheckCodePresenter(this);
    }

    @Override
    protected void initView() {
        // The title bar's back action just finishes the activity; nothing typed is kept.
        TitleBarBinder.setupTitleBar(((CustomAppBarLayout) this.findViewById(R.id.custom_appbar)), "意见反馈", new View.OnClickListener() {
            public void onClick(View v) {
                FeedbackActivity.this.finish();
            }
        });
        this.contactEdit = ((EditText) this.findViewById(R.id.edit_contact));
        this.contentEdit = ((EditText) this.findViewById(R.id.edit_content));
        this.submitButton = ((Button) this.findViewById(R.id.btn_opinion_submit));
        this.contentEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Runs on every edit, so the button state always matches the current text.
            // Whitespace-only content such as "   " trims to empty and keeps the button disabled.
            public void afterTextChanged(Editable content) {
                if (!TextUtils.isEmpty(String.valueOf(content).trim())) {
                    FeedbackActivity.this.submitButton.setEnabled(true);
                    FeedbackActivity.this.submitButton.setBackgroundResource(R.drawable.shape_universal_general_bg);
                    FeedbackActivity.this.submitButton.setTextColor(ContextCompat.getColor(FeedbackActivity.this, R.color.white));
                } else {
                    FeedbackActivity.this.submitButton.setEnabled(false);
                    FeedbackActivity.this.submitButton.setBackgroundResource(R.drawable.shape_universal_darker_bg);
                    FeedbackActivity.this.submitButton.setTextColor(ContextCompat.getColor(FeedbackActivity.this, R.color.color_minor_text));
                }
            }
        });
    }

    /**
     * Relies on initView having run first, because submitButton is only assigned there.
     */
    @Override
    protected void initListener() {
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The content is sent untrimmed, so leading and trailing spaces reach the
                // presenter as typed.
                String content = String.valueOf(FeedbackActivity.this.contentEdit.getText());
                // Contact is optional; empty contact text is passed on as the empty string.
                String contact = TextUtils.isEmpty(String.valueOf(FeedbackActivity.this.contactEdit.getText())) ? "" : String.valueOf(FeedbackActivity.this.contactEdit.getText());
                FeedbackActivity.this.presenter.verifyCode(content, contact);
            }
        });
    }

    @Override
    public <T> LifecycleTransformer<T> bindToLife() {
        // Delegates to the RxLifecycle bindToLifecycle transformer, so the presenter's streams are
        // tied to this activity's lifecycle.
        return bindToLifecycle();
    }

    @Override
    public void onVerifyFailed() {
    }

    @Override
    public void onVerified() {
        this.showShortToast(FeedbackActivity.this.getString(R.string.toast_success_submit_opinion));
        this.finish();
    }
}
