/*
 * Sets up the device toolbar of the firmware-update screen with the dark primary colour, a title
 * and a back icon that closes the activity.
 */
package com.talteria.clorisapp.abandon;

import android.support.v4.content.ContextCompat;
import android.view.View;

import com.talteria.clorisapp.base.BaseActivity;
import com.talteria.clorisapp.widget.CustomDeviceToolbarLayout;
import com.zhhjia.android.R;

/**
 * 固件升级
 */
public class VstarcamUpdateActivity extends BaseActivity {

    private CustomDeviceToolbarLayout toolbar;

    @Override
    protected int provideContentView() {
        return R.layout.activity_vstarcam_update;
    }

    @Override
    protected void initData() {}

    @Override
    protected void initView() {
        toolbar = (CustomDeviceToolbarLayout) findViewById(R.id.custom_device_toolbar);

        // ContextCompat.getColor turns the resource id into the colour value that
        // setBackgroundColor expects.
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        toolbar.setTitle("固件升级");
        toolbar.setNavIcon(R.mipmap.ic_back);
        toolbar.setNavClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
