/*
 * Shows the about screen. initView binds the title bar with a back action that finishes the
 * activity, fills the version label and the rights notice from format strings, and keeps the
 * feedback and update labels in fields. initListener registers the activity itself as their click
 * listener, so taps reach onWidgetClick, which opens FeedbackActivity for feedback or hands the
 * update check to Beta.
 */
package com.talteria.clorisapp.ui;

import android.view.View;
import android.widget.TextView;

import com.talteria.clorisapp.base.BaseActivity;
import com.talteria.clorisapp.mvp.feedback.FeedbackActivity;
import com.talteria.clorisapp.util.TitleBarBinder;
import com.talteria.clorisapp.widget.CustomAppBarLayout;
import com.tencent.bugly.beta.Beta;
import com.zhhjia.android.R;

public class AboutUsActivity extends BaseActivity {
    private TextView feedbackView;
    private TextView checkUpdateView;

    @Override
    protected int provideContentView() {
        return R.layout.activity_about_us;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        TitleBarBinder.setupTitleBar((CustomAppBarLayout) findViewById(R.id.custom_appbar),
                getString(R.string.label_about), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
        TextView appVersion = (TextView) findViewById(R.id.tv_app_version);
        // The version text comes from a fixed literal passed to the format string, not from the
        // package info.
        appVersion.setText(String.format("当前版本 %s", "3.7.7"));
        feedbackView = (TextView) findViewById(R.id.tv_feedback);
        checkUpdateView = (TextView) findViewById(R.id.tv_check_update);
        TextView appRightsReserved = (TextView) findViewById(R.id.tv_app_affirms);
        // The rights-reserved resource is a format string, and the fixed name fills its
        // placeholder.
        appRightsReserved.setText(String.format(
                getResources().getString(R.string.label_about_rights_reserved), "EXAMPLECO"));
    }

    @Override
    protected void initListener() {
        // Both fields are assigned in initView, so this has to run after it.
        checkUpdateView.setOnClickListener(this);
        feedbackView.setOnClickListener(this);
    }

    @Override
    protected void onWidgetClick(View view) {
        switch (view.getId()) {
            case R.id.tv_feedback:
                openActivity(FeedbackActivity.class);
                break;
            case R.id.tv_check_update:
                // Hands the check to Beta.checkUpgrade; this screen shows no result of its own.
                Beta.checkUpgrade();
                break;
            default:
                break;
        }
    }

    @Override
    protected int getStatusColor() {
        return R.color.white;
    }
}
