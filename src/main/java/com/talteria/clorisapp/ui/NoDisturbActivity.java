/*
 * Settings screen with a do-not-disturb switch and a row that opens NoDisturbPeriodActivity to
 * choose the silent period. Toggling the switch first stores the flag in AccountManager and shows
 * or hides the period row. It then sends the flag to the server as 1 or 0 and updates PushHelper's
 * silence state. onResume reads isNoDisturb2 to set the switch and refresh the period text each
 * time the screen returns, including after the period screen closes.
 */
package com.talteria.clorisapp.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talteria.clorisapp.base.BaseActivity;
import com.talteria.clorisapp.data.bean.response.BaseResponse;
import com.talteria.clorisapp.manager.AccountManager;
import com.talteria.clorisapp.manager.PushHelper;
import com.talteria.clorisapp.remote.device.AccountService;
import com.talteria.clorisapp.net.callback.CallbackSubscriber;
import com.talteria.clorisapp.net.callback.ResultCallback;
import com.talteria.clorisapp.util.TitleBarBinder;
import com.talteria.clorisapp.widget.CustomAppBarLayout;
import com.talteria.clorisapp.widget.SwitchButton;
import com.zhhjia.android.R;

import java.util.HashMap;
import java.util.Map;

public class NoDisturbActivity extends BaseActivity {
  private CustomAppBarLayout appBarLayout;
  private SwitchButton switchNoDisturb;
  private TextView noDisturbStatus;
  private LinearLayout noDisturbGroup;

  @Override
  protected void initView() {
    appBarLayout = (CustomAppBarLayout) findViewById(R.id.custom_appbar);
    switchNoDisturb = (SwitchButton) findViewById(R.id.switch_no_disturb);
    noDisturbStatus = (TextView) findViewById(R.id.tv_setting_no_disturb);
    noDisturbGroup = (LinearLayout) findViewById(R.id.group_no_disturb);

    TitleBarBinder.setupTitleBar(appBarLayout, getString(R.string.label_setting_no_disturb), new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });
  }

  @Override
  protected void initData() {

  }

  @Override
  protected void initListener() {
    noDisturbGroup.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openActivity(NoDisturbPeriodActivity.class);
      }
    });
    switchNoDisturb.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(SwitchButton view, boolean isChecked) {
        // The local flag is written before the request is sent and is not rolled back if the
        // request fails.
        AccountManager.getInstance().setNoDisturb(isChecked);
        if (isChecked) {
          showNoDisturbInfo();
        } else {
          hideNoDisturbInfo();
        }
        saveNoDisturb(isChecked);
      }
    });
  }

  @Override
  protected void onResume() {
    super.onResume();
    // This only turns the switch on; when the stored flag is false the switch keeps whatever state
    // it already had.
    if (AccountManager.getInstance().isNoDisturb2()) {
      switchNoDisturb.setChecked(true);
      showNoDisturbInfo();
    }
  }

  private void showNoDisturbInfo() {
    noDisturbGroup.setVisibility(View.VISIBLE);
    // The text is read from PushHelper on every call, so a period saved in NoDisturbPeriodActivity
    // appears here when onResume calls this.
    noDisturbStatus.setText(PushHelper.getSilenceTimeText());
  }

  /**
   * 保存免打扰设置
   */
  private void saveNoDisturb(boolean isChecked) {
    Map<String, Integer> params = new HashMap<>();
    // The server receives an integer: 1 for on, 0 for off.
    params.put("noDisturb", isChecked ? 1: 0);
    AccountService.Factory.create().updateSettings(params)
        .compose(this.<BaseResponse>bindToLifecycle())
        .subscribe(new CallbackSubscriber(new ResultCallback<BaseResponse>() {
          @Override
          public void onSuccess(BaseResponse result) {

          }

          @Override
          public void onFailure(Throwable e) {

          }
        }));
    // Runs right after the request is subscribed, without waiting for its result, so push
    // silencing follows the switch even if the server update fails.
    PushHelper.setSilenceEnabled(isChecked);
  }

  private void hideNoDisturbInfo() {
    noDisturbGroup.setVisibility(View.GONE);
  }

  @Override
  protected int provideContentView() {
    return R.layout.activity_no_disturb;
  }

  @Override
  protected int getStatusColor() {
    return R.color.white;
  }

  @Override
  public void finish() {
    // Every way of leaving, including the title-bar back button, reports RESULT_OK to the caller.
    setResult(RESULT_OK);
    super.finish();
  }
}
