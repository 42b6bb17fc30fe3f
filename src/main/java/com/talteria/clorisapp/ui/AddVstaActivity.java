/*
 * Collects a camera id, user name and password and hands them, stored on the DeviceType, to the
 * device search screen. The id can be typed in or filled in from a scan result, which is accepted
 * either as JSON with an "ID" field or as plain text. The add button is enabled only while all
 * three fields are non-empty. Clicks on the button, the scan icon and the password toggle are
 * handled in onWidgetClick.
 */
package com.talteria.clorisapp.ui;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.talteria.clorisapp.base.BaseActivity;
import com.talteria.clorisapp.data.bean.local.DeviceType;
import com.talteria.clorisapp.util.TitleBarBinder;
import com.talteria.clorisapp.util.ViewUtil;
import com.talteria.clorisapp.widget.CustomAppBarLayout;
import com.zhhjia.android.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AddVstaActivity extends BaseActivity {

    private CustomAppBarLayout mCustomAppbar;
    private EditText mEditAddCameraId;
    private EditText mEditAddCameraUsername;
    private EditText mEditAddCameraPsw;
    private ImageView mQrCode;
    private ImageView mIvPswToggle;
    private Button mBtnAddCamera;

    private DeviceType mDeviceType;

    private boolean mIsShowPassword = false;

    /**
     * Key looked up in scanned JSON to pull out the camera id.
     */
    public static final String ID = "ID";
    /**
     * User name put into the form in advance. The user can still edit it.
     */
    public static final String ADMIN = "admin";

    @Override
    protected void initData() {
        mDeviceType = (DeviceType) getBundleData().getSerializable("data");
    }

    @Override
    protected void initView() {

        mCustomAppbar = (CustomAppBarLayout) findViewById(R.id.custom_appbar);
        mEditAddCameraId = (EditText) findViewById(R.id.edit_add_camera_id);
        mEditAddCameraUsername = (EditText) findViewById(R.id.edit_add_camera_username);
        mEditAddCameraPsw = (EditText) findViewById(R.id.edit_add_camera_psw);
        mQrCode = (ImageView) findViewById(R.id.iv_camera_qr_code);
        mIvPswToggle = (ImageView) findViewById(R.id.iv_camera_psw_eye);
        mBtnAddCamera = (Button) findViewById(R.id.btn_add_camera);

        TitleBarBinder.setupTitleBar(mCustomAppbar, getString(R.string.label_add_camera), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if(TextUtils.equals("hmsh","zhhjia")){
            mQrCode.setVisibility(View.GONE);
        }

        // 默认用户名
        mEditAddCameraUsername.setText(ADMIN);
        // Moves the cursor past the prefilled name, so typing adds to it instead of going before
        // it.
        mEditAddCameraUsername.setSelection(mEditAddCameraUsername.getText().length());
    }

    @Override
    protected void initListener() {
        mBtnAddCamera.setOnClickListener(this);
        mQrCode.setOnClickListener(this);
        mIvPswToggle.setOnClickListener(this);

        // One watcher is shared by all three fields, so an edit to any of them re-checks all
        // three. The button's enabled state changes only after such an edit.
        TextWatcher tw = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                if (TextUtils.isEmpty(String.valueOf(mEditAddCameraId.getText())) ||
                        TextUtils.isEmpty(mEditAddCameraPsw.getText()) ||
                        TextUtils.isEmpty(mEditAddCameraUsername.getText())) {
                    mBtnAddCamera.setEnabled(false);
                } else {
                    mBtnAddCamera.setEnabled(true);
                }
            }
        };
        mEditAddCameraId.addTextChangedListener(tw);
        mEditAddCameraPsw.addTextChangedListener(tw);
        mEditAddCameraUsername.addTextChangedListener(tw);
    }

    @Override
    protected void onWidgetClick(View view) {
        switch (view.getId()) {
            case R.id.btn_add_camera:
                addCamera();
                break;
            case R.id.iv_camera_qr_code:
                // 跳转到二维码扫描
                openActivityForResult(ScanActivity.class);
                break;
            case R.id.iv_camera_psw_eye:
                // The flag is passed before being flipped. It tells ViewUtil what the current
                // state is.
                ViewUtil.togglePasswordVisibility(mEditAddCameraPsw, mIvPswToggle, mIsShowPassword);
                mIsShowPassword = !mIsShowPassword;
                break;
        }
    }

    private void addCamera() {

        // Copies the three fields as typed, untrimmed, into the device type that
        // SearchDeviceActivity receives.
        mDeviceType.setCarryUid(String.valueOf(mEditAddCameraId.getText()));
        mDeviceType.setCarryUser(String.valueOf(mEditAddCameraUsername.getText()));
        mDeviceType.setCarryPsw(String.valueOf(mEditAddCameraPsw.getText()));
        SearchDeviceActivity.start(this, mDeviceType);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored before the request code is looked at.
        if (resultCode != RESULT_OK) return;

        switch (requestCode) {

            //处理扫描结果（在界面上显示）
            case 200:
                // If the scanned text is a JSON object with an "ID" key, that key's value is used.
                // Text such as {"ID":"cam1"} fills in "cam1". Plain text or JSON without the key
                // is used as it is, because the parse error is only printed.
                String scanResult = data.getStringExtra("data");
                try {
                    JSONObject object = new JSONObject(scanResult);
                    if (object.has(ID)) {
                        scanResult = object.optString(ID);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mEditAddCameraId.setText(scanResult);
                // 移动焦点至最后
                mEditAddCameraId.setSelection(mEditAddCameraId.getText().length());
                break;
            default:
                break;
        }
    }

    @Override
    protected int provideContentView() {
        return R.layout.activity_add_vsta;
    }

    @Override
    protected int getStatusColor() {
        return R.color.white;
    }
}
