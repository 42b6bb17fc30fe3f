/*
 * Shows a door lock's open or closed state and its battery condition, and lets the user open the
 * lock through a doorbell dialog or view the lock's property timeline. onCreate starts loading
 * through the LockPresenter, and the View2 callbacks below redraw the widgets from string flags
 * and a visit flag. The app bar icon opens the lock user manager for a result, and every activity
 * result is passed on to the presenter. The doorbell dialog is a single instance shared by the
 * open button, the unlock listener and the dismiss paths.
 */
package com.talteria.clorisapp.mvp.device.lock.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talteria.clorisapp.mvp.device.BaseDeviceActivity;
import com.talteria.clorisapp.mvp.device.BaseDevicePresenter;
import com.talteria.clorisapp.mvp.device.lock.contract.LockContract;
import com.talteria.clorisapp.mvp.device.lock.presenter.LockPresenter;
import com.talteria.clorisapp.mvp.messagelist.device.PropertyTimelineActivity;
import com.talteria.clorisapp.widget.dialog.fragment.LockDoorBellFragment;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.zhhjia.android.R;

/**
 * 门锁界面.
 */

public class LockActivity extends BaseDeviceActivity implements LockContract.View2 {

    /**
     * Created once in initView and reused for every press of the open button;
     * dismissDoorbellDialog closes it when visiting becomes unavailable or the activity is
     * destroyed.
     */
    private LockDoorBellFragment doorbellDialog;

    private Button logButton;
    private Button openButton;
    private ImageView stateIcon;
    private TextView stateText;
    private TextView batteryText;

    @Override
    protected BaseDevicePresenter initPresenter() {
        // The presenter comes from the protected createPresenter, so a subclass can supply its own
        // LockPresenter; the casts below hold only while it returns one.
        return createPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((LockPresenter) mPresenter).loadDevice();
    }

    @Override
    protected int provideContainerView() {
        return R.layout.activity_lock;
    }

    @Override
    protected void initView() {
        super.initView();
        stateText = (TextView) findViewById(R.id.tv_lock_state);
        stateIcon = (ImageView) findViewById(R.id.iv_lock_state);
        batteryText = (TextView) findViewById(R.id.tv_lock_battery_state);
        openButton = (Button) findViewById(R.id.btn_lock_open);
        logButton = (Button) findViewById(R.id.btn_lock_log);

        // The extra app bar icon opens user management with the device under the key "data", which
        // LockUserManagerActivity reads in initData; it is opened for a result so the returned
        // device comes back through onActivityResult.
        mAppBarLayout.setOverIcon(R.mipmap.ic_user_lock);
        mAppBarLayout.setOverClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("data", mItem);
                openActivityForResult(LockUserManagerActivity.class, bundle);
            }
        });

        // The dialog must exist before initListener attaches its unlock listener, or that call
        // fails on a null field.
        doorbellDialog = LockDoorBellFragment.newInstance();
    }

    @Override
    protected void initListener() {
        super.initListener();
        logButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(PropertyTimelineActivity.class, mItem);
            }
        });
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The open button never unlocks directly; it only shows the dialog, and the unlock
                // request is sent from the dialog's unlock listener.
                doorbellDialog.show(getSupportFragmentManager(), "doorbell");
            }
        });
        doorbellDialog.setOnUnlockListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LockPresenter) mPresenter).requestUnlock();
                // The dialog closes right after the request is made, without waiting for the
                // outcome.
                doorbellDialog.dismiss();
            }
        });
    }

    @Override
    public void showLockState(String state) {
        // Only the exact string "1" counts as open; any other value, null included, shows the
        // closed image and text, e.g. "0" gives img_lock_close and "已关锁".
        stateIcon.setImageResource(TextUtils.equals(state, "1") ? R.drawable.img_lock_open : R.drawable.img_lock_close);
        stateText.setText(TextUtils.equals(state, "1") ? "已开锁" : "已关锁");
    }

    @Override
    public void showBatteryLevel(String battery) {
        // "1" marks an abnormal battery in the alarm colour; every other value, null included,
        // reads as normal in the white_alpha_70 colour.
        batteryText.setText(TextUtils.equals(battery, "1") ? "电池: 异常" : "电池: 正常");
        batteryText.setTextColor(TextUtils.equals(battery, "1") ?
                ContextCompat.getColor(this, R.color.sensor_state_Alarm) :
                ContextCompat.getColor(this, R.color.white_alpha_70));
    }

    @Override
    public void showDoorbellHint(boolean canVisit, String reason) {
        // The reason text replaces the button label in both cases; when visiting is not allowed
        // the button is disabled, greyed, and any open doorbell dialog is closed so no unlock can
        // be sent from it.
        openButton.setEnabled(canVisit);
        openButton.setText(reason);
        openButton.setTextColor(ContextCompat.getColor(this, canVisit ? R.color.white : R.color.color_lock_disable));
        if (!canVisit) {
            dismissDoorbellDialog();
        }
    }

    @Override
    public <T> LifecycleTransformer<T> bindToLife() {
        return bindToLifecycle();
    }

    protected LockPresenter createPresenter() {
        return new LockPresenter(this, mItem);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ((LockPresenter) mPresenter).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissDoorbellDialog();
    }

    @Override
    protected boolean isDarkenStatus() {
        return false;
    }

    @Override
    protected int getHostNameTextColor() {
        return ContextCompat.getColor(this, R.color.color_host_name_white_alpha_30);
    }

    @Override
    protected int getBgResource() {
        return R.drawable.bg_future;
    }

    private void dismissDoorbellDialog() {
        // Checking isVisible first means dismiss is called only on a dialog that is showing, and
        // never on one that was not shown or is null.
        if (doorbellDialog != null && doorbellDialog.isVisible())
            doorbellDialog.dismiss();
    }
}
