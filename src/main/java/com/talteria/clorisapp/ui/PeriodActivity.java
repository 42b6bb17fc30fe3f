/*
 * Edits a "valid time slot" Condition: the days it repeats on and an hour range. The incoming
 * Condition is read from the bundle under "data", and its value "days,startHour,duration" is
 * restored into the day grid and both hour pickers. The user toggles days in a five-column grid
 * and picks start and end hours. Confirm writes the device, type, point, names and value into the
 * Condition and returns it under "param"/"data" with RESULT_OK. HourRange keeps the chosen hours
 * and converts between start/end and start/duration, wrapping past midnight.
 */
package com.talteria.clorisapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talteria.clorisapp.adapter.PeriodDayAdapter;
import com.talteria.clorisapp.base.BaseActivity;
import com.talteria.clorisapp.data.bean.response.Condition;
import com.talteria.clorisapp.data.model.DateCalculationHelper;
import com.talteria.clorisapp.util.TitleBarBinder;
import com.talteria.clorisapp.widget.CustomAppBarLayout;
import com.talteria.clorisapp.widget.timerpicker.PickerView;
import com.zhhjia.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 有效时段设置界面
 */
public class PeriodActivity extends BaseActivity {

  private CustomAppBarLayout appBarLayout;
  private Button confirmButton;
  private TextView detailText;
  private PickerView startHourPicker;
  private PickerView endHourPicker;
  private RecyclerView dayList;
  private PeriodDayAdapter dayAdapter;

  /**
   * Edited in place and returned to the caller on confirm; a new Condition is used when none was
   * passed in.
   */
  private Condition condition;
  private DateCalculationHelper dateHelper;
  private List<String> frontHours;
  private List<String> backHours;
  /**
   * Hour range behind both the detail text and the value sent back.
   */
  private HourRange period;


