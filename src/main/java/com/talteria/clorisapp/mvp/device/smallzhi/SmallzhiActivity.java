/*
 * Screen for teaching the Smallzhi voice assistant this account's devices and scenes. The study
 * button hands off to SmallzhiPresenter.startUpload, and the presenter reports back through
 * showProcess, setStudyEnabled and showToast. The guide text is a fixed set of sample voice
 * commands, set once in initView.
 */
package com.talteria.clorisapp.mvp.device.smallzhi;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.talteria.clorisapp.mvp.device.BaseDeviceActivity;
import com.talteria.clorisapp.mvp.device.BaseDevicePresenter;
import com.zhhjia.android.R;

public class SmallzhiActivity extends BaseDeviceActivity implements SmallzhiContract.SmallzhiView{

    private TextView guideText;
    private TextView studyProcessText;
    private TextView studyButton;

    @Override
    protected BaseDevicePresenter initPresenter() {
        return createPresenter();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected SmallzhiPresenter createPresenter() {
        // Uses mItem, whose host id the presenter reads each time an upload starts.
        return new SmallzhiPresenter(this, mItem);
    }

    @Override
    protected void initListener() {
        // studyButton is assigned in initView, so initView must have run first or this call fails
        // on null.
        studyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SmallzhiPresenter) mPresenter).startUpload();
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        guideText = findViewById(R.id.tv_smallzhi_guide);
        studyProcessText = findViewById(R.id.tv_smallzhi_study_process);
        studyButton = findViewById(R.id.tv_smallzhi_study);

        guideText.setText("控制指令提示：\n“你好小智，打开电灯”\n“你好小智，播放刘德华的《冰雨》”\n您也可以对小智说“你好小智，更新设备”来更新小智");
    }

    @Override
    protected boolean isDarkenStatus() {
        return false;
    }

    @Override
    protected int getBgResource() {
        return R.drawable.bg_future;
    }

    @Override
    protected int provideContainerView() {
        return R.layout.activity_smallzhi;
    }

    @Override
    public <T> com.trello.rxlifecycle.LifecycleTransformer<T> bindToLife() {
        return bindToLifecycle();
    }

    @Override
    public void showProcess(String process) {
        // An empty string clears the progress line once the upload finishes.
        studyProcessText.setText(process);
    }

    @Override
    public void setStudyEnabled(boolean enabled) {
        // Disabled while an upload runs so it cannot be restarted mid-sequence; the alpha makes
        // that visible, 0.3 when disabled and full when enabled.
        studyButton.setEnabled(enabled);
        if(enabled){
            studyButton.setAlpha(1.0f);
        } else {
            studyButton.setAlpha(.3f);
        }
    }

    @Override
    public void showToast(String message) {
        showShortToast(message);
    }
}
