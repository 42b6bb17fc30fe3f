/*
 * Shared screen for the password forms, with two password fields that each have an eye toggle, a
 * confirm button and an inline warning line. Subclasses supply the presenter, the title, the two
 * hints and the confirm action. This class wires the views, forwards every text change to the
 * presenter's updateSubmitState, and passes the phone number from the launch bundle and both field
 * texts to onConfirm. initData must create the presenter before any text changes, since the
 * watcher calls it without a null check. The presenter drives the button state and warning text
 * back through the PasswordProgressView methods.
 */
package com.talteria.clorisapp.mvp.editpassword;

import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talteria.clorisapp.base.BaseActivity;
import com.talteria.clorisapp.mvp.contract.PasswordContract;
import com.talteria.clorisapp.mvp.presenter2.FormInputPresenter;
import com.talteria.clorisapp.util.TitleBarBinder;
import com.talteria.clorisapp.util.ViewUtil;
import com.talteria.clorisapp.widget.CustomAppBarLayout;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.zhhjia.android.R;

/**
 * 抽象视图类，包括通用的 UI 和行为，继承自 {@link PasswordContract.PasswordProgressView}.
 * 密码输入框 P 层必须继承 {@link FormInputPresenter}
 */
public abstract class BasePswActivity<P extends FormInputPresenter> extends BaseActivity
        implements PasswordContract.PasswordProgressView {

    /**
     * Read from the launch bundle's "phone" entry in initData and passed unchanged to onConfirm.
     */
    private String phone;

    private CustomAppBarLayout appBarLayout;
    private EditText pswEdit;
    private EditText confirmEdit;
    private ImageView pswEyeIcon;
    private ImageView confirmEyeIcon;
    private Button confirmButton;
    private TextView warningText;

    private P presenter;

    /**
     * Current visibility state of each field, passed to togglePasswordVisibility and then flipped;
     * both start false.
     */
    private boolean originalPswVisible = false;
    private boolean confirmPswVisible = false;

    @Override
    protected int provideContentView() {
        return R.layout.activity_modify_psw;
    }

    @Override
    protected void initData() {
        presenter = createPresenter();
        phone = getBundleData().getString("phone");
    }

    @Override
    protected int getStatusColor() {
        return R.color.white;
    }

    @Override
    protected void initView() {
        appBarLayout = (CustomAppBarLayout) findViewById(R.id.custom_appbar);
        pswEdit = (EditText) findViewById(R.id.edit_psw);
        confirmEdit = (EditText) findViewById(R.id.edit_confirm_psw);
        pswEyeIcon = (ImageView) findViewById(R.id.iv_camera_psw_eye);
        confirmEyeIcon = (ImageView) findViewById(R.id.iv_confirm_psw_eye);
        confirmButton = (Button) findViewById(R.id.btn_set_psw_confirm);
        warningText = (TextView) findViewById(R.id.tv_set_psw_warning);
        initTitleBar();
    }

    private void initTitleBar() {
        TitleBarBinder.setupTitleBar(appBarLayout, getTitleText(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Hints come from the subclass, so the same layout serves each password flow with its own
        // labels.
        pswEdit.setHint(getPswHint());
        confirmEdit.setHint(getConfirmHint());
    }

    @Override
    protected void initListener() {
        confirmEyeIcon.setOnClickListener(this);
        pswEyeIcon.setOnClickListener(this);
        // One watcher serves both fields, so editing either one clears the warning and re-checks
        // the submit state from both texts.
        TextWatcher editWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                hideWarning();
                // The confirm field's text is the first argument and the first field's text the
                // second.
                presenter.updateSubmitState(confirmEdit.getText(), pswEdit.getText());
            }
        };
        confirmEdit.addTextChangedListener(editWatcher);
        pswEdit.addTextChangedListener(editWatcher);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_camera_psw_eye:
                // The value from before the flip is passed, so the first tap hands false to
                // togglePasswordVisibility.
                ViewUtil.togglePasswordVisibility(pswEdit, pswEyeIcon, originalPswVisible);
                originalPswVisible = !originalPswVisible;
                break;
            case R.id.iv_confirm_psw_eye:
                ViewUtil.togglePasswordVisibility(confirmEdit, confirmEyeIcon, confirmPswVisible);
                confirmPswVisible = !confirmPswVisible;
                break;
            case R.id.btn_set_psw_confirm:
                // Both texts are copied to Strings before the warning is hidden and onConfirm
                // runs, so the subclass gets plain values.
                String pswInput = String.valueOf(pswEdit.getText());
                String confirmInput = String.valueOf(confirmEdit.getText());

                hideWarning();
                onConfirm(v, phone, pswInput, confirmInput);
                break;
        }
    }

    /**
     * Re-enables confirm with the normal background and white text; showCodeSent below does the
     * opposite with the darker style.
     */
    @Override
    public void showCodeError() {
        confirmButton.setEnabled(true);
        confirmButton.setBackgroundResource(R.drawable.shape_universal_general_bg);
        confirmButton.setTextColor(ContextCompat.getColor(this, R.color.white));
    }

    @Override
    public void showCodeSent() {
        confirmButton.setEnabled(false);
        confirmButton.setBackgroundResource(R.drawable.shape_universal_darker_bg);
        confirmButton.setTextColor(ContextCompat.getColor(this, R.color.color_minor_text));
    }

    /**
     * The message goes to the inline warning line rather than a toast, and the next edit or
     * confirm tap hides it again.
     */
    @Override
    public void showToast(String status) {
        warningText.setText(status);
        warningText.setVisibility(View.VISIBLE);
    }

    /**
     * Lets the presenter tie its Rx subscriptions to this activity's lifecycle through
     * RxLifecycle.
     */
    @Override
    public <T> LifecycleTransformer<T> bindToLife() {
        return bindToLifecycle();
    }

    /**
     * 创建密码输入框的 Presenter 层.
     */
    protected abstract P createPresenter();

    protected abstract String getTitleText();

    protected abstract String getPswHint();

    protected abstract String getConfirmHint();

    /**
     * originalInput is the first field's text and confirmInput the second's, whatever the subclass
     * labels them.
     */
    protected abstract void onConfirm(View v, String phone, String originalInput, String confirmInput);

    /**
     * Null until initData has run.
     */
    public P getPresenter() {
        return presenter;
    }

    /**
     * INVISIBLE rather than GONE keeps the line's space, so the form does not shift when a warning
     * appears.
     */
    private void hideWarning() {
        if (warningText.isShown()) {
            warningText.setVisibility(View.INVISIBLE);
        }
    }

}
