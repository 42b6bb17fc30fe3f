/*
 * Control screen for a single-motor device with open, pause and close buttons. Taps go to
 * OneMotorDevicePresenter, which sends the matching command. Device reports come back through
 * showMotorState, which shows the pressed image on the button that matches the reported state. The
 * presenter is started in onCreate so that it subscribes and requests the current state.
 */
package com.talteria.clorisapp.mvp.device.onemotor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.trello.rxlifecycle.LifecycleTransformer;
import com.talteria.clorisapp.mvp.device.BaseDeviceActivity;
import com.talteria.clorisapp.mvp.device.BaseDevicePresenter;
import com.zhhjia.android.R;

public class OneMotorActivity extends BaseDeviceActivity
    implements OneMotorContract.OneMotorView {

  private ImageView openIcon, pauseIcon, closeIcon;

  @Override
  protected BaseDevicePresenter initPresenter() {
    return createPresenter();
  }

  @Override
  protected void onCreate(@Nullable Bundle bundle) {
    super.onCreate(bundle);
    ((OneMotorDevicePresenter) mPresenter).start();
  }

  protected OneMotorDevicePresenter createPresenter() {
    return new OneMotorDevicePresenter(this, mItem);
  }

  @Override
  protected int provideContainerView() {
    return R.layout.activity_one_motor;
  }

  @Override
  protected void initView() {
    super.initView();
    openIcon = findViewById(R.id.iv_one_motor_open);
    pauseIcon = findViewById(R.id.iv_one_motor_pause);
    closeIcon = findViewById(R.id.iv_one_motor_close);
  }

  @Override
  protected void initListener() {
    // The activity listens to all three icons, and onWidgetClick tells them apart by view id.
    openIcon.setOnClickListener(this);
    pauseIcon.setOnClickListener(this);
    closeIcon.setOnClickListener(this);
  }

  @Override
  protected void onWidgetClick(View v) {
    super.onWidgetClick(v);
    OneMotorDevicePresenter presenter = (OneMotorDevicePresenter) mPresenter;
    // Any other id matches no case, so no command is sent.
    switch (v.getId()) {
      case R.id.iv_one_motor_open:
        presenter.openMotor();
        break;
      case R.id.iv_one_motor_pause:
        presenter.pauseMotor();
        break;
      case R.id.iv_one_motor_close:
        presenter.closeMotor();
        break;
    }
  }

  /**
   * State "1" presses the open image, "0" presses close, and "2" or "255" presses pause. At most
   * one image is pressed at a time. Any other value, or null, leaves all three in their normal
   * images.
   */
  @Override
  public void showMotorState(String state) {
    // Set open icon according to value.
    openIcon.setImageResource(TextUtils.equals(state, "1") ? R.drawable.img_motor_open_pressed :
        R.drawable.img_motor_open);

    // Set pause icon according to value.
    pauseIcon.setImageResource(
        isPaused(state) ? R.drawable.img_motor_pause_pressed : R.drawable.img_motor_pause);

    // Set close icon according to value.
    closeIcon.setImageResource(
        TextUtils.equals(state, "0") ? R.drawable.img_motor_close_pressed :
            R.drawable.img_motor_close);
  }

  /**
   * Both "2" and "255" show as paused, although pauseMotor only ever sends "2".
   */
  private boolean isPaused(String state) {
    return TextUtils.equals(state, "2") || TextUtils.equals(state, "255");
  }

  @Override
  public <T> LifecycleTransformer<T> bindToLife() {
    return bindToLifecycle();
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
}
