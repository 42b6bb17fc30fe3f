/*
 * Activity that hosts two pages in a NoScrollViewPager: the learned custom key list and the combo
 * list. Both pages are built on one shared CustomIrHelper, and a two-dot indicator sits below
 * them. The mode field tracks normal mode (10) and edit mode (11), but it changes only when a
 * SwitchModeEvent arrives. The app bar button and the back handling post those events instead of
 * setting mode directly. Edit mode locks paging, hides the dots and retitles the bar. A trial
 * account gets a toast and stays in its current mode. An UpsertComboEvent jumps to the combo page.
 */
package com.talteria.clorisapp.mvp.device.customir.view;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talteria.clorisapp.adapter.FragmentStateListAdapter;
import com.talteria.clorisapp.data.event.SwitchModeEvent;
import com.talteria.clorisapp.data.event.UpsertComboEvent;
import com.talteria.clorisapp.manager.AccountManager;
import com.talteria.clorisapp.mvp.device.BaseDeviceActivity;
import com.talteria.clorisapp.mvp.device.BaseDevicePresenter;
import com.talteria.clorisapp.mvp.device.DefaultDevicePresenter;
import com.talteria.clorisapp.mvp.device.DeviceView;
import com.talteria.clorisapp.mvp.device.customir.helper.CustomIrHelper;
import com.talteria.clorisapp.util.LanguageHelper;
import com.talteria.clorisapp.util.common.DensityUtils;
import com.talteria.clorisapp.widget.NoScrollViewPager;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.zhhjia.android.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 用户自定义页面：包括用户自定义界面、红外组合按钮界面
 */
public class CustomIrActivity extends BaseDeviceActivity implements DeviceView {
    private List<Fragment> fragments;
    /**
     * One dot per page, in page order, so an index here matches the ViewPager position passed to
     * onPageSelected.
     */
    private List<View> dotViews;

    private FragmentStateListAdapter pagerAdapter;
    private NoScrollViewPager viewPager;
    private LinearLayout dotContainer;

    /**
     * Last mode accepted from a SwitchModeEvent; initData starts it at 10.
     */
    private int mode;

    @Override
    protected BaseDevicePresenter initPresenter() {
        return createPresenter();
    }

    protected DefaultDevicePresenter createPresenter() {
        return new DefaultDevicePresenter(this, mItem);
    }

    @Override
    protected int provideContainerView() {
        return R.layout.activity_custom_ir;
    }

    @Override
    protected void initAdapter() {
        // Needs the fragments list from initData to exist already.
        pagerAdapter = new FragmentStateListAdapter(getSupportFragmentManager(), fragments);
    }

    @Override
    protected void initData() {
        super.initData();
        fragments = new ArrayList<>();

        CustomIrHelper irModel = new CustomIrHelper();
        // Page 0 is the custom key list and page 1 is the combo list. Both receive the same helper
        // instance as an argument.
        fragments.add(CustomIrListFragment.newInstance(mItem, irModel));
        fragments.add(ComboIrFragment.newInstance(mItem, irModel));

        dotViews = new ArrayList<>();
        // Two dots for two pages. The first dot is created dark because page 0 is shown first.
        dotViews.addAll(createDotViews());

        mode = 10;
    }

