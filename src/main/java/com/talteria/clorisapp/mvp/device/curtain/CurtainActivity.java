/*
 * Curtain screen that shows and sets the curtain position through CurtainView, lets the user pick
 * motor direction in a dialog, and offers open, pause, close and refresh buttons. The view's
 * progress and the device's level run in opposite directions, so every crossing between them goes
 * through invertProgress. For example, a device level of 70 is drawn as view progress 0.3, and
 * dragging to 0.3 sends level 70. Drags and the pause button send levels via CurtainPresenter, and
 * device reports return through setPosition and setDirection. The refreshLevel call in onCreate
 * shows the cached level and then asks the device for its current one.
 */
package com.talteria.clorisapp.mvp.device.curtain;

import android.animation.ObjectAnimator;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talteria.clorisapp.mvp.device.BaseDeviceActivity;
import com.talteria.clorisapp.mvp.device.BaseDevicePresenter;
import com.talteria.clorisapp.util.common.AppContext;
import com.talteria.clorisapp.util.common.SpannableStringUtils;
import com.talteria.clorisapp.widget.CurtainView;
import com.talteria.clorisapp.widget.dialog.fragment.ChooseConditionFragment;
import com.zhhjia.android.R;

/**
 * 窗帘详情界面
 */
public class CurtainActivity extends BaseDeviceActivity implements CurtainContract.CurtainViewContract {

    private TextView progressText;
    private TextView directionText;
    private ImageView openButton;
    private ImageView pauseButton;
    private ImageView closeButton;
    private ImageView refreshButton;
    private LinearLayout refreshGroup;
    private ObjectAnimator rotateAnimator;
    private CurtainView curtainView;
    private ChooseConditionFragment directionDialog;
    /**
     * True until the first setPosition call, which places the curtain without animation; every
     * later report animates.
     */
    private boolean firstUpdate = true;
    private boolean directionFlag = true;

    @Override
    protected BaseDevicePresenter initPresenter() {
        return createPresenter();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((CurtainPresenter) mPresenter).refreshLevel();
    }

    @Override
    protected void initView() {
        super.initView();

        // The DIN typeface is loaded from assets and applied to both the percentage number and its
        // sign text.
        Typeface din = Typeface.createFromAsset(AppContext.getContext().getAssets(), "fonts/din_code.otf");
        progressText = findViewById(R.id.tv_curtain_progress);
        TextView signText = findViewById(R.id.tv_curtain_porgress_sign);
        directionText = findViewById(R.id.tv_curtain_direction);
        openButton = findViewById(R.id.iv_curtain_open);
        pauseButton = findViewById(R.id.iv_curtain_pause);
        closeButton = findViewById(R.id.iv_curtain_close);
        refreshButton = findViewById(R.id.iv_curtain_refresh);
        refreshGroup = findViewById(R.id.group_curtain_refresh);
        curtainView = findViewById(R.id.curtainview);

        // Without LinkMovementMethod, the ClickableSpan built in buildDirectionText would not
        // receive taps.
        directionText.setMovementMethod(LinkMovementMethod.getInstance());
        progressText.setTypeface(din);
        signText.setTypeface(din);

        // A one-second full turn of the refresh icon. onWidgetClick checks isRunning on it to
        // ignore repeat taps during the turn.
        rotateAnimator = ObjectAnimator.ofFloat(refreshButton, "rotation", 0f, 360f);
        rotateAnimator.setDuration(1000);

        // Created here so that initListener can attach its selection listener and the direction
        // span can show the dialog.
        directionDialog = ChooseConditionFragment.newInstance("正向", "反向");
    }

