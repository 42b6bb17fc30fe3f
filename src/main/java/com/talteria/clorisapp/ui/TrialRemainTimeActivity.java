/*
 * Shows the remaining trial time as hours and minutes. The value comes from PollingAuthService,
 * first from its static remainTime and then through a listener. Each server value resets a local
 * Countdown through updateRemain, and between server values onTick redraws the display. tickCount
 * and refreshInterval set when the display is redrawn: the first redraw comes after the leftover
 * seconds, and later ones at a fixed tick spacing.
 */
package com.talteria.clorisapp.ui;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.talteria.clorisapp.base.BaseActivity;
import com.talteria.clorisapp.service.PollingAuthService;
import com.talteria.clorisapp.util.Countdown;
import com.talteria.clorisapp.util.TitleBarBinder;
import com.talteria.clorisapp.widget.CustomAppBarLayout;
import com.zhhjia.android.R;

import java.util.Locale;

public class TrialRemainTimeActivity extends BaseActivity implements Countdown.CountdownListener {

    private CustomAppBarLayout titleBar;

    private TextView hourText, minuteText;

    private Countdown trialTimer;

    private int tickCount;

    private int refreshInterval;

    @Override
    protected void initData() {
        trialTimer = new Countdown();
        trialTimer.setListener(this);
    }

    @Override
    protected void initView() {
        titleBar = (CustomAppBarLayout) findViewById(R.id.custom_appbar);
        hourText = (TextView) findViewById(R.id.tv_trial_remain_hour);
        minuteText = (TextView) findViewById(R.id.tv_trial_remain_minute);

        hourText.invalidate();
        TitleBarBinder.setupTitleBar(titleBar, "限时体验", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Shows the service's last known value immediately, before the service is started or
        // reports anything new.
        updateRemain(PollingAuthService.remainTime);

        startPollingService();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        tickCount++;
        // Redraws once tickCount reaches refreshInterval + 1, then sets the interval to 60. After
        // that first redraw, a redraw happens every 61 ticks.
        if (tickCount == refreshInterval + 1) {
            int[] time = splitToHoursMinutes(millisUntilFinished);
            showHoursMinutes(time[0], time[1]);
            refreshInterval = 60;
            tickCount = 0;
        }
    }

    @Override
    public void onFinish() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the local countdown so that it stops calling onTick on this destroyed activity.
        trialTimer.cancel();
    }

    private void startPollingService() {
        Intent intent = new Intent(this, PollingAuthService.class);
        startService(intent);

        // Every value the service reports replaces the display and restarts the local countdown
        // from that value.
        PollingAuthService.setRemainTimeListener(new PollingAuthService.TrialRemainListener() {
            @Override
            public void onRemainTimeChanged(long second) {
                updateRemain(second);
            }
        });
    }

    /**
     * Treats the input as seconds and drops the leftover seconds, so 7325 gives 2 hours and 2
     * minutes.
     */
    private int[] splitToHoursMinutes(long second) {
        int[] result = new int[2];
        result[0] = (int) (second / (60 * 60));
        result[1] = (int) ((second - result[0] * 3600) / 60);
        return result;
    }

    private void showHoursMinutes(long hour, long minute) {
        hourText.setText(String.format(Locale.getDefault(), "%02d", hour));
        minuteText.setText(String.format(Locale.getDefault(), "%02d", minute));
    }

    private void updateRemain(long second) {
        int[] time = splitToHoursMinutes(second);

        // Leftover seconds plus one, so 7325 gives 125 % 60 + 1 = 6, and the first redraw then
        // waits for tick 7.
        refreshInterval = (int) ((second - time[0] * 3600) % 60) + 1;
        Log.d("BaseActivity", "mInvalidateInterval:" + refreshInterval);
        showHoursMinutes(time[0], time[1]);

        //start local countdown
        trialTimer.restartCountdown(second);
    }

    @Override
    protected int provideContentView() {
        return R.layout.activity_trial_remain_time;
    }

    @Override
    protected int getStatusColor() {
        return R.color.white;
    }
}
