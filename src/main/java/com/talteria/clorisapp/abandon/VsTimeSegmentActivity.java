/*
 * Lets the user pick a start and an end time on hour and minute wheels and toggle cells in a
 * four-column grid. initData creates the presenter and the selection list, and initAdapter builds
 * the grid and wheel adapters from that list. initView then binds those adapters to the views, so
 * the three steps must run in that order. Tapping a grid cell flips its stored boolean through the
 * adapter.
 */
package com.talteria.clorisapp.abandon;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.talteria.clorisapp.adapter.VsTimeSegmentAdapter;
import com.talteria.clorisapp.base.BaseActivity;
import com.talteria.clorisapp.widget.CustomAppBarLayout;
import com.talteria.clorisapp.widget.wheel.NumericWheelAdapter;
import com.talteria.clorisapp.widget.wheel.OnWheelItemSelectedListener;
import com.talteria.clorisapp.widget.wheel.WheelAdapter;
import com.talteria.clorisapp.widget.wheel.WheelView;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.zhhjia.android.R;

import java.util.ArrayList;
import java.util.List;

public class VsTimeSegmentActivity extends BaseActivity implements TimeSegmentContract.TimeSegmentView {

    private CustomAppBarLayout appBar;

    private WheelView endHourWheel;

    private WheelView endMinuteWheel;

    private WheelView startHourWheel;

    private WheelView startMinuteWheel;

    private TextView startTimeView;

    private TextView endTimeView;

    private RecyclerView recyclerView;

    private WheelAdapter hourAdapter;

    private WheelAdapter minuteAdapter;

    private VsTimeSegmentAdapter segmentAdapter;

    TimeSegmentContract.TimeSegmentPresenter presenter;

    /**
     * Seven booleans, one per grid cell, all false at the start; the grid adapter is built from
     * this same list.
     */
    private List<Boolean> selectedStates;

    /**
     * minHour is also the lower bound of the minute wheel, so both wheels start at 0.
     */
    private final int minHour = 0;

    private final int maxHour = 23;

    private final int maxMinute = 59;

    @Override
    protected int provideContentView() {
        return R.layout.activity_time_segment;
    }

    @Override
    protected void initData() {
        presenter = new TimeSegmentPresenterImpl(this);
        selectedStates = new ArrayList<>();
        selectedStates.add(false);
        selectedStates.add(false);
        selectedStates.add(false);
        selectedStates.add(false);
        selectedStates.add(false);
        selectedStates.add(false);
        selectedStates.add(false);
    }

    @Override
    protected void initView() {
        appBar = (CustomAppBarLayout) findViewById(R.id.custom_appbar);
        endHourWheel = (WheelView) findViewById(R.id.wheelview_end_hour);
        endMinuteWheel = (WheelView) findViewById(R.id.wheelview_end_minute);
        startHourWheel = (WheelView) findViewById(R.id.wheelview_start_hour);
        startMinuteWheel = (WheelView) findViewById(R.id.wheelview_start_minute);
        startTimeView = (TextView) findViewById(R.id.tv_start_time);
        endTimeView = (TextView) findViewById(R.id.tv_end_time);
        recyclerView = (RecyclerView) findViewById(R.id.rv_time_segment);

        appBar.setTitle("添加时段");
        appBar.setNavIcon(R.mipmap.ic_back);
        appBar.setNavClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        appBar.setOverText("保存");
        appBar.setOverClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Start and end wheels share one adapter per unit, which works because both list the same
        // values.
        startHourWheel.setAdapter(hourAdapter);
        startMinuteWheel.setAdapter(minuteAdapter);

        endHourWheel.setAdapter(hourAdapter);
        endMinuteWheel.setAdapter(minuteAdapter);

        // Index 0 holds the value 0, so both times start at 00:00.
        startMinuteWheel.setCurrentItem(0);
        startHourWheel.setCurrentItem(0);
        endMinuteWheel.setCurrentItem(0);
        endHourWheel.setCurrentItem(0);

        recyclerView.setHasFixedSize(true);
        // With four columns, the seven cells lay out as a row of four and a row of three.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.setAdapter(segmentAdapter);
    }

    @Override
    protected void initAdapter() {
        segmentAdapter = new VsTimeSegmentAdapter(R.layout.recycler_time_segment_item, selectedStates);
        // The hour wheel covers 0 to 23 (24 values) and the minute wheel 0 to 59 (60 values).
        hourAdapter = new NumericWheelAdapter(minHour, maxHour);
        minuteAdapter = new NumericWheelAdapter(minHour, maxMinute);
    }

    @Override
    protected void initListener() {
        recyclerView.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override
            public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Reads the current value from selectedStates and writes its negation back through
                // setData, so position 2 goes from false to true.
                segmentAdapter.setData(position, !selectedStates.get(position));
            }
        });

        startMinuteWheel.setOnItemSelectedListener(new OnWheelItemSelectedListener() {});
        startHourWheel.setOnItemSelectedListener(new OnWheelItemSelectedListener() {});

        endMinuteWheel.setOnItemSelectedListener(new OnWheelItemSelectedListener() {});
        endHourWheel.setOnItemSelectedListener(new OnWheelItemSelectedListener() {});
    }

    @Override
    protected void onWidgetClick(View view) {
        view.getId();
    }

    @Override
    public <T> LifecycleTransformer<T> bindToLife() {
        // Meets the MvpView contract by returning this activity's lifecycle transformer, so
        // streams bound through the view follow the screen's lifecycle.
        return bindToLifecycle();
    }
}
