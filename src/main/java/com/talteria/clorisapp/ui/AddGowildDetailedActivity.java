/*
 * Registers a robot with a license code. The launch bundle supplies the DeviceType, and the shared
 * robot layout is cut down to the license field. The add button starts inactive. On click the
 * license is sent with the type's name and id through LicenseRepository; on success the home
 * screen opens and this page closes.
 */
package com.talteria.clorisapp.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talteria.clorisapp.base.BaseActivity;
import com.talteria.clorisapp.data.bean.local.DeviceType;
import com.talteria.clorisapp.data.bean.response.BaseResponse;
import com.talteria.clorisapp.mvp.home.view.HomeActivity;
import com.talteria.clorisapp.net.callback.CallbackSubscriber;
import com.talteria.clorisapp.net.callback.ResultCallback;
import com.talteria.clorisapp.remote.device.LicenseRepository;
import com.talteria.clorisapp.util.LanguageHelper;
import com.talteria.clorisapp.util.TitleBarBinder;
import com.talteria.clorisapp.util.ViewUtil;
import com.talteria.clorisapp.widget.CustomAppBarLayout;
import com.zhhjia.android.R;

/**
 * 添加机器人：输入设备授权码，向服务器登记设备（newDevice，带 license），成功后回到首页。
 * 与小智共用 activity_add_robot 布局，这里只用授权码一栏。
 */
public class AddGowildDetailedActivity extends BaseActivity {
    private EditText licenseInput;
    private Button addButton;
    private DeviceType device;

    @Override
    protected void initData() {
        // initView reads device.getName, so the bundle must carry a DeviceType under "data".
        device = (DeviceType) getBundleData().getSerializable("data");
    }

    @Override
    protected void initView() {
        CustomAppBarLayout appBarLayout = findViewById(R.id.custom_appbar);
        TitleBarBinder.setupTitleBar(appBarLayout, String.format("添加%s", LanguageHelper.localize(device.getName())),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        ((View) findViewById(R.id.tv_robot_wifi_name).getParent()).setVisibility(View.GONE);
        // The Wi-Fi name row, hidden through its parent on the line above, and the password field
        // are not part of this flow.
        findViewById(R.id.edit_robot_wifi_psw).setVisibility(View.GONE);
        licenseInput = findViewById(R.id.edit_robot_license);
        addButton = findViewById(R.id.btn_add_robot);
        // Starts inactive until the watcher bound in initListener changes its state.
        ViewUtil.setButtonInactive(addButton);
    }

    @Override
    protected void initListener() {
        super.initListener();
        addButton.setOnClickListener(this);
        ViewUtil.bindEmptyWatcher(addButton, new EditText[]{licenseInput});
    }

    @Override
    protected void onWidgetClick(View view) {
        String license = String.valueOf(licenseInput.getText());
        // An empty license shows a toast and sends nothing.
        if (TextUtils.isEmpty(license)) {
            showShortToast(getString(R.string.toast_license_not_empty));
            return;
        }
        // The third argument is null; the name and id come from the DeviceType read in initData.
        LicenseRepository.LicenseRepositoryFactory.create()
                .sendLicenseName(device.getName(), device.get_id(), null, license)
                .compose(this.<BaseResponse>bindToLifecycle())
                .subscribe(new CallbackSubscriber<>(new ResultCallback<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse data) {
                        openActivity(HomeActivity.class);
                        // Closing this page means going back from the home screen does not return
                        // to the license form.
                        finish();
                    }

                    // CallbackSubscriber already shows server error messages as a toast; the page
                    // stays open so the user can try again.
                    @Override
                    public void onFailure(Throwable error) {
                    }
                }));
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