    @Override
    protected void initView() {
        super.initView();
        viewPager = (NoScrollViewPager) findViewById(R.id.vp_custom_ir);
        dotContainer = (LinearLayout) findViewById(R.id.group_customir_dot);
        // Paging starts enabled; edit mode turns it off.
        viewPager.setNoScroll(false);
        viewPager.setAdapter(pagerAdapter);

        mAppBarLayout.setOverIcon(R.mipmap.ic_black_tick);
        mAppBarLayout.setOverIconVisible(false);
        mAppBarLayout.setOverText("编辑");
        mAppBarLayout.setOverTextColor(R.color.color_major_text);
        // Only posts the opposite mode. The mode field is updated in
        // onEventMainThread(SwitchModeEvent), so a refused switch leaves mode unchanged.
        mAppBarLayout.setOverClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == 10) {
                    EventBus.getDefault().post(new SwitchModeEvent(11));
                } else {
                    EventBus.getDefault().post(new SwitchModeEvent(10));
                }
            }
        });

        addDotsToContainer();
    }

    @Override
    protected void initListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Resets every dot, then highlights the dot of the selected page.
                for (View view : dotViews) {
                    view.setBackgroundResource(R.drawable.shape_white_1px_dot);
                }
                dotViews.get(position).setBackgroundResource(R.drawable.shape_light_black_dot);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        // In edit mode, back leaves edit mode instead of closing the activity. onBackClick follows
        // the same rule.
        if (mode == 11) {
            EventBus.getDefault().post(new SwitchModeEvent(10));
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onBackClick() {
        if (mode == 11) {
            EventBus.getDefault().post(new SwitchModeEvent(10));
        } else {
            super.onBackClick();
        }
    }

    @Subscribe
    public void onEventMainThread(SwitchModeEvent event) {
        // For trial accounts only a toast is shown; mode, title, paging and dots stay as they
        // were.
        if (AccountManager.getInstance().isTrial2()) {
            showShortToast(getString(R.string.toast_failure_trial_permission));
        } else {
            mode = event.getMode();
            //顶部标题变为编辑
            if (mode == 11) {
                mAppBarLayout.setTitle("编辑模式");
                mAppBarLayout.setOverIconVisible(true);
                mAppBarLayout.setOverTextVisible(false);
                viewPager.setNoScroll(true);
                dotContainer.setVisibility(View.GONE);
            } else {
                mAppBarLayout.setTitle(LanguageHelper.localize(mItem.getName()));
                mAppBarLayout.setOverIconVisible(false);
                mAppBarLayout.setOverTextVisible(true);
                viewPager.setNoScroll(false);
                dotContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Page 1 is the combo list, added second in initData. false skips the scroll animation.
     */
    @Subscribe
    public void onEventMainThread(UpsertComboEvent upsertComboEvent) {
        //跳转到第二页
        viewPager.setCurrentItem(1, false);
    }

    private void addDotsToContainer() {
        for (View dotView : dotViews) {
            // A View can have only one parent, so any previous parent is emptied before the dot is
            // added. removeAllViews drops every child of that parent, not just the dot.
            ViewGroup parent = (ViewGroup) dotView.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
            dotContainer.addView(dotView);
        }
    }

    private List<View> createDotViews() {
        List<View> views = new ArrayList<>();
        views.add(createDot(R.drawable.shape_light_black_dot));
        views.add(createDot(R.drawable.shape_white_1px_dot));
        return views;
    }

    private View createDot(int id) {
        View dotView = new View(getApplicationContext());
        dotView.setBackgroundResource(id);
        // Each dot is a centered 10 dp square with a 10 dp right margin that separates it from the
        // next dot.
        LinearLayout.LayoutParams params = new LinearLayout
                .LayoutParams(DensityUtils.dp2px(10.0F), DensityUtils.dp2px(10.0F));
        params.gravity = Gravity.CENTER;
        params.setMargins(0, 0, DensityUtils.dp2px(10.0F), 0);
        dotView.setLayoutParams(params);
        return dotView;
    }

    @Override
    protected int getBgResource() {
        return R.color.bg_motor_device;
    }

    @Override
    protected int getStatusColor() {
        return R.color.bg_motor_device;
    }

    @Override
    protected int getDeviceTitleColor() {
        return R.color.color_major_text;
    }

    @Override
    protected boolean isBackIconWhite() {
        return false;
    }

    @Override
    protected boolean isTitleWhite() {
        return false;
    }

    @Override
    protected boolean isHideHost() {
        return true;
    }

    @Override
    protected boolean registEventBus() {
        return true;
    }

    @Override
    public <T> LifecycleTransformer<T> bindToLife() {
        // Satisfies bindToLife with rxlifecycle's bindToLifecycle, so presenter subscriptions end
        // with the activity's lifecycle.
        return bindToLifecycle();
    }
}