    /**
     * 构建方向显示文字
     */
    private CharSequence buildDirectionText(boolean isForward) {
        SpannableStringUtils.Builder builder = new SpannableStringUtils.Builder();

        return builder.append("方向：")
                .append(isForward ? "正向" : "反向")
                .setClickSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // Opens the picker; the chosen option reaches the device through the
                        // listener set in initListener.
                        directionDialog.show(getSupportFragmentManager(), "direction");
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Styles the span like a link, coloured colorPrimaryDark and underlined.
                        ds.setColor(ContextCompat.getColor(CurtainActivity.this, R.color.colorPrimaryDark));
                        ds.setUnderlineText(true);
                    }
                })
                .create();
    }

    @Override
    protected void initListener() {
        super.initListener();

        // These four taps are dispatched by view id in onWidgetClick.
        openButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        refreshGroup.setOnClickListener(this);

        // The text shows the inverted, rounded value, which is the device level. Only user drags
        // send a level, and the send truncates while the text rounds: progress 0.125 displays 88
        // but sends 87.
        curtainView.setProgressListener(new CurtainView.CurtainProgressListener() {
            @Override
            public void onProgressChanged(float progress, boolean fromUser) {
                // 显示百分比
                progressText.setText(String.valueOf(Math.round(100.0F - progress * 100.0F)));

                // 取反：100 - position
                if (fromUser) {
                    ((CurtainPresenter) mPresenter).setLevel((int) invertProgress(progress * 100));
                }
            }
        });

        // Index 0 is the first option, forward, and maps to "1", which the presenter also reads as
        // forward. The label changes only when the device reports its direction back.
        directionDialog.setListener(new ChooseConditionFragment.OnConditionSelectedListener() {
            @Override
            public void onConditionSelected(int index, String entity) {
                ((CurtainPresenter) mPresenter).sendDirection(index == 0 ? "1" : "0");
                directionDialog.dismiss();
            }
        });
    }

    @Override
    protected void onWidgetClick(View view) {
        switch (view.getId()) {
            case R.id.group_curtain_refresh:
                // The guard drops taps while the one-second spin is still running, which limits
                // how often refresh requests go out.
                if (rotateAnimator == null || rotateAnimator.isRunning()) {
                    break;
                }
                rotateAnimator.start();
                // 请求设备当前位置
                ((CurtainPresenter) mPresenter).refreshLevel();


                break;

            // Open and close act only on curtainView in this method; no level is sent from here.
            case R.id.iv_curtain_close:
                curtainView.close();
                break;

            case R.id.iv_curtain_pause:
                // 255 is the pause level. CurtainPresenter.applyLevel ignores any reported 255, so
                // the pause echo never moves the view.
                curtainView.pause();
                // 暂停：255
                ((CurtainPresenter) mPresenter).setLevel(255);
                break;

            case R.id.iv_curtain_open:
                curtainView.open();
                break;
        }
    }

    protected CurtainPresenter createPresenter() {
        return new CurtainPresenter(this, mItem);
    }

    @Override
    protected int provideContainerView() {
        return R.layout.activity_curtain;
    }

    @Override
    protected boolean isTitleWhite() {
        return false;
    }

    @Override
    protected boolean isBackIconWhite() {
        return false;
    }

    @Override
    protected int getBgResource() {
        return R.color.bg_motor_device;
    }

    @Override
    public void setPosition(float progress) {
        // 取反：100 - position
        if (firstUpdate) {
            // Example: progress 0.7 (level 70) becomes invertProgress(70) / 100 = 0.3. The first
            // report snaps into place instead of animating.
            curtainView.setProgressImmediately(invertProgress(progress * 100) / 100);
            firstUpdate = false;
        } else {
            curtainView.animateProgressTo(invertProgress(progress * 100) / 100);
        }
    }

    @Override
    public void setDirection(boolean isForward) {
        directionFlag = isForward;
        // Rebuilds the whole spannable, so both the label and its clickable span match the
        // reported direction.
        directionText.setText(buildDirectionText(isForward));
    }

    @Override
    public <T> com.trello.rxlifecycle.LifecycleTransformer<T> bindToLife() {
        return bindToLifecycle();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (rotateAnimator != null) {
            // Stops a spin that may still be running, so it does not outlive the activity.
            rotateAnimator.cancel();
        }
    }

    /**
     * 翻转进度
     */
    private float invertProgress(float srcPercent) {
        // Works on percentages, not fractions: 30 becomes 70. Callers multiply by 100 before the
        // call and divide by 100 after it.
        return 100 - srcPercent;
    }
}
