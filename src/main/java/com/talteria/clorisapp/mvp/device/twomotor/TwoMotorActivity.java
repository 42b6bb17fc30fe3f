/*
 * Shows and drives a device with two motors, each with an open and a close image button. Clicks go
 * through onWidgetClick to the matching TwoMotorPresenter command. The presenter calls back
 * showFirstMotor or showSecondMotor with that motor's state string, and the string picks the
 * icons: "1" highlights open, "0" highlights close, and anything else highlights neither. The
 * presenter comes from createPresenter via initPresenter, and onCreate asks it for the current
 * state right after the base setup.
 */
package com.talteria.clorisapp.mvp.device.twomotor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.talteria.clorisapp.mvp.device.BaseDeviceActivity;
import com.talteria.clorisapp.mvp.device.BaseDevicePresenter;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.zhhjia.android.R;

public class TwoMotorActivity extends BaseDeviceActivity implements TwoMotorContract.TwoMotorView {

    private ImageView openFirstView;
    private ImageView closeFirstView;
    private ImageView openSecondView;
    private ImageView closeSecondView;

    /**
     * Delegates to createPresenter, which a subclass can override, as long as the result is still
     * a TwoMotorPresenter, because every call below casts mPresenter to that type.
     */
    @Override
    protected BaseDevicePresenter initPresenter() {
        return createPresenter();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // mPresenter must already hold a TwoMotorPresenter when super.onCreate returns, since the
        // next line casts it and asks for the initial state.
        super.onCreate(savedInstanceState);
        ((TwoMotorPresenter) mPresenter).refreshState();
    }


    protected TwoMotorPresenter createPresenter() {
        return new TwoMotorPresenter(this, mItem);
    }

    @Override
    protected void initView() {
        // Runs the base view setup first, then looks up the four buttons; initListener
        // dereferences these fields, so they must be set before it runs.
        super.initView();
        openFirstView = (ImageView) findViewById(R.id.iv_two_motor_open_first);
        closeFirstView = (ImageView) findViewById(R.id.iv_two_motor_close_first);
        openSecondView = (ImageView) findViewById(R.id.iv_two_motor_open_second);
        closeSecondView = (ImageView) findViewById(R.id.iv_two_motor_close_second);
    }

    @Override
    protected void initListener() {
        super.initListener();
        // Each button uses the activity as its listener, and onWidgetClick tells them apart by
        // view id.
        openFirstView.setOnClickListener(this);
        closeFirstView.setOnClickListener(this);
        openSecondView.setOnClickListener(this);
        closeSecondView.setOnClickListener(this);
    }

    @Override
    protected void onWidgetClick(View widget) {
        super.onWidgetClick(widget);
        // The base handler has already run, and ids not listed here fall through without sending
        // any command.
        switch (widget.getId()) {
            case R.id.iv_two_motor_close_first:
                ((TwoMotorPresenter) mPresenter).closeFirst();
                break;
            case R.id.iv_two_motor_close_second:
                ((TwoMotorPresenter) mPresenter).closeSecond();
                break;
            case R.id.iv_two_motor_open_first:
                ((TwoMotorPresenter) mPresenter).openFirst();
                break;
            case R.id.iv_two_motor_open_second:
                ((TwoMotorPresenter) mPresenter).openSecond();
                break;
        }
    }

    @Override
    public void showFirstMotor(String state) {
        // Example: state "1" gives the pressed open icon and the plain close icon, "0" gives plain
        // open and pressed close, and "2" or null leaves both icons plain.
        openFirstView.setImageResource(getOpenIcon(state));
        closeFirstView.setImageResource(getCloseIcon(state));
    }

    @Override
    public void showSecondMotor(String state) {
        openSecondView.setImageResource(getOpenIcon(state));
        closeSecondView.setImageResource(getCloseIcon(state));
    }

    @Override
    public <T> LifecycleTransformer<T> bindToLife() {
        return bindToLifecycle();
    }

    private boolean isOnState(String state) {
        // TextUtils.equals accepts null, so a missing state counts as neither on nor off.
        return TextUtils.equals(state, "1");
    }

    private boolean isOffState(String state) {
        return TextUtils.equals(state, "0");
    }

    private int getOpenIcon(String state) {
        return isOnState(state) ? R.drawable.img_motor_open_pressed : R.drawable.img_motor_open;
    }

    private int getCloseIcon(String state) {
        return isOffState(state) ? R.drawable.img_motor_close_pressed : R.drawable.img_motor_close;
    }

    @Override
    protected int getBgResource() {
        return R.color.bg_motor_device;
    }

    /**
     * The back icon and the title both use the non-white variants.
     */
    @Override
    protected boolean isBackIconWhite() {
        return false;
    }

    @Override
    protected boolean isTitleWhite() {
        return false;
    }

    @Override
    protected int provideContainerView() {
        return R.layout.activity_two_motor2;
    }
}
