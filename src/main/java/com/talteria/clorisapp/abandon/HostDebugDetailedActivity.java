/*
 * Displays one debug message in full: initData reads the string stored under "data" in the bundle,
 * and initView shows it under an app bar whose back icon finishes the screen.
 */
package com.talteria.clorisapp.abandon;

import android.view.View;
import android.widget.TextView;

import com.talteria.clorisapp.base.BaseActivity;
import com.talteria.clorisapp.widget.CustomAppBarLayout;
import com.zhhjia.android.R;

public class HostDebugDetailedActivity extends BaseActivity {

    private String message;

    @Override
    protected int provideContentView() {
        return R.layout.activity_host_debug_detailed;
    }

    @Override
    protected void initData() {
        // A missing key leaves message null, and the text view then shows nothing.
        message = getBundleData().getString("data");
    }

    @Override
    protected void initView() {
        final TextView messageView = (TextView) findViewById(R.id.tv_message);
        CustomAppBarLayout appBar = (CustomAppBarLayout) findViewById(R.id.custom_appbar);
        appBar.setTitle("信息详情");
        appBar.setNavIcon(R.mipmap.ic_back);
        appBar.setNavClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        messageView.setText(message);
    }
}
