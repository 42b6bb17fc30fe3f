/*
 * Shows a laundry rack's controls and relays taps to a LaundryPresenter. initView looks up seven
 * controls, each with a group, a label and an icon. initListener sends every group's taps to
 * onClick, which turns each tap into a presenter command. Taps never restyle the screen
 * themselves: the presenter reports device state back through the show methods, which swap each
 * icon for its pressed drawable and recolor its label. Device state is requested once in onCreate,
 * and the remaining overrides give the base activity its layout, background and title styling.
 */
package com.talteria.clorisapp.mvp.device.laundry;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talteria.clorisapp.mvp.device.BaseDeviceActivity;
import com.talteria.clorisapp.mvp.device.BaseDevicePresenter;
import com.zhhjia.android.R;

public class LaundryActivity extends BaseDeviceActivity implements View.OnClickListener, LaundryContract.View2 {

    /**
     * Each control has a clickable group, a label and an icon. The group's id routes taps in
     * onClick, and the matching show method restyles the label and icon together.
     */
    private LinearLayout upGroup;
    private LinearLayout lightingGroup;
    private LinearLayout pauseGroup;
    private LinearLayout disGroup;
    private LinearLayout downGroup;
    private LinearLayout airDryGroup;
    private LinearLayout dryGroup;
    private TextView upText;
    private TextView lightingText;
    private TextView pauseText;
    private TextView disText;
    private TextView downText;
    private TextView airDryText;
    private TextView dryText;
    private ImageView upIcon;
    private ImageView lightingIcon;
    private ImageView pauseIcon;
    private ImageView disIcon;
    private ImageView downIcon;
    private ImageView airDryIcon;
    private ImageView dryIcon;

    @Override
    protected BaseDevicePresenter initPresenter() {
        // The casts to LaundryPresenter elsewhere in this class hold only while this returns the
        // presenter built by createPresenter.
        return createPresenter();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // State is requested once per creation, and replies come back through showMotor and the
        // other show methods.
        super.onCreate(savedInstanceState);
        // 获取状态
        ((LaundryPresenter) mPresenter).loadDeviceState();
    }

    @Override
    public <T> com.trello.rxlifecycle.LifecycleTransformer<T> bindToLife() {
        // The view contract lets presenters tie their Rx streams to this activity's lifecycle
        // through this transformer.
        return bindToLifecycle();
    }

    /**
     * An override must still return a LaundryPresenter, because initPresenter returns it and
     * onCreate and onClick cast the presenter to that type.
     */
    protected LaundryPresenter createPresenter() {
        return new LaundryPresenter(this, mItem);
    }

    @Override
    public void initView() {
        // initListener reads the group fields filled here, so they stay null until this has run.
        super.initView();

        upGroup = (LinearLayout) findViewById(R.id.group_laundry_up);
        lightingGroup = (LinearLayout) findViewById(R.id.group_laundry_lighting);
        pauseGroup = (LinearLayout) findViewById(R.id.group_laundry_pause);
        disGroup = (LinearLayout) findViewById(R.id.group_laundry_dis);
        downGroup = (LinearLayout) findViewById(R.id.group_laundry_down);
        airDryGroup = (LinearLayout) findViewById(R.id.group_laundry_air_dry);
        dryGroup = (LinearLayout) findViewById(R.id.group_laundry_dry);

        upText = (TextView) findViewById(R.id.tv_laundry_up);
        lightingText = (TextView) findViewById(R.id.tv_laundry_lighting);
        pauseText = (TextView) findViewById(R.id.tv_laundry_pause);
        disText = (TextView) findViewById(R.id.tv_laundry_dis);
        downText = (TextView) findViewById(R.id.tv_laundry_down);
        airDryText = (TextView) findViewById(R.id.tv_laundry_air_dry);
        dryText = (TextView) findViewById(R.id.tv_laundry_dry);

        upIcon = (ImageView) findViewById(R.id.iv_laundry_up);
        lightingIcon = (ImageView) findViewById(R.id.iv_laundry_lighting);
        pauseIcon = (ImageView) findViewById(R.id.iv_laundry_pause);
        disIcon = (ImageView) findViewById(R.id.iv_laundry_dis);
        downIcon = (ImageView) findViewById(R.id.iv_laundry_down);
        airDryIcon = (ImageView) findViewById(R.id.iv_laundry_air_dry);
        dryIcon = (ImageView) findViewById(R.id.iv_laundry_dry);
    }

