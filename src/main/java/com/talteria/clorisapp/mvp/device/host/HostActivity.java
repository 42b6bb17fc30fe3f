/*
 * Shows a host device's details (status, device and scene counts, IP, firmware version and
 * channel) and lets the user restart it or upgrade its firmware. The activity is the passive view
 * of an MVP pair. It builds the widgets and three confirmation popups and forwards clicks to
 * HostPresenter, which pushes data back through the HostView setters and dialog methods. Loading
 * starts in onCreate. onDestroy asks the presenter to release its subscription and timers, then
 * closes any popup still open.
 */
package com.talteria.clorisapp.mvp.device.host;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talteria.clorisapp.mvp.device.BaseDeviceActivity;
import com.talteria.clorisapp.mvp.device.BaseDevicePresenter;
import com.talteria.clorisapp.ui.UpdateHostActivity;
import com.talteria.clorisapp.widget.dialog.pop.ConfirmBottomListener;
import com.talteria.clorisapp.widget.dialog.pop.ConfirmBottomPopup;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.zhhjia.android.R;

/**
 * 主机页面
 */
public class HostActivity extends BaseDeviceActivity implements HostContract.HostView {

    private LinearLayout versionGroup;
    private TextView statusText;
    private TextView deviceCountText;
    private TextView sceneCountText;
    private TextView ipText;
    private TextView versionText;
    private TextView channelText;
    private TextView restartButton;
    private TextView debugText;
    private ImageView updateDot;
    private TextView checkUpdateText;

    /**
     * The two upgrade popups have identical text. updateDialog is opened by the presenter's
     * version-check result, and remindDialog by its new-version notice plus an extra "don't remind
     * again" button. rebootDialog confirms a restart.
     */
    private ConfirmBottomPopup updateDialog, remindDialog, rebootDialog;

    @Override
    protected BaseDevicePresenter initPresenter() {
        // Delegates to createPresenter so a subclass can swap the presenter, but whatever it
        // returns must still be a HostPresenter, because this class casts mPresenter everywhere.
        return createPresenter();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The cast and call assume mPresenter is already set once super.onCreate returns.
        super.onCreate(savedInstanceState);
        ((HostPresenter) mPresenter).loadHostInfo();
    }

    protected HostPresenter createPresenter() {
        // mItem is the inherited device item; the presenter keeps it and writes fetched or
        // received values into its device props.
        return new HostPresenter(this, mItem);
    }

    @Override
    protected int provideContainerView() {
        return R.layout.activity_host_detailed;
    }

    @Override
    protected boolean isTitleWhite() {
        return false;
    }

    @Override
    protected boolean isBackIconWhite() {
        return false;
    }

    @Override
    protected boolean isHideHost() {
        return true;
    }

    @Override
    protected int getBgResource() {
        return R.color.white;
    }

    @Override
    protected void initView() {
        super.initView();

        statusText = (TextView) findViewById(R.id.tv_show_host_status);
        deviceCountText = (TextView) findViewById(R.id.tv_device_count);
        sceneCountText = (TextView) findViewById(R.id.tv_scene_count);
        ipText = (TextView) findViewById(R.id.tv_ip);
        versionText = (TextView) findViewById(R.id.tv_version);
        channelText = (TextView) findViewById(R.id.tv_channel);
        restartButton = (TextView) findViewById(R.id.btn_restart);
        versionGroup = (LinearLayout) findViewById(R.id.group_device_version);
        debugText = (TextView) findViewById(R.id.tv_debug);

        checkUpdateText=(TextView) findViewById(R.id.tv_host_checkupdate);
        updateDot=(ImageView)findViewById(R.id.iv_update_dot);

        // Created here because initListener attaches listeners to these popups and would hit null
        // fields if they did not exist yet.
        initDialogs();
    }

