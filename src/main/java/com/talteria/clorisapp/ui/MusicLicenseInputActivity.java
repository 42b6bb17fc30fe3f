/*
 * Collects a license string for a device type, then asks for a QR scan and registers the license
 * against the scanned device before moving to device search. The license is kept in a field when
 * Next is tapped, because the scan result arrives later in onActivityResult, where both the
 * registration call and the device update read it. The DeviceType from the launch bundle is
 * updated with the scanned details and handed to SearchDeviceActivity.
 */
package com.talteria.clorisapp.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talteria.clorisapp.base.BaseActivity;
import com.talteria.clorisapp.data.bean.local.DeviceType;
import com.talteria.clorisapp.data.bean.response.BaseResponse;
import com.talteria.clorisapp.net.callback.CallbackSubscriber;
import com.talteria.clorisapp.net.callback.ResultCallback;
import com.talteria.clorisapp.remote.device.LicenseRepository;
import com.talteria.clorisapp.util.LanguageHelper;
import com.talteria.clorisapp.util.TitleBarBinder;
import com.talteria.clorisapp.util.ViewUtil;
import com.talteria.clorisapp.widget.CustomAppBarLayout;
import com.zhhjia.android.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicLicenseInputActivity extends BaseActivity {
    private CustomAppBarLayout appBarLayout;
    private EditText licenseInput;
    private Button nextButton;
    /**
     * Taken from the launch bundle; its name titles the screen, and it receives the scanned
     * details after a successful registration.
     */
    private DeviceType device;
    private String license;

    @Override
    protected void initData() {
        device = (DeviceType) getBundleData().getSerializable("data");
    }

    @Override
    protected void initView() {
        appBarLayout = findViewById(R.id.custom_appbar);
        TitleBarBinder.setupTitleBar(appBarLayout, String.format("添加%s", LanguageHelper.localize(device.getName())),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        licenseInput = (EditText) findViewById(R.id.edit_music_license);
        nextButton = (Button) findViewById(R.id.btn_music_license_next);
    }

    @Override
    protected void initListener() {
        super.initListener();
        nextButton.setOnClickListener(this);
        // Ties the Next button to the input through ViewUtil.bindEmptyWatcher; the click handler
        // still checks for an empty license on its own.
        ViewUtil.bindEmptyWatcher(nextButton, new EditText[]{licenseInput});
    }

    @Override
    protected void onWidgetClick(View view) {
        switch (view.getId()) {
            case R.id.btn_music_license_next:
                // Saved here, not at result time, so the value entered before scanning is the one
                // registered.
                license = String.valueOf(licenseInput.getText());
                if (TextUtils.isEmpty(license)) {
                    showShortToast(getString(R.string.toast_license_not_empty));
                    return;
                }
                // The scan's result is handled in onActivityResult.
                openActivityForResult(ScanActivity.class);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) return;

        switch (requestCode) {
            case 200:
                String json = data.getStringExtra("data");
                JSONObject obj = null;
                try {
                    obj = new JSONObject(json);

                    if (!obj.has("type") || !TextUtils.equals(obj.optString("type"), "background-music")
                            || !obj.has("id") || !obj.has("ip")) {
                        showShortToast(getString(R.string.toast_qr_code_error));
                        return;
                    }
                    // Final copy so the success callback can read the scanned id and ip.
                    final JSONObject json1 = obj;
                    // Registers the license with the scanned id, the device type's name and id,
                    // and true as the last argument.
                    LicenseRepository.LicenseRepositoryFactory.create()
                            .sendLicenseNameWithFlag(obj.optString("id"), device.getName(),
                                    device.get_id(), license, true)
                            .compose(this.<BaseResponse>bindToLifecycle())
                            .subscribe(new CallbackSubscriber<>(new ResultCallback<BaseResponse>() {
                                @Override
                                public void onSuccess(BaseResponse data) {
                                    // Only after success are the scanned id, ip and license stored
                                    // on the device and the search screen started; on failure
                                    // nothing changes.
                                    device.setCarryUid(json1.optString("id"));
                                    device.setCarryUser(json1.optString("ip"));
                                    device.setCarryLicense(license);
                                    SearchDeviceActivity.start(MusicLicenseInputActivity.this, device);
                                }

                                @Override
                                public void onFailure(Throwable error) {

                                }
                            }));

                } catch (JSONException e) {
                    e.printStackTrace();
                    showShortToast(getString(R.string.toast_qr_code_error));
                }
                break;
        }
    }

    @Override
    protected int getStatusColor() {
        return R.color.white;
    }

    @Override
    protected int provideContentView() {
        return R.layout.activity_music_license_input;
    }
}
