/*
 * Base screen for robot-type devices that reports whether the device holds a license. On creation
 * it asks the license repository for the license by device id and type. A success fills the state
 * texts from the authorized hooks; any failure fills them from the unauthorized hooks. Subclasses
 * supply only the strings and the icon, while layout, background and presenter are fixed here.
 */
package com.talteria.clorisapp.mvp.device.none;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;
import android.widget.TextView;

import com.trello.rxlifecycle.LifecycleTransformer;
import com.talteria.clorisapp.data.bean.response.LicensedDevice;
import com.talteria.clorisapp.mvp.device.BaseDeviceActivity;
import com.talteria.clorisapp.mvp.device.BaseDevicePresenter;
import com.talteria.clorisapp.mvp.device.DefaultDevicePresenter;
import com.talteria.clorisapp.mvp.device.DeviceView;
import com.talteria.clorisapp.net.callback.CallbackSubscriber;
import com.talteria.clorisapp.net.callback.ResultCallback;
import com.talteria.clorisapp.remote.device.LicenseRepository.LicenseRepositoryFactory;
import com.zhhjia.android.R;

/**
 * Shows whether the robot device has been licensed.
 */
public abstract class RobotStateActivity extends BaseDeviceActivity implements DeviceView {

  /**
   * These are bound in initView. The license callbacks write to them, so they must be set before a
   * result arrives.
   */
  private TextView stateDescText, stateText;
  private ImageView iconView;

  @Override
  protected BaseDevicePresenter initPresenter() {
    return createPresenter();
  }

  @Override
  public <T> LifecycleTransformer<T> bindToLife() {
    return bindToLifecycle();
  }

  protected DefaultDevicePresenter createPresenter() {
    return new DefaultDevicePresenter(this, mItem);
  }

  @Override
  protected void initView() {
    super.initView();
    stateText = findViewById(R.id.tv_robot_state);
    stateDescText = findViewById(R.id.tv_robot_state_des);
    iconView = findViewById(R.id.iv_robot_marks);

    // The icon comes from the subclass once and does not change with license state.
    iconView.setImageResource(getIconRes());
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The lookup uses mItem's device id and type. compose(bindToLife()) ties the request to the
    // activity lifecycle, so the callback is dropped once that lifecycle ends.
    LicenseRepositoryFactory.create()
        .fetchLicensedDevice(mItem.getDeviceId(), mItem.getDeviceType())
        .compose(bindToLife())
        .subscribe(new CallbackSubscriber(new ResultCallback<LicensedDevice>() {
          @Override
          public void onSuccess(LicensedDevice data) {
            showAuthorized();
          }

          @Override
          public void onFailure(Throwable e) {
            // Any error, not only a missing license, shows the unauthorized title with the
            // connection tip as its description.
            showUnauthorized();
          }
        }));
  }

  @Override
  protected boolean isDarkenStatus() {
    return false;
  }

  @Override
  protected int getHostNameTextColor() {
    return ContextCompat.getColor(this, R.color.color_host_name_white_alpha_30);
  }

  private void showAuthorized() {
    stateText.setText(getAuthorizedTitle());
    stateDescText.setText(getAuthorizedDesc());
  }

  private void showUnauthorized() {
    stateText.setText(getUnauthorizedTitle());
    stateDescText.setText(getConnectionTip());
  }

  protected abstract String getConnectionTip();

  protected abstract String getUnauthorizedTitle();

  protected abstract String getAuthorizedDesc();

  protected abstract String getAuthorizedTitle();

  protected abstract int getIconRes();

  @Override
  protected int getBgResource() {
    return R.drawable.bg_future;
  }

  @Override
  protected int provideContainerView() {
    return R.layout.activity_robot;
  }
}