    @Override
    protected void initListener() {
        checkUpdateText.setOnClickListener(this);
        debugText.setOnClickListener(this);

        versionGroup.setOnClickListener(this);
        restartButton.setOnClickListener(this);

        // Cancel only closes the popup. Confirm opens UpdateHostActivity for a result, has the
        // presenter send the download command, and hides the red dot since the upgrade has been
        // started.
        updateDialog.setListener(new ConfirmBottomListener() {
            @Override
            public void onBottomClick(View v) {
                //取消升级固件
                updateDialog.dismiss();
            }

            @Override
            public void onTopClick(View v) {
                //确认升级固件
                openActivityForResult(UpdateHostActivity.class);
                ((HostPresenter) mPresenter).startFirmwareDownload();
                updateDot.setVisibility(View.GONE);
            }
        });

        // Confirm behaves exactly like updateDialog's; the bottom button has no action of its own
        // here.
        remindDialog.setListener(new ConfirmBottomListener() {
            @Override
            public void onBottomClick(View v) {

            }

            @Override
            public void onTopClick(View v) {
                openActivityForResult(UpdateHostActivity.class);
                ((HostPresenter) mPresenter).startFirmwareDownload();
                updateDot.setVisibility(View.GONE);
            }
        });

        // The middle button records the user's choice through cancelUpdateCheck, then closes the
        // popup.
        remindDialog.showMiddleButton("不再提醒", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HostPresenter) mPresenter).cancelUpdateCheck();
                remindDialog.dismiss();
            }
        });

        // Roles are reversed from the upgrade popups: the bottom button restarts the host and the
        // top one only dismisses. restartHost itself checks the cached online status first.
        rebootDialog.setListener(new ConfirmBottomListener() {
            @Override
            public void onBottomClick(View v) {
                ((HostPresenter) mPresenter).restartHost();
            }

            @Override
            public void onTopClick(View v) {
                rebootDialog.dismiss();
            }
        });
    }

    @Override
    protected void onWidgetClick(View v) {
        // Only the restart button and the check-update text are handled; any other id reaching
        // this method does nothing.
        switch (v.getId()) {
            case R.id.btn_restart:
                rebootDialog.toggle(v);
                break;

            case R.id.tv_host_checkupdate:
                ((HostPresenter) mPresenter).checkForUpdate();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded to the presenter, which reloads host info only for an OK result carrying data
        // on request code 200.
        super.onActivityResult(requestCode, resultCode, data);
        ((HostPresenter) mPresenter).onActivityResult(requestCode, resultCode, data);
    }

    private void initDialogs() {
        updateDialog = new ConfirmBottomPopup(this, "发现新的固件，立即升级?", "升级大约需要半分钟，期间主机将会重启，升级过程中您将无法进行任何操作。",
                "升级", "取消", true);
        remindDialog = new ConfirmBottomPopup(this, "发现新的固件，立即升级?", "升级大约需要半分钟，期间主机将会重启，升级过程中您将无法进行任何操作。",
                "升级", "取消", true);

        rebootDialog = new ConfirmBottomPopup(this, "是否需要重启主机?",
                "重启主机。", "取消", "重启");
    }

    @Override
    protected void onDestroy() {
        // Releasing first unsubscribes the device topic and cancels the countdown, delayed
        // reminder and version check. Each popup still showing is then dismissed, with the null
        // checks covering the case where initDialogs never ran.
        super.onDestroy();
        ((HostPresenter) mPresenter).releaseResources();

        if (null != remindDialog && remindDialog.isShowing()) {
            remindDialog.dismiss();
        }

        if (null != updateDialog && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }

        if (null != rebootDialog && rebootDialog.isShowing()) {
            rebootDialog.dismiss();
        }
    }

    @Override
    public <T> LifecycleTransformer<T> bindToLife() {
        return bindToLifecycle();
    }

    @Override
    public void showToast(String content) {
        showShortToast(content);
    }

    @Override
    public void showUpdateDialog() {
        // The two upgrade popups exclude each other: while remindDialog is up, a new update prompt
        // is dropped rather than queued. Both popups are anchored on restartButton.
        if (remindDialog != null && remindDialog.isShowing()) {
            return; // 不允许在一个弹窗显示时突然插入另外一个
        }
        updateDialog.toggle(restartButton);
    }

    @Override
    public void showUpdateRemindDialog() {
        if (updateDialog != null && updateDialog.isShowing()) {
            return; // 不允许在一个弹窗显示时突然插入另外一个
        }
        remindDialog.toggle(restartButton);
    }

    @Override
    public void setStatus(String status) {
        // TextUtils.equals is null-safe, so only the exact string "online" shows the online label;
        // null, empty or "offline" all show the offline one.
        statusText.setText(TextUtils.equals(status, "online") ?
                "在线" : "离线");
    }

    @Override
    public void setDeviceCount(String deviceNumber) {
        deviceCountText.setText(deviceNumber);
    }

    @Override
    public void setSceneCount(String sceneNumber) {
        sceneCountText.setText(sceneNumber);
    }

    @Override
    public void setIp(String hostIp) {
        ipText.setText(hostIp);
    }

    @Override
    public void setVersion(String hostVersion) {
        versionText.setText(hostVersion);
    }

    @Override
    public void setChannel(String channel) {
        channelText.setText(channel);
    }

    @Override
    public void setUpdateDotVisible(boolean isVisible) {
        // GONE rather than INVISIBLE, so the hidden dot takes no layout space.
        updateDot.setVisibility(isVisible?View.VISIBLE:View.GONE);

    }
}
