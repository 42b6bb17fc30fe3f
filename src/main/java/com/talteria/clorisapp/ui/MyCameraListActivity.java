/*
 * Shows a list of camera items and hands the tapped one to SuspendCameraService. loadData picks a
 * data source through getCameraListObservable: shared items when the account has a sharer,
 * otherwise the device repository. It then fills the adapter and hides the loading state. Tapping
 * a child view of a row wraps that item in a Bundle under "data", puts the Bundle in an Intent
 * extra "param", starts the service and closes the screen.
 */
package com.talteria.clorisapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talteria.clorisapp.adapter.CameraListAdapater;
import com.talteria.clorisapp.base.BaseListActivity;
import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.manager.AccountManager;
import com.talteria.clorisapp.remote.device.DeviceRepository;
import com.talteria.clorisapp.remote.device.ShareService;
import com.talteria.clorisapp.net.callback.CallbackSubscriber;
import com.talteria.clorisapp.net.callback.ResultCallback;
import com.talteria.clorisapp.service.SuspendCameraService;
import com.zhhjia.android.R;

import java.util.List;

import rx.Observable;

/**
 * 网络摄像头列表
 */
public class MyCameraListActivity extends BaseListActivity {

  @Override
  protected BaseQuickAdapter getAdapter() {
    return createCameraListAdapter();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  /**
   * Overridable factory for the list adapter. The click and load callbacks cast `adapter` to
   * CameraListAdapater, so any override must still return that type.
   */
  protected CameraListAdapater createCameraListAdapter() {
    return new CameraListAdapater();
  }

  @Override
  public void initListener() {
    super.initListener();
    adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
      @Override
      public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
        Bundle data = new Bundle();
        // The row item is cast to Parcelable, so the adapter's items must implement it or this
        // line throws ClassCastException.
        data.putParcelable("data", (Parcelable) ((CameraListAdapater)MyCameraListActivity.this.adapter).getItem(position));
        Intent intent = new Intent(MyCameraListActivity.this, SuspendCameraService.class);
        intent.putExtra("param", data);
        startService(intent);
        // The screen closes as soon as the service is started; the chosen camera is handled by the
        // service from here on.
        finish();
      }
    });
  }

  @Override
  protected void loadData() {
    super.loadData();
    // bindToLifecycle ties the subscription to this activity's lifecycle, so the result is not
    // delivered into a screen that has already gone away.
    getCameraListObservable()
        .compose(this.<List<Item>>bindToLifecycle())
        .subscribe(new CallbackSubscriber(new ResultCallback<List<Item>>() {
          @Override
          public void onSuccess(List<Item> result) {
            ((CameraListAdapater)adapter).setNewData(result);
            // hide() is called only after the list has been replaced with the fetched items.
            hide();
          }

          @Override
          public void onFailure(Throwable e) {

          }
        }));
  }

  @Override
  protected String provideTitle() {
    return "网络摄像头";
  }

  @Override
  protected int getStatusColor() {
    return R.color.white;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  /**
   * The sharer check is made on each load, so which source is used follows the account state at
   * that moment.
   */
  private Observable<List<Item>> getCameraListObservable() {
    return AccountManager.getInstance().hasSharer()
        ? ShareService.Factory.create().getSharedItems()
        : DeviceRepository.DeviceRepositoryFactory.create().fetchDeviceItems();
  }
}
