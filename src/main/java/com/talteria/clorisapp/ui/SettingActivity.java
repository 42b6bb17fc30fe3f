/*
 * Shows and edits the current account's notification settings: message push, vibration, showing
 * the host, and a no-disturb summary that opens its own screen. The switches are filled from the
 * AccountManager singleton, first from what it already holds and again once a fresh copy of the
 * account arrives from AccountService. Each toggle writes the new value to AccountManager and
 * sends it to the server, through SwitchPresenter. The vibration row is visible only while push is
 * on.
 */
package com.talteria.clorisapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talteria.clorisapp.base.BaseActivity;
import com.talteria.clorisapp.base.MvpView;
import com.talteria.clorisapp.data.bean.response.Account;
import com.talteria.clorisapp.manager.AccountManager;
import com.talteria.clorisapp.manager.PushHelper;
import com.talteria.clorisapp.mvp.presenter.SwitchPresenter;
import com.talteria.clorisapp.net.callback.CallbackSubscriber;
import com.talteria.clorisapp.net.callback.ResultCallback;
import com.talteria.clorisapp.remote.device.AccountService;
import com.talteria.clorisapp.util.TitleBarBinder;
import com.talteria.clorisapp.widget.CustomAppBarLayout;
import com.talteria.clorisapp.widget.SwitchButton;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.zhhjia.android.R;

/**
 * 设置界面
 */
public class SettingActivity extends BaseActivity implements MvpView {

  /**
   * Sends switch changes to the server. It is created in initData, so no toggle can be handled
   * before initData has run.
   */
  private SwitchPresenter presenter;

  private CustomAppBarLayout appBar;
  private SwitchButton messageNotifySwitch;
  private SwitchButton vibrateSwitch;
  private SwitchButton showHostSwitch;
  private LinearLayout noDisturbGroup;
  private LinearLayout vibrateGroup;
  private TextView noDisturbText;

  @Override protected int provideContentView() {
    return R.layout.activity_setting;
  }

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Reloads the account by the stored id. On success the cache is replaced and every switch is
    // redrawn; on failure the switches keep the cached values set in initView. bindToLife ties the
    // request to this screen's lifecycle.
    AccountService.Factory.create().getAccountByEmail(AccountManager.getInstance().getAccountId())
        .compose(bindToLife())
        .subscribe(new CallbackSubscriber<>(new ResultCallback<Account>() {
          @Override public void onSuccess(Account response) {
            AccountManager.getInstance().updateAccount(response);
            refreshSettings();
          }

          @Override public void onFailure(Throwable error) {

          }
        }));
  }

  /**
   * Copies the cached flags onto the views. It reads only AccountManager, so it shows server
   * values only after updateAccount has run, and it needs the views found in initView.
   */
  private void refreshSettings() {
    messageNotifySwitch.setChecked(AccountManager.getInstance().isPush());
    showHostSwitch.setChecked(AccountManager.getInstance().isShowHost());
    vibrateSwitch.setChecked(AccountManager.getInstance().isVibrate());
    // No-disturb has no switch here, only an on/off label; its value is edited in
    // NoDisturbActivity.
    noDisturbText.setText(AccountManager.getInstance().isNoDisturb() ? "开" : "关");
    vibrateGroup.setVisibility(AccountManager.getInstance().isPush() ? View.VISIBLE : View.GONE);
  }

  @Override protected void initData() {
    presenter = new SwitchPresenter(this);
  }

  @Override protected void initView() {
    appBar = (CustomAppBarLayout) findViewById(R.id.custom_appbar);
    messageNotifySwitch = (SwitchButton) findViewById(R.id.switch_setting_message_notify);
    vibrateSwitch = (SwitchButton) findViewById(R.id.switch_setting_vibrate);
    showHostSwitch = (SwitchButton) findViewById(R.id.switch_setting_show_host);
    noDisturbGroup = (LinearLayout) findViewById(R.id.group_setting_no_disturb);
    vibrateGroup = (LinearLayout) findViewById(R.id.group_setting_vibrate);
    noDisturbText = (TextView) findViewById(R.id.tv_setting_no_disturb);
    TitleBarBinder.setupTitleBar(appBar, "设置", new View.OnClickListener() {
      @Override public void onClick(View v) {
        finish();
      }
    });

    refreshSettings();
    updateMessageSwitch();
  }

  @Override protected void initListener() {
    noDisturbGroup.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        openActivityForResult(NoDisturbActivity.class);
      }
    });
    messageNotifySwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
      // Order matters: push is stored first, so the visibility check and the trial lock below see
      // the new value.
      @Override public void onCheckedChanged(SwitchButton view, boolean isChecked) {
        setMessageNotify(isChecked);
        vibrateGroup.setVisibility(AccountManager.getInstance().isPush() ? View.VISIBLE : View.GONE);
        updateMessageSwitch();
      }
    });
    vibrateSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(SwitchButton view, boolean isChecked) {
        // The key string names the setting sent to the server. The cache and the notification
        // defaults are then updated locally, whether or not the request succeeds.
        presenter.setSwitchValue("vibrate", isChecked);
        AccountManager.getInstance().setVibrate(isChecked);
        PushHelper.applyNotificationDefaults(isChecked);
      }
    });
    showHostSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(SwitchButton view, boolean isChecked) {
        presenter.setSwitchValue("showHost", isChecked);
        AccountManager.getInstance().setShowHost(isChecked);
      }
    });
  }

  /**
   * Keeps push in the cache and on the server together. Push uses its own presenter call rather
   * than setSwitchValue.
   */
  private void setMessageNotify(boolean on) {
    AccountManager.getInstance().setPush(on);
    presenter.setSwitch(on);
  }

  @Override public <T> LifecycleTransformer<T> bindToLife() {
    return bindToLifecycle();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The screen redraws only when the result is successful and the request code is 200; a
    // cancelled result keeps the current values.
    if (resultCode != RESULT_OK) return;
    switch (requestCode) {
      case 200:
        refreshSettings();
        break;
    }
  }

  /**
   * Only locks the switch; nothing here makes it clickable again. A trial account that has push on
   * at load, or turns it on, stays locked for the rest of this screen.
   */
  private void updateMessageSwitch() {
    // Trial accounts cannot turn message notifications off once they are on
    if (AccountManager.getInstance().isTrial() && messageNotifySwitch.isChecked()) {
      messageNotifySwitch.setClickable(false);
    }
  }

  @Override protected int getStatusColor() {
    return R.color.white;
  }
}