  /**
   * restoreSelection and updateConfirmButton use the pickers, period and dayAdapter, so those must
   * already exist when super.onCreate returns.
   */
  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    restoreSelection();
    updateConfirmButton();
  }

  @Override
  protected int provideContentView() {
    return R.layout.activity_period;
  }

  @Override
  protected void initData() {
    condition = (Condition)getBundleData().getSerializable("data");
    if (condition == null) {
      condition = new Condition();
    }
    period = new HourRange();
    dateHelper = new DateCalculationHelper(true);
    frontHours = new ArrayList<>();
    backHours = new ArrayList<>();
    // Both lists hold "00" to "23", so picker index equals hour.
    for (int i = 0; i < 24; i++) {
      backHours.add(i < 10 ? "0" + i : "" + i);
    }
    for (int i = 0; i < 24; i++) {
      frontHours.add(i < 10 ? "0" + i : "" + i);
    }
  }

  @Override
  protected void initAdapter() {
    dayAdapter = new PeriodDayAdapter(dateHelper.getDateList());
  }

  @Override
  protected void initView() {
    appBarLayout = (CustomAppBarLayout) findViewById(R.id.custom_appbar);
    startHourPicker = (PickerView) findViewById(R.id.pickerview_timer_front);
    endHourPicker = (PickerView) findViewById(R.id.pickerview_timer_back);
    detailText = (TextView) findViewById(R.id.tv_timer_detailed);
    dayList = (RecyclerView) findViewById(R.id.rv_period);
    confirmButton = (Button) findViewById(R.id.btn_period_confirm);

    // Default text matches the pickers' default selection of 0 to 0, which HourRange treats as all
    // day.
    detailText.setText(
        R.string.label_all_day);

    setupDayList();
    setupPickers();
    setupTitleBar();
    setupFooter();
  }

  /**
   * 打开页面中还原选择
   */
  private void restoreSelection() {
    // Example value "X,22,8": parts[0] goes to dateHelper.reverseDate, and start 22 with duration
    // 8 becomes the range 22 to 6.
    String[] parts = condition.getValue().split(",");
    // Fewer than three parts means nothing to restore; the pickers keep setupPickers' defaults and
    // the text stays "all day".
    if (parts.length <= 2) {
      return;
    }
    period.setRangeFromDuration(parts[1], parts[2]);
    startHourPicker.setData(frontHours);
    endHourPicker.setData(backHours);
    dateHelper.reverseDate(parts[0]);

    // 用户未开始点击时候显示
    startHourPicker.setSelected(period.getStartHour());
    endHourPicker.setSelected(period.getEndHour());
    // Re-reads the picker strings back into period and refreshes the detail text to match the
    // restored selection.
    updateDetailText(startHourPicker.getCurrentData(), endHourPicker.getCurrentData());
    // Refreshes the grid after reverseDate has changed day selection in the date helper the
    // adapter's list came from.
    dayAdapter.notifyDataSetChanged();
  }

  private void setupPickers() {
    startHourPicker.setData(frontHours);
    startHourPicker.setSelected(0);
    startHourPicker.setLabel(getString(R.string.hour));
    endHourPicker.setData(backHours);
    endHourPicker.setSelected(0);
    endHourPicker.setLabel(getString(R.string.hour));
  }

  private void setupDayList() {
    dayList.setHasFixedSize(true);
    // Days are laid out five per row.
    dayList.setLayoutManager(new GridLayoutManager(this, 5));
    dayList.setAdapter(dayAdapter);
  }

  @Override
  protected void initListener() {
    confirmButton.setOnClickListener(this);
    dayAdapter.setOnItemChildClickListener(
        new BaseQuickAdapter.OnItemChildClickListener() {
          @Override
          public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            // Flips the tapped day's selection and redraws only that cell, then re-checks whether
            // confirm should be enabled.
            dayAdapter.getItem(position).setSelected(!dayAdapter.getItem(position).isSelected());
            dayAdapter.notifyItemChanged(position);
            updateConfirmButton();
          }
        });
    startHourPicker.setOnSelectListener(new PickerView.OnSelectListener() {
      @Override
      public void onSelect(String text) {
        updateDetailText(startHourPicker.getCurrentData(), endHourPicker.getCurrentData());
      }
    });
    endHourPicker.setOnSelectListener(new PickerView.OnSelectListener() {
      @Override
      public void onSelect(String text) {
        updateDetailText(startHourPicker.getCurrentData(), endHourPicker.getCurrentData());
      }
    });
  }

  @Override
  protected void onWidgetClick(View view) {
    switch (view.getId()) {
      case R.id.btn_period_confirm:
        condition.setDevice("period");
        condition.setDeviceName(getString(R.string.label_valid_time_slot));
        condition.setType("period");
        condition.setItemType(2);
        condition.setCondition("time");
        condition.setConditionName("重复");
        // Both point and value carry the day value from dateHelper followed by "start,duration"
        // from toValueString.
        condition.setPoint(String.format("period/time=%s,%s",
            dateHelper.getCurrentValue(), period.toValueString()));
        condition.setValueName(String.format("%s时间:%s",
            dateHelper.getTimerPeriod(), String.valueOf(detailText.getText())));
        condition.setValue(String.format("%s,%s",
            dateHelper.getCurrentValue(), period.toValueString()));

        // When every day is selected and the range is all day, device is cleared to an empty
        // string while the other fields keep the values set above.
        if (dateHelper.isEveryDay() && period.isAllDay()) {
          condition.setDevice("");
        }
        // The result is nested the same way it is read on entry: a Bundle holding the Condition
        // under "data", placed in the extra "param".
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", condition);
        intent.putExtra("param", bundle);
        setResult(RESULT_OK, intent);
        finish();
        break;
    }
  }

  @Override
  protected int getStatusColor() {
    return R.color.white;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  private void setupTitleBar() {
    TitleBarBinder.setupTitleBar(appBarLayout, getString(R.string.label_valid_time_slot), new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });
  }

  /**
   * 更新detailText的值，按顺序接收开始和结束时间
   */
  private void updateDetailText(String startHour, String endHour) {
    period.setRangeFromStrings(startHour, endHour);
    detailText.setText(period.toDisplayString());
  }

  private void setupFooter() {
  }

  /**
   * 更新由于日期选择导致按钮状态
   */
  private void updateConfirmButton() {
    // 日期未选择，按钮禁用
    if (dayAdapter.isNoneSelected()) {
      // Confirm stays disabled while no day is selected, so a Condition is never returned with an
      // empty day set.
      confirmButton.setEnabled(false);
      confirmButton.setTextColor(
          ContextCompat.getColor(this, R.color.color_minor_text));
      confirmButton.setBackgroundResource(R.drawable.shape_universal_darker_bg);
    } else {
      confirmButton.setEnabled(true);
      confirmButton.setTextColor(
          ContextCompat.getColor(this, R.color.white));
      confirmButton.setBackgroundResource(R.drawable.shape_universal_general_bg);
    }
  }

  /**
   * 保存用户选择的时间段
   */
  private class HourRange {
    private int startHour;
    private int endHour;

    /**
     * 从pickerView中获取的时间，保存在本地
     */
    public void setRangeFromStrings(String startHour, String endHour) {
      // A null or non-numeric value resets both hours to 0, which reads as all day.
      try {
        this.startHour = Integer.parseInt(startHour);
        this.endHour = Integer.parseInt(endHour);
      } catch (NumberFormatException e) {
        this.startHour = 0;
        this.endHour = 0;
      }
    }

    /**
     * 显示上的时间
     */
    private String toDisplayString() {
      StringBuilder builder = new StringBuilder();
      // 0 to 0 means all day. Other equal hours, such as 5 to 5, fall to the last branch and show
      // as a full 24 hours into the next day.
      if (startHour == 0 && endHour == 0) {
        builder.append(getString(R.string.label_all_day));
      } else if (startHour < endHour) {
        // %s with an int adds no padding, giving "8:00 - 17:00".
        builder.append(
            String.format("%s:00 - %s:00", startHour, endHour));
      } else {
        builder.append(
            String.format("%s:00 - (第二天)%s:00", startHour, endHour));
      }
      return String.valueOf(builder);
    }

    /**
     * 返回后台服务器时间
     */
    private String toValueString() {
      // 考虑到endHour-startHour可能为负数
      int p = startHour < endHour ? endHour - startHour : endHour + 24 - startHour;
      return String.format("%s,%s", startHour, p);
    }

    /**
     * 由开始时间和时长还原时间段
     */
    private void setRangeFromDuration(String startHour, String period) {
      try {
          this.startHour = Integer.parseInt(startHour);
          int periodInt = Integer.parseInt(period);
          // Inverse of toValueString: 22 + 8 = 30 wraps to 6, and "0,24" gives 24, which wraps to
          // 0, so all day survives a round trip.
          if (this.startHour + periodInt >= 24) {
            this.endHour = periodInt + this.startHour - 24;
          } else {
            this.endHour = periodInt + this.startHour;
          }
      } catch (NumberFormatException e) {
        e.printStackTrace();
      }
    }

    /**
     * 判断是否为全天
     */
    private boolean isAllDay() {
      return startHour == 0 && endHour == 0;
    }

    private int getStartHour() {
      return startHour;
    }

    private int getEndHour() {
      return endHour;
    }
  }
}
