/*
 * Device screen for a sensor with no controls of its own. It plugs a DefaultDevicePresenter built
 * from the inherited mItem into BaseDeviceActivity. It also supplies the background, the container
 * layout and the status-bar choice that the base class asks for.
 */
package com.talteria.clorisapp.mvp.device.none;

import com.trello.rxlifecycle.LifecycleTransformer;
import com.talteria.clorisapp.mvp.device.BaseDeviceActivity;
import com.talteria.clorisapp.mvp.device.BaseDevicePresenter;
import com.talteria.clorisapp.mvp.device.DefaultDevicePresenter;
import com.talteria.clorisapp.mvp.device.DeviceView;
import com.zhhjia.android.R;

public class GeneralSensorActivity extends BaseDeviceActivity implements DeviceView {

  @Override
  protected BaseDevicePresenter initPresenter() {
    return createPresenter();
  }

  @Override
  public <T> LifecycleTransformer<T> bindToLife() {
    return bindToLifecycle();
  }

  /**
   * Protected so a subclass can return a different DefaultDevicePresenter. initPresenter delegates
   * here.
   */
  protected DefaultDevicePresenter createPresenter() {
    return new DefaultDevicePresenter(this, mItem);
  }

  @Override
  protected int getBgResource() {
    return R.drawable.bg_future;
  }

  @Override
  protected int provideContainerView() {
    return R.layout.activity_general_sensor;
  }

  @Override
  protected boolean isDarkenStatus() {
    return false;
  }

}
