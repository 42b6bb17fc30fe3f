/*
 * Hosts the network-join guide for one device type. It reads the serialized DeviceType from the
 * launch bundle and titles the bar with the type's localized name. It then loads a single
 * AddDeviceDetailedFragment, built from that same type, into the container.
 */
package com.talteria.clorisapp.ui;

import android.support.v4.app.Fragment;
import android.view.View;

import com.talteria.clorisapp.base.BaseActivity;
import com.talteria.clorisapp.data.bean.local.DeviceType;
import com.talteria.clorisapp.util.LanguageHelper;
import com.talteria.clorisapp.util.TitleBarBinder;
import com.talteria.clorisapp.util.common.FragmentHelper;
import com.talteria.clorisapp.widget.CustomAppBarLayout;
import com.zhhjia.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加设备的入网引导页：标题为设备类型名，内容为 AddDeviceDetailedFragment。
 * 设备类型（含 dependId / dependHostId 等携带信息）放在 "data" 下传入。
 */
public class AddDeviceDetailedActivity extends BaseActivity {

    private DeviceType deviceType;

    @Override
    protected int provideContentView() {
        // 标题栏 + 一个装 Fragment 的容器
        return R.layout.activity_search_device;
    }

    @Override
    protected void initData() {
        // A "data" entry is required, because initView reads deviceType's name straight away.
        deviceType = (DeviceType) getBundleData().getSerializable("data");
    }

    @Override
    protected void initView() {
        CustomAppBarLayout appBar = (CustomAppBarLayout) findViewById(R.id.custom_appbar);
        TitleBarBinder.setupTitleBar(appBar, LanguageHelper.localize(deviceType.getName()), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        List<Fragment> fragments = new ArrayList<>();
        // The fragment gets the same DeviceType object, so dependId and the other fields it
        // carries reach the join steps.
        fragments.add(AddDeviceDetailedFragment.newInstance(deviceType));
        FragmentHelper.loadFragments(getSupportFragmentManager(), fragments, R.id.container_search_device, 0);
    }

    @Override
    protected int getStatusColor() {
        return R.color.white;
    }
}
