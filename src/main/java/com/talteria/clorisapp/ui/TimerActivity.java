/*
 * Lets the user pick a time of day on hour and minute wheels, plus a set of days in a grid, then
 * posts a timer Condition over EventBus and opens the scene editor. TimeSelection holds the picked
 * hour and minute and converts between picker strings, the "HH:mm" label and the stored value.
 * When dateHelper.getCurrentValue() is 0, the stored value is a single yyyyMMddHHmm timestamp of
 * the next occurrence. Otherwise it is "<period value>,HHmm". applyScenePoint parses these same
 * two forms back to restore an existing condition. It runs after super.onCreate, so the pickers,
 * adapter and helpers must already exist by then.
 */
package com.talteria.clorisapp.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talteria.clorisapp.adapter.PeriodDayAdapter;
import com.talteria.clorisapp.base.BaseActivity;
import com.talteria.clorisapp.data.bean.response.Condition;
import com.talteria.clorisapp.data.bean.response.ScenePoint;
import com.talteria.clorisapp.data.model.DateCalculationHelper;
import com.talteria.clorisapp.mvp.sceneedit.SceneEditActivity;
import com.talteria.clorisapp.util.TitleBarBinder;
import com.talteria.clorisapp.util.common.TimeUtil;
import com.talteria.clorisapp.widget.CustomAppBarLayout;
import com.talteria.clorisapp.widget.timerpicker.PickerView;
import com.zhhjia.android.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class TimerActivity extends BaseActivity {

    private CustomAppBarLayout titleBar;

    private PickerView hourPicker, minutePicker;

    private TextView detailText;

    private RecyclerView periodRecycler;

    private PeriodDayAdapter periodAdapter;

    private Button confirmButton;

    private List<String> hourItems, minuteItems;

    private ScenePoint scenePoint;

    private TimeSelection timeSelection;

    private DateCalculationHelper dateHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate because it reads timeSelection, dateHelper, the pickers and
        // the adapter, all of which must be built before this point.
        applyScenePoint();
    }

    private void applyScenePoint() {
        // A new timer has no scene point and keeps the current-time defaults from setupPickers.
        if (scenePoint == null)
            return;
        // Two comma-separated parts mean a repeating timer, for example "v,0830" restores 08:30
        // and passes "v" to reverseDate. One part is a one-shot yyyyMMddHHmm timestamp.
        String[] timeValue = scenePoint.getValue().split(",");
        if (timeValue.length == 0)
            return;

        if (timeValue.length > 1) { //指定日期
            timeSelection.loadValue(timeValue[1], false);
            dateHelper.reverseDate(timeValue[0]);
        } else {    //日期为今天或明天
            timeSelection.loadValue(timeValue[0], true);
        }
        // setSelected takes an index, and the item lists hold 00..23 and 00..59 in order, so the
        // hour and minute values double as their indexes.
        hourPicker.setData(hourItems);
        minutePicker.setData(minuteItems);
        hourPicker.setSelected(timeSelection.getHour());
        minutePicker.setSelected(timeSelection.getMinute());
        refreshTime(hourPicker.getCurrentData(), minutePicker.getCurrentData());

        // Redraws the day grid so that it reflects what reverseDate restored in the helper.
        periodAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initData() {
        // A null scene point means a fresh condition, so the posted Condition then gets no marker
        // id.
        scenePoint = (ScenePoint) getBundleData().getSerializable("scene_point");

        timeSelection = new TimeSelection();

        dateHelper = new DateCalculationHelper();

        hourItems = new ArrayList<>();
        minuteItems = new ArrayList<>();

        // Zero-padded labels keep every item two characters wide, and each item's index equals its
        // numeric value.
        for (int i = 0; i < 24; i++) {
            hourItems.add(i < 10 ? "0" + i : i + "");
        }

        for (int i = 0; i < 60; i++) {
            minuteItems.add(i < 10 ? "0" + i : i + "");
        }
    }

    @Override
    protected void initAdapter() {
        periodAdapter = new PeriodDayAdapter(dateHelper.getDateList());
    }

    @Override
    protected void initView() {
        titleBar = (CustomAppBarLayout) findViewById(R.id.custom_appbar);

        hourPicker = (PickerView) findViewById(R.id.pickerview_timer_front);
        minutePicker = (PickerView) findViewById(R.id.pickerview_timer_back);
        detailText = (TextView) findViewById(R.id.tv_timer_detailed);

        periodRecycler = (RecyclerView) findViewById(R.id.rv_period);

        confirmButton = (Button) findViewById(R.id.btn_period_confirm);

        // Placeholder only, because refreshTime below overwrites it with the pickers' current
        // values.
        detailText.setText("00:00");
        setupRecycler();
        setupPickers();

        refreshTime(hourPicker.getCurrentData(), minutePicker.getCurrentData());

        setupAppBar();
    }

    private void setupPickers() {
        // Defaults both wheels to the current hour and minute.
        Calendar calendar = Calendar.getInstance();
        hourPicker.setData(hourItems);
        hourPicker.setSelected(calendar.get(Calendar.HOUR_OF_DAY));

        hourPicker.setLabel("时");
        minutePicker.setData(minuteItems);
        minutePicker.setSelected(calendar.get(Calendar.MINUTE));
        minutePicker.setLabel("分");
    }

    private void setupRecycler() {
        periodRecycler.setHasFixedSize(true);
        //Grid
        periodRecycler.setLayoutManager(new GridLayoutManager(this, 5));
        periodRecycler.setAdapter(periodAdapter);
    }

    @Override
    protected void initListener() {
        confirmButton.setOnClickListener(this);
        periodAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Toggles one day on each tap, so any number of days can be selected at once.
                periodAdapter.getItem(position).setSelected(!periodAdapter.getItem(position).isSelected());
                periodAdapter.notifyItemChanged(position);
            }
        });

        hourPicker.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                // Both wheel listeners re-read both wheels, so the label always shows the current
                // pair no matter which wheel moved.
                refreshTime(hourPicker.getCurrentData(), minutePicker.getCurrentData());
            }
        });

        minutePicker.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                refreshTime(hourPicker.getCurrentData(), minutePicker.getCurrentData());
            }
        });
    }

    private void refreshTime(String hour, String minute) {
        timeSelection.setHourMinute(hour, minute);
        detailText.setText(timeSelection.formatDisplay());
    }

    @Override
    protected void onWidgetClick(View view) {
        switch (view.getId()) {
            case R.id.btn_period_confirm:
                Condition condition = new Condition();
                if (scenePoint != null)
                    condition.setMarkerId(scenePoint.getMarkerId());
                condition.setDevice("timer");
                condition.setDeviceName("定时器");
                condition.setType("timer");
                condition.setItemType(2);

                // A current value of 0 takes the one-shot path with a full timestamp. Any other
                // value prefixes the period value, for example value v at 08:05 gives point
                // "timer/time=v,0805" and value "v,0805".
                if (dateHelper.getCurrentValue() == 0) {
                    condition.setPoint(String.format("timer/time=%s", timeSelection.toValue(true)));
                    condition.setValue(timeSelection.toValue(true));
                } else {
                    condition.setPoint(String.format("timer/time=%s,%s", dateHelper.getCurrentValue(), timeSelection.toValue(false)));
                    condition.setValue(String.format("%s,%s", dateHelper.getCurrentValue(), timeSelection.toValue(false)));
                }

                //重复:周几 时间 (周期定时)
                //时间 (单次定时)
                condition.setConditionName(dateHelper.getCurrentValue() != 0 ? String.format("重复:%s 时间", dateHelper.getTimerPeriod()) : "时间");
                // The value name always uses the "HH:mm" label, for both one-shot and repeating
                // timers.
                condition.setValueName(timeSelection.formatDisplay());
                // The condition is posted before the scene editor opens, so a subscriber there has
                // to pick it up from the event.
                EventBus.getDefault().post(condition);
                openActivity(SceneEditActivity.class);
                break;
        }
    }

    @Override
    protected int provideContentView() {
        return R.layout.activity_period;
    }

    @Override
    protected int getStatusColor() {
        return R.color.white;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void setupAppBar() {
        TitleBarBinder.setupTitleBar(titleBar, "定时", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private class TimeSelection {
        private int hour, minute;

        /**
         * If a picker string is not numeric, both fields fall back to 0, which displays as 00:00.
         */
        public void setHourMinute(String hour, String minute) {
            try {
                this.hour = Integer.parseInt(hour);
                this.minute = Integer.parseInt(minute);
            } catch (NumberFormatException e) {
                this.hour = 0;
                this.minute = 0;
            }
        }

        public int getHour() {
            return hour;
        }

        public int getMinute() {
            return minute;
        }

        /**
         * Pads both fields, so hour 7 and minute 5 display as "07:05".
         */
        private String formatDisplay() {
            return String.format(Locale.getDefault(), "%02d", hour) +
                    ":" +
                    String.format(Locale.getDefault(), "%02d", minute);
        }

        /**
         * Without a day, this returns HHmm, for example 8:30 gives "0830". With a day, it sets
         * today's hour and minute, and a result earlier than now moves forward 24 hours: picking
         * 08:30 at 21:00 yields tomorrow's 08:30 as yyyyMMddHHmm. Locale.ROOT keeps the stored
         * digits fixed regardless of the device locale.
         */
        private String toValue(boolean needDay) {
            if (needDay) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                long time = calendar.getTimeInMillis();
                if (time < TimeUtil.now())
                    time += 24 * 60 * 60 * 1000;    //已过今天的时间则改为明天
                return new SimpleDateFormat("yyyyMMddHHmm", Locale.ROOT).format(new Date(time));
            } else {
                return String.format(Locale.ROOT, "%02d%02d", hour, minute);
            }
        }

        /**
         * Reverses toValue. A timestamp keeps only its hour and minute and drops the date. The
         * short form reads the first two characters as the hour and the next two as the minute, so
         * the source must hold at least four characters.
         */
        private void loadValue(String source, boolean needDay) {
            if (needDay) {
                Date date = TimeUtil.stringToDate(source, "yyyyMMddHHmm");
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                hour = calendar.get(Calendar.HOUR_OF_DAY);
                minute = calendar.get(Calendar.MINUTE);
            } else {
                hour = Integer.parseInt(source.substring(0, 2));
                minute = Integer.parseInt(source.substring(2, 4));
            }
            Log.d("BaseActivity", "hour:" + hour);
            Log.d("BaseActivity", "minute:" + minute);
        }
    }
}
