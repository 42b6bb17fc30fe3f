/*
 * Hosts four camera settings pages in a pager that is switched only by four icons. initData
 * creates the fragments and an empty icon list, initAdapter wraps the fragments in a pager
 * adapter, and initView fills the icon list and sets the adapter, so these steps depend on running
 * in that order. Index i names the same tab in tabTitles, unselectedIcons, selectedIcons, tabIcons
 * and fragments.
 */
package com.talteria.clorisapp.abandon;

import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import com.talteria.clorisapp.adapter.FragmentStateListAdapter;
import com.talteria.clorisapp.base.BaseActivity;
import com.talteria.clorisapp.widget.CustomDeviceToolbarLayout;
import com.talteria.clorisapp.widget.NoScrollViewPager;
import com.zhhjia.android.R;

import java.util.ArrayList;
import java.util.List;

public class VstarcamSettingActivity extends BaseActivity {

    private CustomDeviceToolbarLayout toolbar;

    private List<ImageView> tabIcons;

    private List<Fragment> fragments;

    private FragmentStateListAdapter pagerAdapter;

    /**
     * These arrays must keep the same length and order as the fragments list, because switchTab
     * and updateTabIcons index them all with one tab number.
     */
    private String[] tabTitles = {"摄像头参数", "视频观看", "录像", "报警"};

    private int[] unselectedIcons = {
            R.mipmap.ic_video_param_unselected, R.mipmap.ic_video_image_unselected,
            R.mipmap.ic_video_sd_unselected, R.mipmap.ic_video_alarm_unselected
    };

    private int[] selectedIcons = {
            R.mipmap.ic_video_param_selected, R.mipmap.ic_video_image_selected,
            R.mipmap.ic_video_sd_selected, R.mipmap.ic_video_alarm_selected
    };

    private ImageView paramIcon;

    private ImageView imageIcon;

    private ImageView sdIcon;

    private ImageView alarmIcon;

    private NoScrollViewPager viewPager;

    @Override
    protected int provideContentView() {
        return R.layout.activity_vstarcam_setting;
    }

    @Override
    protected void initView() {
        toolbar = (CustomDeviceToolbarLayout) findViewById(R.id.custom_device_toolbar);
        paramIcon = (ImageView) findViewById(R.id.iv_param_trigger);
        imageIcon = (ImageView) findViewById(R.id.iv_image_trigger);
        sdIcon = (ImageView) findViewById(R.id.iv_sd_trigger);
        alarmIcon = (ImageView) findViewById(R.id.iv_alarm_trigger);
        viewPager = (NoScrollViewPager) findViewById(R.id.vp_vstarcam_setting);

        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        // The screen opens with the first tab's title, and the icons keep their layout images
        // until a tab is switched.
        toolbar.setTitle(tabTitles[0]);
        toolbar.setNavIcon(R.mipmap.ic_back);
        toolbar.setNavClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The icons are added in tab order, so tabIcons.get(i) lines up with unselectedIcons[i]
        // and selectedIcons[i].
        tabIcons.add(paramIcon);
        tabIcons.add(imageIcon);
        tabIcons.add(sdIcon);
        tabIcons.add(alarmIcon);

        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    protected void initAdapter() {
        pagerAdapter = new FragmentStateListAdapter(getSupportFragmentManager(), fragments);
    }

    @Override
    protected void initListener() {
        // All four icons share the activity as their click listener, and onWidgetClick maps each
        // view id to its tab index.
        paramIcon.setOnClickListener(this);
        imageIcon.setOnClickListener(this);
        sdIcon.setOnClickListener(this);
        alarmIcon.setOnClickListener(this);
    }

    @Override
    protected void onWidgetClick(View view) {
        switch (view.getId()) {
            case R.id.iv_param_trigger:
                switchTab(0);
                break;
            case R.id.iv_image_trigger:
                switchTab(1);
                break;
            case R.id.iv_sd_trigger:
                switchTab(2);
                break;
            case R.id.iv_alarm_trigger:
                switchTab(3);
                break;
        }
    }

    @Override
    protected void initData() {
        fragments = new ArrayList<>();
        fragments.add(VstarcamParamFragment.init());
        fragments.add(ImageFragment.newInstance());
        fragments.add(VstarcamSdFragment.init());
        fragments.add(AlarmFragment.newInstance());

        tabIcons = new ArrayList<>();
    }

    private void switchTab(int index) {
        // Tapping the current tab returns early, so the icons and title are not redrawn.
        if (viewPager.getCurrentItem() == index) return;
        updateTabIcons(index);
        toolbar.setTitle(tabTitles[index]);
        // Passing false switches the page without the scroll animation.
        viewPager.setCurrentItem(index, false);
    }

    /**
     * Resets every icon to its unselected image and then marks the chosen one; index 3 leaves the
     * first three unselected and shows selectedIcons[3] on the alarm icon.
     */
    private void updateTabIcons(int index) {
        for (int i = 0; i < tabIcons.size(); ++i) {
            tabIcons.get(i).setImageResource(unselectedIcons[i]);
        }
        tabIcons.get(index).setImageResource(selectedIcons[index]);
    }
}
