/*
 * Screen for a built-in motor device. It wires six image buttons to BuiltMotorPresenter, and each
 * tap sends one level command. The presenter is built around the inherited mItem and is asked for
 * device data once onCreate has run. Reported "level" values come back through showLevel, which
 * highlights at most one button, and direction reports reach showDirection.
 */
package com.talteria.clorisapp.mvp.device.builtmotor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.talteria.clorisapp.mvp.device.BaseDeviceActivity;
import com.talteria.clorisapp.mvp.device.BaseDevicePresenter;
import com.zhhjia.android.R;

/**
 * 类描述：内置电机控制
 */
public class BuiltMotorActivity extends BaseDeviceActivity implements BuiltMotorContract.BuiltMotorView {

    /**
     * Open, close and pause buttons. They are assigned in initView and wired in initListener, so
     * both must run before any click or showLevel call.
     */
    private ImageView openImage;
    private ImageView closeImage;
    private ImageView pauseImage;

    /**
     * Preset-position buttons, matching the levels "25", "50" and "75".
     */
    private ImageView quarterImage;
    private ImageView halfImage;
    private ImageView threeQuartersImage;

    @Override
    protected BaseDevicePresenter initPresenter() {
        return createPresenter();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The cast below assumes mPresenter is the BuiltMotorPresenter that createPresenter
        // returns through initPresenter. loadData subscribes to the device topic and then requests
        // the device's info.
        super.onCreate(savedInstanceState);
        ((BuiltMotorPresenter) mPresenter).loadData();
    }

    /**
     * Protected, so a subclass can swap the presenter. It passes this activity as the view and
     * mItem as the device record.
     */
    protected BuiltMotorPresenter createPresenter() {
        return new BuiltMotorPresenter(this, mItem);
    }

    @Override
    protected int provideContainerView() {
        return R.layout.activity_built_motor;
    }

    @Override
    protected void initView() {
        super.initView();
        openImage = (ImageView) findViewById(R.id.iv_built_motor_open);
        closeImage = (ImageView) findViewById(R.id.iv_built_motor_close);
        pauseImage = (ImageView) findViewById(R.id.iv_built_motor_pause);

        quarterImage = (ImageView) findViewById(R.id.iv_built_motor_quarter);
        halfImage = (ImageView) findViewById(R.id.iv_built_motor_half);
        threeQuartersImage = (ImageView) findViewById(R.id.iv_built_motor_three_quarters);
    }

    @Override
    protected int getBgResource() {
        return R.color.bg_motor_device;
    }

    @Override
    protected void initListener() {
        // Every button routes its clicks to this activity, where onWidgetClick dispatches on the
        // view id.
        super.initListener();
        openImage.setOnClickListener(this);
        closeImage.setOnClickListener(this);
        pauseImage.setOnClickListener(this);

        quarterImage.setOnClickListener(this);
        halfImage.setOnClickListener(this);
        threeQuartersImage.setOnClickListener(this);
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
    protected void onWidgetClick(View view) {
        // Each known id sends exactly one level command. Any other id reaches default and does
        // nothing here beyond the base handling.
        super.onWidgetClick(view);
        switch (view.getId()) {
            case R.id.iv_built_motor_open:
                ((BuiltMotorPresenter) mPresenter).openMotor();
                break;
            case R.id.iv_built_motor_close:
                ((BuiltMotorPresenter) mPresenter).closeMotor();
                break;
            case R.id.iv_built_motor_pause:
                ((BuiltMotorPresenter) mPresenter).pauseMotor();
                break;
            case R.id.iv_built_motor_half:
                ((BuiltMotorPresenter) mPresenter).setHalfPosition();
                break;
            case R.id.iv_built_motor_quarter:
                ((BuiltMotorPresenter) mPresenter).setQuarterPosition();
                break;
            case R.id.iv_built_motor_three_quarters:
                ((BuiltMotorPresenter) mPresenter).setThreeQuarterPosition();
                break;
            default:
                break;
        }
    }

    @Override
    public void showLevel(String value) {
        // Each button shows its pressed drawable only when value equals its own level. For
        // example, "50" presses only the half button, while null or an unlisted value such as "40"
        // leaves all six unpressed. Pause uses "255", the same value pauseMotor sends.
        openImage.setImageResource(isSameValue(value, "100") ? R.drawable.img_motor_open_pressed : R.drawable.img_motor_open);
        pauseImage.setImageResource(isSameValue(value, "255") ? R.drawable.img_motor_pause_pressed : R.drawable.img_motor_pause);
        closeImage.setImageResource(isSameValue(value, "0") ? R.drawable.img_motor_close_pressed : R.drawable.img_motor_close);

        quarterImage.setImageResource(isSameValue(value, "25") ? R.drawable.img_motor_25_percent_pressed : R.drawable.img_motor_25_percent);
        halfImage.setImageResource(isSameValue(value, "50") ? R.drawable.img_motor_50_percent_pressed : R.drawable.img_motor_50_percent);
        threeQuartersImage.setImageResource(isSameValue(value, "75") ? R.drawable.img_motor_75_percent_pressed : R.drawable.img_motor_75_percent);
    }

    /**
     * Null-tolerant comparison: a null value never matches any of the fixed, non-null targets used
     * above.
     */
    private boolean isSameValue(String value, String targetVal) {
        return TextUtils.equals(value, targetVal);
    }

    @Override
    public void showDirection(String value) {

    }

    @Override
    public <T> com.trello.rxlifecycle.LifecycleTransformer<T> bindToLife() {
        return this.bindToLifecycle();
    }
}
