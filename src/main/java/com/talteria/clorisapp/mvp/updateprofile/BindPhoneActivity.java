/*
 * Base screen for entering a phone number and an SMS code; subclasses supply the presenter, the
 * title and the next-button label. The get-code button sends the phone to sendSmsCode. Each edit
 * of the code field calls validateInput, and the callbacks showVerified and resetInput enable or
 * disable the next button. The next button passes the phone and code to verifyCode. showVerifying,
 * showCountdown and onTimerEnd drive the get-code button's countdown, and editing either field
 * hides any phone warning.
 */
package com.talteria.clorisapp.mvp.updateprofile;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talteria.clorisapp.base.BaseActivity;
import com.talteria.clorisapp.mvp.contract.SmsContract;
import com.talteria.clorisapp.mvp.presenter2.SmsCodePresenter;
import com.talteria.clorisapp.widget.CustomAppBarLayout;
import com.zhhjia.android.R;

/**
 * Description: 手机号与验证码输入页面的基类
 */
public abstract class BindPhoneActivity<P extends SmsCodePresenter> extends BaseActivity implements SmsContract.SmsBaseView {

    private CustomAppBarLayout appBar;
    private EditText phoneEdit;
    private EditText codeEdit;
    private Button getCodeButton;
    private Button nextButton;
    private TextView protocolText;
    private TextView warningText;

    /**
     * Created once in initData from createPresenter; the listeners and clicks assume it is set.
     */
    private P presenter;

    @Override
    protected int getStatusColor() {
        return R.color.white;
    }

    /**
     * Final so that every subclass shares this layout, whose view ids initView looks up.
     */
    @Override
    protected final int provideContentView() {
        return R.layout.activity_bind_phone;
    }

    @Override
    protected void initData() {
        presenter = createPresenter();
    }

    /**
     * Subclasses return the presenter for their flow; it is called once, from initData.
     */
    protected abstract P createPresenter();

    @Override
    protected void initView() {
        appBar = findViewById(R.id.custom_appbar);
        phoneEdit   = findViewById(R.id.edit_bind_phone);
        codeEdit    = findViewById(R.id.edit_ver_code);
        getCodeButton  = findViewById(R.id.btn_get_code);
        nextButton = findViewById(R.id.btn_next_step);
        protocolText = findViewById(R.id.tv_protocol);
        warningText = findViewById(R.id.tv_bind_phone_warning);

        nextButton.setText(getNextStepText());
        appBar.setTitle(getTitleText());
        appBar.setNavIcon(R.mipmap.ic_back);
        appBar.setNavClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void initListener() {
        // Both buttons report to this activity, and onWidgetClick tells them apart by view id.
        getCodeButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Changing the phone only hides the warning and does not re-validate, so the
                // next-button state reflects the last code edit.
                hideWarning();
            }
        });
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Validation runs on every code change and receives the current phone text too, so
                // both fields are checked together.
                presenter.validateInput(String.valueOf(s), String.valueOf(phoneEdit.getText()));
                hideWarning();
            }
        });
    }

    @Override
    protected void onWidgetClick(View view) {
        super.onWidgetClick(view);
        switch (view.getId()) {
            case R.id.btn_get_code:
                // The phone is sent as typed; no format check happens here.
                presenter.sendSmsCode(String.valueOf(phoneEdit.getText()));
                break;
            case R.id.btn_next_step:
                String code = String.valueOf(codeEdit.getText());
                String phone = String.valueOf(phoneEdit.getText());
                presenter.verifyCode(phone, code);
                break;
        }
    }

    /**
     * Enables next with the active background and white text; resetInput reverses both.
     */
    @Override
    public void showVerified() {
        nextButton.setEnabled(true);
        nextButton.setBackgroundResource(R.drawable.shape_universal_general_bg);
        nextButton.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.white));
    }

    @Override
    public void resetInput() {
        nextButton.setEnabled(false);
        nextButton.setBackgroundResource(R.drawable.shape_universal_darker_bg);
        nextButton.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.color_minor_text));
    }

    /**
     * textColor is a colour resource id resolved here, not a colour value; textBackground is a
     * drawable resource.
     */
    @Override
    public void showCountdown(String content, int textColor, int textBackground) {
        getCodeButton.setText(content);
        getCodeButton.setTextColor(android.support.v4.content.ContextCompat.getColor(this, textColor));
        getCodeButton.setBackgroundResource(textBackground);
    }

    /**
     * Re-enables get-code; showVerifying is the only place in this class that disables it.
     */
    @Override
    public void onTimerEnd() {
        getCodeButton.setEnabled(true);
    }

    @Override
    public void showVerifying() {
        getCodeButton.setEnabled(false);
    }

    @Override
    public void showPhoneError(String msg) {
        warningText.setText(msg);
        warningText.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE keeps the warning's space in the layout so the form does not shift; the isShown
     * check skips the call when the warning is already hidden.
     */
    private void hideWarning() {
        if (warningText.isShown()) {
            warningText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public <T> com.trello.rxlifecycle.LifecycleTransformer<T> bindToLife() {
        return this.bindToLifecycle();
    }

    /**
     * Read once, in initView, for the app bar title.
     */
    protected abstract String getTitleText();

    /**
     * Read once, in initView, for the next button's label.
     */
    public abstract String getNextStepText();
}
