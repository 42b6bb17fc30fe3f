/*
 * Full-screen QR scanner that returns the decoded text to its caller. The camera and scanning run
 * only between onStart and onStop, so they stop while the screen is hidden and restart when it
 * returns; onDestroy releases the scanner view. On a decode, the device vibrates and the text is
 * returned in the "data" extra with RESULT_OK.
 */
package com.talteria.clorisapp.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;

import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.talteria.clorisapp.base.BaseActivity;
import com.talteria.clorisapp.widget.CustomDeviceToolbarLayout;
import com.zhhjia.android.R;

/**
 * Scan results arrive through onScanQRCodeSuccess(String) because initView registers this activity with setDelegate.
 */
public class ScanActivity extends BaseActivity implements cn.bingoogolapple.qrcode.core.QRCodeView.Delegate {

  private ZXingView scanView;
  private CustomDeviceToolbarLayout toolbar;

  @Override
  protected int provideContentView() {
    return R.layout.activity_scan;
  }

  @Override
  protected void initData() {

  }

  @Override
  protected void initView() {
    scanView = (ZXingView) findViewById(R.id.zxingview);
    toolbar = (CustomDeviceToolbarLayout) findViewById(R.id.custom_device_toolbar);
    toolbar.setNavIcon(R.mipmap.ic_back_white);
    toolbar.hideOverflow();
    toolbar.setNavClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });
    // Without this registration, scan results and camera errors would not reach this activity's
    // callbacks.
    scanView.setDelegate(this);
  }

  @Override
  protected int getStatusColor() {
    return R.color.black;
  }

  @Override
  protected void onStart() {
    super.onStart();
    // The camera is opened, then the scan frame is shown and recognition started; onStop reverses
    // this by stopping the camera.
    scanView.startCamera();
    scanView.showScanRect();
    scanView.startSpot();
  }

  @Override
  protected void onStop() {
    // The camera is stopped before super.onStop so it is released while the activity is still in a
    // known state.
    scanView.stopCamera();
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    scanView.onDestroy();
    super.onDestroy();
  }

  // 扫描成功
  @Override
  public void onScanQRCodeSuccess(String result) {
    // Logs the raw decoded text under the tag "BaseActivity".
    Log.d("BaseActivity", result);
    vibrateDevice();
    Intent intent = new Intent();
    intent.putExtra("data", result);
    // Callers read the scanned text from the "data" extra of the result Intent.
    setResult(RESULT_OK, intent);
    finish();
  }

  // 打开相机出错
  @Override
  public void onScanQRCodeOpenCameraError() {

  }

  private void vibrateDevice() {
    Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    // vibrate(long) runs for 200 ms and needs the VIBRATE permission declared in the manifest.
    vibrator.vibrate(200L);
  }
}
