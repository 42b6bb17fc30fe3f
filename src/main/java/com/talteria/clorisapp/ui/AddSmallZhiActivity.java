/*
 * Sends the phone's current Wi-Fi name and the typed password, together with the account's phone
 * value, to a Smallzhi device. On success it goes on to the device search screen. The SSID is read
 * once in onCreate and written into a label with a fixed prefix. If there is no SSID, the add
 * button is disabled. On a valid tap the password is checked, a progress dialog is shown, and
 * Smallzhi.execute runs. Both callback paths release the Smallzhi instance and hide the progress
 * dialog.
 */
package com.talteria.clorisapp.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talteria.clorisapp.base.BaseActivity;
import com.talteria.clorisapp.data.bean.local.DeviceType;
import com.talteria.clorisapp.manager.AccountManager;
import com.talteria.clorisapp.util.TitleBarBinder;
import com.talteria.clorisapp.util.ViewUtil;
import com.talteria.clorisapp.util.smallzhi.SmallZhiCallback;
import com.talteria.clorisapp.util.smallzhi.Smallzhi;
import com.talteria.clorisapp.util.smallzhi.WifiInfoUtils;
import com.talteria.clorisapp.widget.CustomAppBarLayout;
import com.zhhjia.android.R;

public class AddSmallZhiActivity extends BaseActivity implements View.OnClickListener{
    
    private CustomAppBarLayout mCustomAppbar;
    private TextView mEditWifiName;
    private EditText mEditWifiPsw;
    private Button mBtnAddSmallZhi;
    private EditText mEditLicense;
    private ImageView mIvPswToggle;

    /**
     * Current visibility of the password. It is passed to ViewUtil before being flipped, so the
     * two must stay in step.
     */
    private boolean mIsShowPassword = false;

    private Smallzhi mSmallzhi;
    private DeviceType mDeviceType;
    
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getSsid changes mEditWifiName and mBtnAddSmallZhi, so both views must already be bound
        // when super.onCreate returns.
        getSsid();
    }

    @Override
    protected void initData() {
        mSmallzhi = Smallzhi.getInstance(getApplicationContext());
        // Device type passed on to SearchDeviceActivity after its carry uid has been filled in.
        mDeviceType = (DeviceType) getBundleData().getSerializable("data");
    }

    @Override
    protected void initView() {

        mCustomAppbar = (CustomAppBarLayout) findViewById(R.id.custom_appbar);
        mEditWifiName = (TextView) findViewById(R.id.tv_robot_wifi_name);
        mEditWifiPsw = (EditText) findViewById(R.id.edit_robot_wifi_psw);
        mBtnAddSmallZhi = (Button) findViewById(R.id.btn_add_robot);
        mEditLicense = (EditText) findViewById(R.id.edit_robot_license);
        mIvPswToggle = (ImageView) findViewById(R.id.iv_robot_psw_eye);

        TitleBarBinder.setupTitleBar(mCustomAppbar, getString(R.string.label_add_smallzhi), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The license field from the shared layout is not used on this screen.
        mEditLicense.setVisibility(View.GONE);
    }

    @Override
    protected void initListener() {
        mBtnAddSmallZhi.setOnClickListener(this);
        mIvPswToggle.setOnClickListener(this);
    }

    @Override
    protected String getProgressMsg() {
        return getString(R.string.progress_smallzhi_config);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_add_robot:
                addSmallZhi();
                break;
            case R.id.iv_robot_psw_eye:
                ViewUtil.togglePasswordVisibility(mEditWifiPsw, mIvPswToggle, mIsShowPassword);
                mIsShowPassword = !mIsShowPassword;
                break;
        }
    }
    
    private void addSmallZhi() {

        // An empty password stops the request before the progress dialog is shown. The SSID needs
        // no check here, because the button is disabled when none was found.
        if (TextUtils.isEmpty(String.valueOf(mEditWifiPsw.getText()))) {
            showShortToast(getString(R.string.toast_wifi_psw_not_empty));
            return;
        }

        showProgress();
        executeSmallZhi("0");
    }

    private void getSsid() {

        String ssid = WifiInfoUtils.getWifiSsid(getApplicationContext());
        // With no SSID, the label shows a reminder to connect to Wi-Fi and the button is greyed
        // out and disabled, so addSmallZhi cannot run.
        if (TextUtils.isEmpty(ssid)) {
            mEditWifiName.setTextColor(ContextCompat.getColor(AddSmallZhiActivity.this, R.color.color_update_profile_warn));
            mEditWifiName.setText(getString(R.string.label_connect_wifi_remind));
            mBtnAddSmallZhi.setBackgroundResource(R.drawable.shape_universal_darker_bg);
            mBtnAddSmallZhi.setTextColor(ContextCompat.getColor(AddSmallZhiActivity.this,R.color.color_minor_text));
            mBtnAddSmallZhi.setEnabled(false);
        } else {
            mEditWifiName.setText(String.format("WiFi账号: %s", ssid));
        }
    }
    
    private void executeSmallZhi(String timeZone) {
        // The SSID is recovered from the label by removing the prefix that getSsid added. If the
        // prefix text changes in one place, it must change in the other as well. The string "0"
        // from addSmallZhi is passed as the time-zone argument.
        mSmallzhi.execute(String.valueOf(mEditWifiName.getText()).replace("WiFi账号: ",""),
                String.valueOf(mEditWifiPsw.getText()),
                AccountManager.getInstance().getPhone2(),
                timeZone,
                new SmallZhiCallback() {
                    @Override
                    public void success(String message) {
                        mSmallzhi.release();
                        // The success message carries the device's serial number behind an "sn:"
                        // prefix. The prefix is stripped before the number is stored as the carry
                        // uid, for example "sn:A1" becomes "A1".
                        mDeviceType.setCarryUid(message.replace("sn:", ""));
                        hideProgress();
                        SearchDeviceActivity.start(AddSmallZhiActivity.this, mDeviceType);
                    }

                    @Override
                    public void error(String message) {
                        showShortToast(message);
                        hideProgress();
                        mSmallzhi.release();
                    }
                });
    }

    @Override
    protected int getStatusColor() {
        return R.color.white;
    }

    @Override
    protected int provideContentView() {
        return R.layout.activity_add_robot;
    }
}
