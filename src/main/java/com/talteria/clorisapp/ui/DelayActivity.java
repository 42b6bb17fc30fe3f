/*
 * Lets the user pick a delay in minutes and seconds and hands it to the scene editor. Both pickers
 * share a list of "00" to "59", so a picker's selected index equals its number. When editing, the
 * starting selection comes from the existing scene point's value in seconds. Each selection change
 * refreshes the label. Confirm builds an Action from the pickers' current values, posts it on
 * EventBus and then opens SceneEditActivity.
 */
package com.talteria.clorisapp.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talteria.clorisapp.base.BaseActivity;
import com.talteria.clorisapp.data.bean.response.Action;
import com.talteria.clorisapp.data.bean.response.ScenePoint;
import com.talteria.clorisapp.mvp.sceneedit.SceneEditActivity;
import com.talteria.clorisapp.util.TitleBarBinder;
import com.talteria.clorisapp.widget.CustomAppBarLayout;
import com.talteria.clorisapp.widget.timerpicker.PickerView;
import com.zhhjia.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * 延时动作：选分、秒，得到动作 "delay/time:<秒数>"（值为总秒数），经 EventBus 交给情景编辑页。
 * 编辑已有的延时点时从 "scene_point" 的值恢复选择。
 */
public class DelayActivity extends BaseActivity {

    private PickerView minutePicker, secondPicker;

    private TextView detailText;

    private Button confirmButton;

    /**
     * Shared by both pickers. Index i holds i as two digits, so selecting by index and parsing
     * getCurrentData both work in plain numbers.
     */
    private List<String> items;

    /**
     * Null when adding a new delay. When editing, its value sets the pickers and its marker id is
     * copied into the Action.
     */
    private ScenePoint scenePoint;

    @Override
    protected int provideContentView() {
        // 与定时页同一布局，不用其中的星期列表
        return R.layout.activity_period;
    }

    @Override
    protected void initData() {
        scenePoint = (ScenePoint) getBundleData().getSerializable("scene_point");
        items = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            items.add(String.format(Locale.getDefault(), "%02d", i));
        }
    }

    @Override
    protected void initView() {
        CustomAppBarLayout titleBar = (CustomAppBarLayout) findViewById(R.id.custom_appbar);
        TitleBarBinder.setupTitleBar(titleBar, "延时", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        minutePicker = (PickerView) findViewById(R.id.pickerview_timer_front);
        secondPicker = (PickerView) findViewById(R.id.pickerview_timer_back);
        detailText = (TextView) findViewById(R.id.tv_timer_detailed);
        confirmButton = (Button) findViewById(R.id.btn_period_confirm);
        findViewById(R.id.rv_period).setVisibility(View.GONE);

        // Starts at 00:00 for a new delay or for a value that is not an integer.
        int seconds = 0;
        if (scenePoint != null) {
            try {
                seconds = Integer.parseInt(scenePoint.getValue());
            } catch (NumberFormatException e) {
                seconds = 0;
            }
        }
        minutePicker.setData(items);
        // Minutes are capped at 59 to stay inside the list: 3661 seconds gives minute 59 and
        // second 1, which is 59:01.
        minutePicker.setSelected(Math.min(seconds / 60, 59));
        minutePicker.setLabel("分");
        secondPicker.setData(items);
        // Example: 125 seconds selects minute 2 and second 5.
        secondPicker.setSelected(seconds % 60);
        secondPicker.setLabel("秒");
        // Set after both selections so the label shows the restored values.
        detailText.setText(formatDisplay());
    }

    @Override
    protected void initListener() {
        confirmButton.setOnClickListener(this);
        // One listener serves both pickers, because the label always reads both current values.
        PickerView.OnSelectListener listener = new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                detailText.setText(formatDisplay());
            }
        };
        minutePicker.setOnSelectListener(listener);
        secondPicker.setOnSelectListener(listener);
    }

    private int getSeconds() {
        // Total seconds: "02" and "05" give 125, and the largest value is 59*60+59 = 3599.
        return Integer.parseInt(minutePicker.getCurrentData()) * 60 + Integer.parseInt(secondPicker.getCurrentData());
    }

    private String formatDisplay() {
        // Uses the zero-padded picker text, for example "02分05秒".
        return String.format("%s分%s秒", minutePicker.getCurrentData(), secondPicker.getCurrentData());
    }

    @Override
    protected void onWidgetClick(View view) {
        // Only the confirm button is handled; other ids are ignored.
        if (view.getId() == R.id.btn_period_confirm) {
            Action action = new Action();
            if (scenePoint != null) {
                // Copies the existing point's marker id; a new delay leaves it unset.
                action.setMarkerId(scenePoint.getMarkerId());
            }
            action.setDevice("delay");
            action.setDeviceName("延时");
            action.setAction("time");
            action.setActionName("延时");
            action.setType("delay");
            action.setItemType(5);
            // The value and the point both hold total seconds, so 125 gives value "125" and point
            // "delay/time:125".
            action.setValue(String.valueOf(getSeconds()));
            action.setValueName(formatDisplay());
            action.setPoint(String.format("delay/time:%s", getSeconds()));
            // The Action goes through EventBus, not the launch intent, and is posted before
            // SceneEditActivity is opened.
            EventBus.getDefault().post(action);
            openActivity(SceneEditActivity.class);
        }
    }

    @Override
    protected int getStatusColor() {
        return R.color.white;
    }
}
