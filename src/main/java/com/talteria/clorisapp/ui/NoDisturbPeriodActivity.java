/*
 * Lets the user choose a daily do-not-disturb period with four wheel pickers: start hour, start
 * minute, end hour and end minute. initData builds the zero-padded value lists. initView fills the
 * pickers, preselects the stored period from PushHelper.loadSilenceTime and shows it as text.
 * Every picker selection re-reads all four pickers into periodSetting, which holds the current
 * period and formats it both for display and for the server. Confirm sends the period to the
 * server; only on success is it stored in AccountManager, applied to PushHelper, and the screen
 * closed.
 */
package com.talteria.clorisapp.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talteria.clorisapp.base.BaseActivity;
import com.talteria.clorisapp.data.bean.response.BaseResponse;
import com.talteria.clorisapp.exception.TalteriaException;
import com.talteria.clorisapp.manager.AccountManager;
import com.talteria.clorisapp.manager.PushHelper;
import com.talteria.clorisapp.remote.device.AccountService;
import com.talteria.clorisapp.net.callback.CallbackSubscriber;
import com.talteria.clorisapp.net.callback.ResultCallback;
import com.talteria.clorisapp.util.TitleBarBinder;
import com.talteria.clorisapp.widget.CustomAppBarLayout;
import com.talteria.clorisapp.widget.timerpicker.PickerShortView;
import com.zhhjia.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoDisturbPeriodActivity extends BaseActivity {

  private CustomAppBarLayout appBarLayout;
  private Button confirmButton;
  private TextView timeText;
  private PickerShortView startHourPicker;
  private PickerShortView endHourPicker;
  private PickerShortView endMinutePicker;
  private PickerShortView startMinutePicker;
  /**
   * Holds the period as last read from the pickers; confirm always sends this object, not the
   * pickers directly.
   */
  private PeriodSetting periodSetting;

  /**
   * Index i holds hour i, so a picker index and the hour it shows are the same number.
   */
  private List<String> hours;
  private List<String> minutes;

  @Override
  protected void initData() {
    periodSetting = new PeriodSetting();
    hours = new ArrayList<>();
    for (int i = 0; i < 24; i++) {
      // Pads single digits: 5 becomes "05", 13 stays "13"; the minute list below is built the same
      // way.
      hours.add(i < 10 ? "0" + i : "" + i);
    }
    minutes = new ArrayList<>();
    for (int i = 0; i < 60; i++) {
      minutes.add(i < 10 ? "0" + i : "" + i);
    }
  }

  @Override
  protected void initView() {
    appBarLayout = (CustomAppBarLayout) findViewById(R.id.custom_appbar);
    confirmButton = (Button) findViewById(R.id.btn_nodisturb_confirm);
    timeText = (TextView) findViewById(R.id.tv_timer_minute_detailed);
    startHourPicker = (PickerShortView) findViewById(R.id.pickeshortrview_timer_start_hour);
    startMinutePicker = (PickerShortView) findViewById(R.id.pickeshortrview_timer_start_minute);
    endHourPicker = (PickerShortView) findViewById(R.id.pickeshortrview_timer_end_hour);
    endMinutePicker = (PickerShortView) findViewById(R.id.pickeshortrview_timer_end_minute);

    TitleBarBinder.setupTitleBar(appBarLayout, getString(R.string.label_setting_no_disturb), new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });

    setupPickers();
    // Fills periodSetting from the preselected values, so confirming without touching any picker
    // still sends the loaded period.
    updatePeriodText(startHourPicker.getCurrentData(), startMinutePicker.getCurrentData(),
        endHourPicker.getCurrentData(), endMinutePicker.getCurrentData());
  }

  private void setupPickers() {
    startHourPicker.setData(hours);
    startHourPicker.setLabel(getString(R.string.hour));
    startMinutePicker.setData(minutes);
    startMinutePicker.setLabel(getString(R.string.minute));
    endHourPicker.setData(hours);
    endHourPicker.setLabel(getString(R.string.hour));
    endMinutePicker.setData(minutes);
    endMinutePicker.setLabel(getString(R.string.minute));
    // The array must hold at least four entries in the order start hour, start minute, end hour,
    // end minute. Each is used as a list index, and index equals value, so {22, 30, 7, 0} selects
    // "22", "30", "07", "00".
    int[] time = PushHelper.loadSilenceTime();
    startHourPicker.setSelected(time[0]);
    startMinutePicker.setSelected(time[1]);
    endHourPicker.setSelected(time[2]);
    endMinutePicker.setSelected(time[3]);
  }

  @Override
  protected void initListener() {
    confirmButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The progress indicator is hidden only on failure; on success the screen finishes
        // instead.
        showProgress();
        saveNoDisturbPeriod();
      }
    });
    PickerShortView.PickerShortSelectListener listener = new PickerShortView.PickerShortSelectListener() {
      @Override
      public void onSelect(String text) {
        updatePeriodText(startHourPicker.getCurrentData(), startMinutePicker.getCurrentData(),
            endHourPicker.getCurrentData(), endMinutePicker.getCurrentData());
      }
    };
    startHourPicker.setOnSelectListener(listener);
    startMinutePicker.setOnSelectListener(listener);
    endHourPicker.setOnSelectListener(listener);
    endMinutePicker.setOnSelectListener(listener);
  }

  /**
   * 保存设置
   */
  private void saveNoDisturbPeriod() {
    Map<String, String> params = new HashMap<>();
    // Unpadded comma form: 22:30 to 07:00 is sent as "22,30,7,0".
    params.put("noDisturbTime", periodSetting.toSettingString());
    AccountService.Factory.create().updateProfile(params)
        .compose(this.<BaseResponse>bindToLifecycle())
        .subscribe(new CallbackSubscriber(new ResultCallback<BaseResponse>() {
          @Override
          public void onSuccess(BaseResponse result) {
            // 保存设置
            AccountManager.getInstance().setNoDisturbTime(periodSetting.toSettingString());
            // Re-applies silencing with the current on/off flag so the new period takes effect.
            PushHelper.setSilenceEnabled(AccountManager.getInstance().isNoDisturb2());
            finish();
          }

          @Override
          public void onFailure(Throwable e) {
            hideProgress();
            // A toast is shown only for errors that are not TalteriaException.
            if (!(e instanceof TalteriaException)) showShortToast("保存失败");
          }
        }));
  }

  private void updatePeriodText(String startHour, String startMinute, String endHour, String endMinute) {
    // The picker strings are parsed back to ints, e.g. "07" becomes 7, and the display text is
    // rebuilt from them.
    periodSetting.setFromStrings(startHour, startMinute, endHour, endMinute);
    timeText.setText(periodSetting.toDisplayString());
  }

  @Override
  protected int provideContentView() {
    return R.layout.activity_no_disturb_period;
  }

  @Override
  protected int getStatusColor() {
    return R.color.white;
  }

  /**
   * Current period as four ints; converts picker strings in and produces display and server
   * strings out.
   */
  private class PeriodSetting {
    private int startHour;
    private int startMinute;
    private int endHour;
    private int endMinute;

    public void setFromStrings(String startHour, String startMinute, String endHour, String endMinute) {
      try {
        this.startHour = Integer.parseInt(startHour);
        this.startMinute = Integer.parseInt(startMinute);
        this.endHour = Integer.parseInt(endHour);
        this.endMinute = Integer.parseInt(endMinute);
      } catch (NumberFormatException e) {
        this.startHour = 0;
        this.startMinute = 0;
        this.endHour = 0;
        this.endMinute = 0;
      }
    }

    private String toDisplayString() {
      return PushHelper.formatSilenceTime(startHour, startMinute, endHour, endMinute);
    }

    /**
     * 保存在服务器中的时间
     */
    private String toSettingString() {
      // Values are joined without zero padding, for example "8,5,18,0".
      return startHour + "," + startMinute + "," + endHour + "," + endMinute;
    }
  }
}
