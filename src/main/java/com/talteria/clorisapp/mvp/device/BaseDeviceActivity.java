/*
 * Hosts a device detail screen. It reads the device item from the launch bundle, builds the
 * presenter, and inflates a subclass layout into a shared coordinator layout under a common title
 * bar and host label. The title and host label read mItem, so they show values only once initData
 * has filled it. Every MQTT event that EventBus delivers goes straight to the presenter, which
 * decides what belongs to this device. Leaving by the title-bar back button or the back key
 * returns RESULT_OK with the item, so the calling screen can read it back.
 */
package com.talteria.clorisapp.mvp.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.talteria.clorisapp.base.BaseActivity;
import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.data.event.MqttEvent;
import com.talteria.clorisapp.manager.AccountManager;
import com.talteria.clorisapp.util.LanguageHelper;
import com.talteria.clorisapp.util.TitleBarBinder;
import com.talteria.clorisapp.widget.CustomAppBarLayout;
import com.zhhjia.android.R;

import org.greenrobot.eventbus.Subscribe;

import rx.Subscription;

public abstract class BaseDeviceActivity<P extends BaseDevicePresenter> extends BaseActivity {
    /**
     * May be null if the bundle has no "data" entry; initView guards for that, but the presenter
     * receives it unchecked.
     */
    protected Item mItem;
    protected P mPresenter;
    protected CustomAppBarLayout mAppBarLayout;

    private CoordinatorLayout mCoordinatorLayout;
    private View mViewDeviceBg;
    private TextView mTvHostName;
    private Subscription mSubscribe;

    @Override
    protected boolean registEventBus() {
        return true;
    }

    @Override
    protected final int provideContentView() {
        return R.layout.activity_base_device_detailed;
    }

    @Override
    protected void initData() {
        mItem = getBundleData().getParcelable("data");
        // The presenter is created after mItem so that initPresenter implementations can pass the
        // item to the constructor, as AirActivity does.
        mPresenter = initPresenter();
    }

    @Override
    protected void initView() {
        mCoordinatorLayout = (CoordinatorLayout) findViewById(R.id.group_device_layout_parent);
        mViewDeviceBg = findViewById(R.id.bg_device_detailed);
        mTvHostName = (TextView) findViewById(R.id.tv_device_host_name);

        // Inflating against the coordinator with attachToRoot false gives the subclass root
        // CoordinatorLayout params from its XML; addView then attaches it.
        View sensorView = LayoutInflater.from(this).inflate(provideContainerView(), mCoordinatorLayout, false);
        mCoordinatorLayout.addView(sensorView);

        String title = "";
        String hostName = "";
        // With a null item both stay empty, and the empty host name then hides the label below.
        if (mItem != null) {
            title = LanguageHelper.localize(mItem.getName());
            hostName = LanguageHelper.localize(mItem.getHostName());
        }
        mAppBarLayout = (CustomAppBarLayout) findViewById(R.id.custom_appbar);
        TitleBarBinder.setupTitleBarWithIcon(mAppBarLayout, getDeviceNavIcon(), getDeviceTitleColor(), title, new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick();
            }
        });

        // Hidden if any one check holds; for example, a host named "A" is still hidden when
        // isShowHost2 returns false.
        if (isHideHost() || TextUtils.isEmpty(hostName) || !AccountManager.getInstance().isShowHost2()) {
            mTvHostName.setVisibility(View.GONE);
        } else {
            mTvHostName.setText(String.format("已连接到%s", hostName));
            mTvHostName.setTextColor(getHostNameTextColor());
            // The label keeps its XML placement unless a subclass returns params from
            // getLayoutParams.
            if (getLayoutParams() != null) {
                mTvHostName.setLayoutParams(getLayoutParams());
            }
        }
        mViewDeviceBg.setBackgroundResource(getBgResource());
    }

    /**
     * 订阅设备信息
     *
     * @param event MQTT消息
     */
    @Subscribe
    public void onEventMainThread(MqttEvent event) {
        // Every event is forwarded and the presenter filters by topic, so mPresenter must already
        // be set when events arrive.
        mPresenter.onMqttEvent(event);
    }

    protected int getDeviceNavIcon() {
        return isBackIconWhite() ? R.mipmap.ic_back_white : R.mipmap.ic_back;
    }

    /**
     * Returns a color resource id, not a resolved color, unlike getHostNameTextColor, which
     * returns a color int.
     */
    protected int getDeviceTitleColor() {
        return isTitleWhite() ? R.color.white : R.color.color_major_text;
    }

    /**
     * color is a resolved color int, and hostName is shown as given, without the connected-to
     * format used in initView.
     */
    protected void updateConnectHost(String hostName, int color) {
        mTvHostName.setTextColor(color);
        mTvHostName.setText(hostName);
    }

    protected int getHostNameTextColor() {
        return ContextCompat.getColor(this, R.color.color_minor_text);
    }

    protected void hideAppBar() {
        mAppBarLayout.setVisibility(View.GONE);
    }

    protected void showAppBar() {
        mAppBarLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Used by the title-bar back button; it sets the same result as the back key.
     */
    protected void onBackClick() {
        setResultOk();
        finish();
    }

    /**
     * The item goes under "data", the key initData reads, wrapped in a bundle stored as the
     * "param" extra.
     */
    private void setResultOk() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", mItem);
        intent.putExtra("param", bundle);
        setResult(Activity.RESULT_OK, intent);
    }

    @Override
    public void onBackPressed() {
        // The result is set before super so it is already in place when the activity finishes.
        setResultOk();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Called from initData after mItem is read.
     */
    protected abstract P initPresenter();

    /**
     * Layout id inflated into the coordinator by initView.
     */
    protected abstract int provideContainerView();

    protected abstract int getBgResource();

    /**
     * Null keeps the host label's XML layout params.
     */
    protected CoordinatorLayout.LayoutParams getLayoutParams() {
        return null;
    }

    protected boolean isBackIconWhite() {
        return true;
    }

    protected boolean isTitleWhite() {
        return true;
    }

    protected boolean isHideHost() {
        return false;
    }
}
