/*
 * Shows the phone-and-password login form, a popup of past logins and a link to scan a QR code,
 * and hands every decision to LoginPresenter. Text watchers on both fields re-run validateInput on
 * each edit, and account edits also ask for a saved password. The presenter answers through the
 * View2 callbacks. Progress shown when login is pressed is hidden on failure, and the screen goes
 * home when an MQTT connect-success event arrives over the event bus.
 */
package com.talteria.clorisapp.mvp.login.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.trello.rxlifecycle.LifecycleTransformer;
import com.talteria.clorisapp.base.BaseActivity;
import com.talteria.clorisapp.data.event.MqttConnectStatusEvent;
import com.talteria.clorisapp.mvp.home.view.HomeActivity;
import com.talteria.clorisapp.mvp.login.contract.LoginContract;
import com.talteria.clorisapp.mvp.login.presenter.LoginPresenter;
import com.talteria.clorisapp.mvp.updateprofile.ForgetPswActivity;
import com.talteria.clorisapp.mvp.updateprofile.RegisterActivity;
import com.talteria.clorisapp.ui.ScanActivity;
import com.talteria.clorisapp.util.common.KeyboardUtils;
import com.talteria.clorisapp.util.ViewUtil;
import com.talteria.clorisapp.widget.EditTextWithImg;
import com.talteria.clorisapp.widget.dialog.pop.LoginRecordPopup;
import com.zhhjia.android.R;

import org.greenrobot.eventbus.Subscribe;

public class LoginActivity extends BaseActivity implements LoginContract.View2 {

    private EditTextWithImg accountInput;
    private EditText passwordInput;
    private ImageView passwordToggleIcon;
    private Button loginButton;
    private TextView registerText;
    private TextView forgetPasswordText;
    private TextView timeLimitText;
    private LinearLayout accountGroup;

    private LoginContract.Presenter presenter;

    private LoginRecordPopup historyPopup;
    /**
     * Holds the current visibility of the password; it is passed to ViewUtil as the old state and
     * then flipped.
     */
    private boolean passwordVisible;
    /**
     * True while the password field holds text the user did not type, such as a password from the
     * launch bundle or a saved one. The next account edit then clears that password once.
     */
    private boolean suppressPasswordClear;

    @Override
    protected int provideContentView() {
        return R.layout.activity_login;
    }

    @Override
    protected void initData() {
        presenter = new LoginPresenter(this);
    }

    @Override
    protected void initView() {
        accountInput = (EditTextWithImg) findViewById(R.id.edit_login_account);
        passwordInput = (EditText) findViewById(R.id.edit_login_password);
        loginButton = (Button) findViewById(R.id.btn_login);
        registerText = (TextView) findViewById(R.id.tv_regist_user);
        forgetPasswordText = (TextView) findViewById(R.id.tv_forget_password);
        timeLimitText = (TextView) findViewById(R.id.tv_login_timelimit);
        accountGroup = (LinearLayout) findViewById(R.id.group_input_account);
        passwordToggleIcon = (ImageView) findViewById(R.id.iv_login_password_toggle);
        View redLine = findViewById(R.id.line_login_timelitmit);

        getResources().getBoolean(R.bool.hasWx);
        if (TextUtils.equals("zhhjia", "talteria")) {
            redLine.setVisibility(View.VISIBLE);
            timeLimitText.setVisibility(View.VISIBLE);
        }

        // The popup receives the history copy at creation time, so the presenter created in
        // initData must already exist at this point.
        historyPopup = new LoginRecordPopup(this, presenter.getLoginHistory());

        Bundle bundle = getBundleData();
        if (!TextUtils.isEmpty(bundle.getString("data"))) {
            String phone = bundle.getString("data");
            accountInput.setText(phone);
            accountInput.setSelection(accountInput.getText().length());
        }
        if (!TextUtils.isEmpty(bundle.getString("data2"))) {
            String password = bundle.getString("data2");
            passwordInput.setText(password);
            passwordInput.setSelection(passwordInput.getText().length());
            // Validated here directly so that the button state matches the prefilled phone and
            // password without waiting for an edit.
            presenter.validateInput(String.valueOf(accountInput.getText()),
                    String.valueOf(passwordInput.getText()));
            // Marks the bundled password as not typed, so the first edit to the account clears it.
            suppressPasswordClear = true;
        }

        resetAccountArrow();
    }

    private void resetAccountArrow() {
        if (!historyPopup.hasRecords()) {
            // With no records, the arrow drawable is removed by passing -1 in place of a resource
            // id.
            accountInput.setDrawable(-1);
        }
    }

