/*
 * Screen for an RGBW light. It has a power button and three tab labels that switch a non-swiping
 * pager between the recommend, daylight and free-colour pages, each built for the same Item. It is
 * the view side of RgbContract: RgbLightPresenter reports power through showState and the reported
 * colour through showValue. Tabs, pages and the two background arrays share indices 0, 1 and 2.
 * Base-class hooks must run in order: initData fills the lists, initAdapter wraps the fragments,
 * and initView attaches the adapter and fills the tabs.
 */
package com.talteria.clorisapp.mvp.device.rgb.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talteria.clorisapp.adapter.FragmentPagerListAdapter;
import com.talteria.clorisapp.mvp.device.BaseDeviceActivity;
import com.talteria.clorisapp.mvp.device.BaseDevicePresenter;
import com.talteria.clorisapp.mvp.device.rgb.contract.RgbContract;
import com.talteria.clorisapp.mvp.device.rgb.presenter.RgbLightPresenter;
import com.talteria.clorisapp.util.common.DensityUtils;
import com.talteria.clorisapp.widget.NoScrollViewPager;
import com.zhhjia.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * RGBW灯
 */
public class RgbwLightActivity extends BaseDeviceActivity implements View.OnClickListener, RgbContract.RgbView {

    /**
     * Power toggle; its background also shows the device's reported colour.
     */
    private ImageView rgbwBtn;
    private TextView recommendTab;
    private TextView daylightTab;
    private TextView colormaTab;
    private NoScrollViewPager viewPager;

    /**
     * Page order fixes the indices that onWidgetClick uses as targets: 0 recommend, 1 daylight, 2
     * free colour.
     */
    private List<Fragment> pageFragments;
    private FragmentPagerListAdapter pagerAdapter;
    private List<TextView> tabViews;
    /**
     * Indexed like tabViews: 0 left, 1 centre, 2 right. normalIcons follows the same order.
     */
    private int[] pressedIcons = new int[]{
            R.drawable.shape_rgbw_left_pressed,
            R.drawable.shape_rgbw_center_pressed,
            R.drawable.shape_rgbw_right_pressed
    };
    private int[] normalIcons = new int[]{
            R.drawable.shape_rgbw_left_normal,
            R.drawable.shape_rgbw_center_normal,
            R.drawable.shape_rgbw_right_normal
    };

    @Override
    protected BaseDevicePresenter initPresenter() {
        return createPresenter();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The cast and call after super.onCreate assume it has already set mPresenter. The cast
        // works because createPresenter returns an RgbLightPresenter.
        super.onCreate(savedInstanceState);
        ((RgbLightPresenter) mPresenter).initialize();
    }

    @Override
    protected void initData() {
        super.initData();
        // These lists are used by initAdapter and initView, so this hook has to run before them.
        pageFragments = new ArrayList<>();
        tabViews = new ArrayList<>();
        pageFragments.add(RecommendFragment.newInstance(mItem));
        pageFragments.add(DaylightFragment.newInstance(mItem));
        pageFragments.add(ColorMaFragment.newInstance(mItem));
    }

    @Override
    protected void initAdapter() {
        super.initAdapter();
        pagerAdapter = new FragmentPagerListAdapter(getSupportFragmentManager(), pageFragments);
    }

    @Override
    protected void initView() {
        super.initView();
        rgbwBtn = (ImageView) findViewById(R.id.btn_rgbw);
        recommendTab = (TextView) findViewById(R.id.tv_light_recommend);
        daylightTab = (TextView) findViewById(R.id.tv_light_daylight);
        colormaTab = (TextView) findViewById(R.id.tv_light_colorma);
        viewPager = (NoScrollViewPager) findViewById(R.id.vp_rgbw);
        // pagerAdapter comes from initAdapter, which must have run by this point.
        viewPager.setAdapter(pagerAdapter);
        // Adding in this order makes tabViews line up with pageFragments and the icon arrays.
        tabViews.add(recommendTab);
        tabViews.add(daylightTab);
        tabViews.add(colormaTab);
    }

    @Override
    protected void initListener() {
        rgbwBtn.setOnClickListener(this);
        recommendTab.setOnClickListener(this);
        daylightTab.setOnClickListener(this);
        colormaTab.setOnClickListener(this);
    }

    protected RgbLightPresenter createPresenter() {
        return new RgbLightPresenter(this, mItem);
    }

    @Override
    protected void onWidgetClick(View view) {
        int vid = view.getId();
        // Only sends the toggle; the icon changes when showState is called with the device's
        // report.
        if (vid == R.id.btn_rgbw) {
            ((RgbLightPresenter) mPresenter).togglePower();
        } else {
            int current = viewPager.getCurrentItem();
            int target;
            switch (vid) {
                case R.id.tv_light_recommend:
                    target = 0;
                    break;
                case R.id.tv_light_daylight:
                    target = 1;
                    break;
                case R.id.tv_light_colorma:
                    target = 2;
                    break;
                // Any other id falls back to the first page.
                default:
                    target = 0;
            }
            // Tapping the tab already shown does nothing.
            if (current == target) return;
            // From page 0, tapping daylight gives tab 0 its left normal shape and tab 1 its centre
            // pressed shape, then jumps to page 1 without a scroll animation.
            tabViews.get(current).setBackgroundResource(normalIcons[current]);
            tabViews.get(target).setBackgroundResource(pressedIcons[target]);
            viewPager.setCurrentItem(target, false);
        }
    }

    @Override
    public <T> com.trello.rxlifecycle.LifecycleTransformer<T> bindToLife() {
        return bindToLifecycle();
    }

    @Override
    public void showState(String on) {
        // Only "0" shows the off image; any other value, null included, shows the on image.
        rgbwBtn.setImageResource(TextUtils.equals(on, "0") ? R.drawable.img_light_power_off : R.drawable.img_light_power_open);
    }

    @Override
    protected CoordinatorLayout.LayoutParams getLayoutParams() {
        // Wrap-content parameters placed at bottom centre, 76dp above the bottom edge, returned
        // for the base activity to use.
        CoordinatorLayout.LayoutParams layoutParams = new CoordinatorLayout.LayoutParams(
                CoordinatorLayout.LayoutParams.WRAP_CONTENT,
                CoordinatorLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins(0, 0, 0, DensityUtils.dp2px(76.0F));
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        return layoutParams;
    }

    @Override
    protected int provideContainerView() {
        return R.layout.activity_rgbw_light;
    }

    @Override
    public void showValue(int rgb) {
        // The whole packed ARGB value becomes the button background; alpha is always 255 when the
        // presenter sends it.
        applyColor(rgb);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void applyColor(int rgb) {
        // The reported colour shows as a ring around the power icon (the button's padding).
        rgbwBtn.setBackgroundColor(rgb);
    }

    @Override
    protected int getBgResource() {
        return R.drawable.bg_rgbw;
    }

    @Override
    protected int getHostNameTextColor() {
        return ContextCompat.getColor(this, R.color.color_host_name_light);
    }

    @Override
    protected boolean isDarkenStatus() {
        // Returning false keeps the status bar content undarkened.
        return false;
    }

}
