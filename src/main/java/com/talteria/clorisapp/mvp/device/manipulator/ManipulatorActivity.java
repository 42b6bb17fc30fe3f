/*
 * Shows a motor's open, pause and close controls and highlights the one matching the motor's
 * reported state. Clicks on the three icons go to the ManipulatorPresenter, which sends a power
 * command; the icons change only when updateMotorState is called with a reported state. onCreate
 * starts the presenter's loading so state reports begin to arrive.
 */
package com.talteria.clorisapp.mvp.device.manipulator;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.talteria.clorisapp.mvp.device.BaseDeviceActivity;
import com.talteria.clorisapp.mvp.device.BaseDevicePresenter;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.zhhjia.android.R;

/**
 * Motor界面.
 */

public class ManipulatorActivity extends BaseDeviceActivity implements ManipulatorContract.ManipulatorView {

    private ImageView openIcon;
    private ImageView pauseIcon;
    private ImageView closeIcon;

    @Override
    protected BaseDevicePresenter initPresenter() {
        // The presenter comes from the protected createPresenter, and the casts below hold only
        // while it returns a ManipulatorPresenter.
        return createPresenter();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((ManipulatorPresenter) mPresenter).loadData();
    }

    @Override
    protected int provideContainerView() {
        return R.layout.activity_one_motor;
    }

    @Override
    protected void initView() {
        super.initView();
        openIcon = (ImageView) findViewById(R.id.iv_one_motor_open);
        pauseIcon = (ImageView) findViewById(R.id.iv_one_motor_pause);
        closeIcon = (ImageView) findViewById(R.id.iv_one_motor_close);
    }

    protected ManipulatorPresenter createPresenter() {
        return new ManipulatorPresenter(this, mItem);
    }

    @Override
    protected void initListener() {
        // All three icons share the activity as listener, and onWidgetClick tells them apart by
        // view id.
        openIcon.setOnClickListener(this);
        pauseIcon.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
    }

    @Override
    protected void onWidgetClick(View v) {
        super.onWidgetClick(v);
        // A click only sends the command; no icon changes here, the highlight follows the state
        // the device reports back.
        switch (v.getId()) {
            case R.id.iv_one_motor_close:
                ((ManipulatorPresenter) mPresenter).close();
                break;
            case R.id.iv_one_motor_open:
                ((ManipulatorPresenter) mPresenter).open();
                break;
            case R.id.iv_one_motor_pause:
                ((ManipulatorPresenter) mPresenter).pause();
                break;
        }
    }

    @Override
    public <T> LifecycleTransformer<T> bindToLife() {
        return bindToLifecycle();
    }

    @Override
    public void updateMotorState(String state) {
        // Exactly one icon shows pressed for "1", "2" or "0"; any other value, null included,
        // leaves all three unpressed, e.g. "2" gives img_motor_pause_pressed with the other two
        // normal.
        openIcon.setImageResource(TextUtils.equals(state, "1") ? R.drawable.img_motor_open_pressed : R.drawable.img_motor_open);
        pauseIcon.setImageResource(TextUtils.equals(state, "2") ? R.drawable.img_motor_pause_pressed : R.drawable.img_motor_pause);
        closeIcon.setImageResource(TextUtils.equals(state, "0") ? R.drawable.img_motor_close_pressed : R.drawable.img_motor_close);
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
    protected int getBgResource() {
        // A colour resource serves here as the background resource.
        return R.color.bg_motor_device;
    }
}