    @Override
    protected void initListener() {
        super.initListener();

        // All seven groups share this activity as their listener, so onClick tells them apart by
        // view id.
        airDryGroup.setOnClickListener(this);
        upGroup.setOnClickListener(this);
        lightingGroup.setOnClickListener(this);
        pauseGroup.setOnClickListener(this);
        disGroup.setOnClickListener(this);
        downGroup.setOnClickListener(this);
        dryGroup.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Motor ids send a fixed position, and the other ids ask the presenter to flip the stored
        // on/off value. An id not listed does nothing.
        switch (v.getId()) {
            case R.id.group_laundry_air_dry:
                ((LaundryPresenter) mPresenter).toggleAirDry();
                break;
            case R.id.group_laundry_dis:
                ((LaundryPresenter) mPresenter).toggleSterilize();
                break;
            case R.id.group_laundry_down:
                ((LaundryPresenter) mPresenter).motorDown();
                break;
            case R.id.group_laundry_dry:
                ((LaundryPresenter) mPresenter).toggleHeat();
                break;
            case R.id.group_laundry_lighting:
                ((LaundryPresenter) mPresenter).toggleLighting();
                break;
            case R.id.group_laundry_pause:
                ((LaundryPresenter) mPresenter).motorPause();
                break;
            case R.id.group_laundry_up:
                ((LaundryPresenter) mPresenter).motorUp();
                break;
        }
    }

    @Override
    public void showMotor(boolean isUpOn, boolean isPauseOn, boolean isDownOn) {
        // Each button gets its pressed drawable only when its own flag is set. A motor status
        // other than the three known values leaves all three plain.
        upIcon.setImageResource(isUpOn ? R.drawable.img_laundry_up_pressed : R.drawable.img_laundry_up);
        pauseIcon.setImageResource(isPauseOn ? R.drawable.img_laundry_pause_pressed : R.drawable.img_laundry_pause);
        downIcon.setImageResource(isDownOn ? R.drawable.img_laundry_down_pressed : R.drawable.img_laundry_down);
        applyTextState(upText, isUpOn);
        applyTextState(pauseText, isPauseOn);
        applyTextState(downText, isDownOn);
    }

    @Override
    public void showLighting(boolean isOn) {
        lightingIcon.setImageResource(isOn ? R.drawable.img_laundry_lighting_pressed : R.drawable.img_laundry_lighting);
        applyTextState(lightingText, isOn);
    }

    @Override
    public void showDis(boolean isOn) {
        disIcon.setImageResource(isOn ? R.drawable.img_laundry_dis_pressed : R.drawable.img_laundry_dis);
        applyTextState(disText, isOn);
    }

    @Override
    public void showDry(boolean isOn) {
        dryIcon.setImageResource(isOn ? R.drawable.img_laundry_dry_pressed : R.drawable.img_laundry_dry);
        applyTextState(dryText, isOn);
    }

    @Override
    public void showAirDry(boolean isOn) {
        airDryIcon.setImageResource(isOn ? R.drawable.img_laundry_air_dry_pressed : R.drawable.img_laundry_air_dry);
        applyTextState(airDryText, isOn);
    }

    private void applyTextState(TextView textView, boolean isOn) {
        // Active labels use the primary color and inactive ones the minor text color; both colors
        // are resolved on each call.
        textView.setTextColor(isOn ? getPrimaryColor() : getMinorColor());
    }

    private int getPrimaryColor() {
        return ContextCompat.getColor(this, R.color.colorPrimary);
    }

    private int getMinorColor() {
        return ContextCompat.getColor(this, R.color.color_minor_text);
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
        return R.color.bg_motor_device;
    }


    @Override
    protected int provideContainerView() {
        return R.layout.activity_laundry;
    }


}