    @Override
    protected void initListener() {
        loginButton.setOnClickListener(this);
        registerText.setOnClickListener(this);
        forgetPasswordText.setOnClickListener(this);
        timeLimitText.setOnClickListener(this);
        passwordToggleIcon.setOnClickListener(this);
        historyPopup.setListener(new LoginRecordPopup.LoginRecordListener() {

            @Override
            public void onRecordSelected(String account, String password, boolean automatic) {
                // Setting the account text fires the account watcher, which may clear the old
                // password and fill the saved one for this phone. The password and automatic
                // arguments are not used here.
                accountInput.setText(account);
                accountInput.setSelection(accountInput.getText().length());
            }

            @Override
            public void onRecordDelete(int index) {
                // Popup and presenter remove by the same index, so both lists must stay in the
                // same order. The arrow is then hidden if this was the last record.
                historyPopup.removeRecord(index);
                presenter.removeHistory(index);
                resetAccountArrow();
            }
        });
        historyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                accountInput.setDrawable(R.mipmap.ic_login_arrow_down);
            }
        });
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                presenter.validateInput(String.valueOf(accountInput.getText()),
                        String.valueOf(passwordInput.getText()));
            }
        });
        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear runs before validation so that the button state reflects the emptied
                // field. Trace: selecting a record fills its saved password and sets the flag.
                // Typing one more digit clears that password, and fillSavedPassword refills it
                // only if the new text matches a history phone.
                if (suppressPasswordClear) {
                    passwordInput.setText("");
                    suppressPasswordClear = false;
                }
                presenter.validateInput(String.valueOf(accountInput.getText()),
                        String.valueOf(passwordInput.getText()));
                presenter.fillSavedPassword(String.valueOf(accountInput.getText()));
            }
        });
        accountInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountInput.setDrawable(R.mipmap.ic_login_arrow_up);
                historyPopup.toggle(accountGroup);
            }
        });

        KeyboardUtils.registerKeyboardListener(this, new KeyboardUtils.OnKeyboardListener() {
            @Override
            public void onKeyboardChanged(final int keyboardHeight) {
                // Closes an open history popup whenever the keyboard shows, hides or changes
                // height.
                if (historyPopup != null && historyPopup.isShowing()) {
                    historyPopup.dismiss();
                }
            }
        });
    }

    @Override
    protected void onWidgetClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login:
                KeyboardUtils.hideSoftInput(view);
                String phone = String.valueOf(accountInput.getText());
                String password = String.valueOf(passwordInput.getText());
                // Progress is shown right after the request starts, and it ends through
                // onLoginFailed or the MQTT event.
                presenter.login(phone, password);
                showProgress("正在登陆中...");
                break;
            case R.id.tv_regist_user:
                openActivity(RegisterActivity.class);
                break;
            case R.id.tv_forget_password:
                openActivity(ForgetPswActivity.class);
                break;
            case R.id.iv_login_password_toggle:
                ViewUtil.togglePasswordVisibility(passwordInput, passwordToggleIcon, passwordVisible);
                passwordVisible = !passwordVisible;
                break;
            case R.id.tv_login_timelimit:
                // The scan result comes back through onActivityResult and is parsed by the
                // presenter.
                openActivityForResult(ScanActivity.class);
                break;
        }
    }

    @Override
    public void enableLogin() {
        loginButton.setEnabled(true);
        loginButton.setTextColor(ContextCompat.getColor(this, R.color.white));
        loginButton.setBackgroundResource(R.drawable.shape_universal_general_bg);
    }

    @Override
    public void disableLogin() {
        loginButton.setEnabled(false);
        loginButton.setTextColor(ContextCompat.getColor(this, R.color.color_minor_text));
        loginButton.setBackgroundResource(R.drawable.shape_universal_darker_bg);
    }

    public void goHome() {
        openActivity(HomeActivity.class);
        finish();
    }

    @Override
    public void onLoginFailed() {
        hideProgress();
    }

    @Override
    public void fillPassword(String password) {
        // The flag is set because this password comes from history rather than typing. setText
        // also fires the password watcher, which re-validates the button.
        suppressPasswordClear = true;
        passwordInput.setText(password);
        passwordInput.setSelection(passwordInput.getText().length());
    }

    @Override
    public <T> LifecycleTransformer<T> bindToLife() {
        return bindToLifecycle();
    }

    @Override
    protected boolean registEventBus() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The arguments are passed in the contract's order, with resultCode first.
        presenter.handleScanResult(resultCode, requestCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // Detaching lets the presenter's QR-login callbacks skip the view once this screen is
            // gone.
            presenter.detachView();
        }
        KeyboardUtils.unregisterKeyboardListener(this);
    }

    @Subscribe
    public void onEventMainThread(final MqttConnectStatusEvent event) {
        // A connect success opens HomeActivity and finishes this screen; any other status shows a
        // network toast and hides the progress.
        if (event.getStatus() == MqttConnectStatusEvent.STATUS_CONNECT_SUCCESS) {
            goHome();
        } else {
            showShortToast("请检测当前网络状态");
            onLoginFailed();
        }
    }
}
