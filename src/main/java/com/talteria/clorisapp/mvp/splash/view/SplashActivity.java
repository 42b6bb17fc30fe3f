/*
 * Start-up screen that waits for the sign-in flow and then routes to home or login. initData
 * creates SplashPresenter, which starts the whole sequence, unless this activity is not its task's
 * root, in which case it just finishes. The activity registers for EventBus so that a
 * MqttConnectStatusEvent decides the outcome. A successful connection opens HomeActivity; any
 * other status shows a network toast and opens LoginActivity with the cached credentials. Both
 * exits finish the splash screen.
 */
package com.talteria.clorisapp.mvp.splash.view;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.talteria.clorisapp.base.BaseActivity;
import com.talteria.clorisapp.data.event.MqttConnectStatusEvent;
import com.talteria.clorisapp.mvp.home.view.HomeActivity;
import com.talteria.clorisapp.mvp.login.view.LoginActivity;
import com.talteria.clorisapp.mvp.splash.contract.SplashContract;
import com.talteria.clorisapp.mvp.splash.presenter.SplashPresenter;
import com.talteria.clorisapp.util.common.CacheStore;
import com.talteria.clorisapp.util.common.StatusBarUtils;
import com.zhhjia.android.R;

import org.greenrobot.eventbus.Subscribe;

// 引导页
public class SplashActivity extends BaseActivity implements SplashContract.SplashView {
    private FrameLayout rootLayout;
    private SplashPresenter presenter;

    @Override
    protected int provideContentView() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initData() {
        // A splash that is not the task root was launched into an existing task, so it closes
        // without starting another sign-in.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        presenter = new SplashPresenter(this);
    }

    /**
     * Must stay true: the connection outcome reaches this screen only through onEventMainThread.
     */
    @Override
    protected boolean registEventBus() {
        return true;
    }

    @Override
    protected void initView() {
        rootLayout = findViewById(R.id.group_splash);
        if (TextUtils.equals("brandhome", "brandpartner")) {
            StatusBarUtils.setColor(this, Color.parseColor("#1D3A84"), 0);
            rootLayout.setBackgroundColor(Color.parseColor("#1D3A84"));
        } else {
            StatusBarUtils.setColor(this, android.support.v4.content.ContextCompat.getColor(this, R.color.white), 0);
            rootLayout.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(this, R.color.white));
        }
    }

    @Override
    public <T> com.trello.rxlifecycle.LifecycleTransformer<T> bindToLife() {
        return bindToLifecycle();
    }

    @Subscribe
    public void onEventMainThread(MqttConnectStatusEvent event) {
        if (event.getStatus() == MqttConnectStatusEvent.STATUS_CONNECT_SUCCESS) {
            openHome();
        } else {
            showShortToast("\u8bf7\u68c0\u6d4b\u5f53\u524d\u7f51\u7edc\u72b6\u6001");
            CacheStore cacheStore = new CacheStore();
            showLogin(cacheStore.get("100"), cacheStore.get("101"));
        }
    }

    public void openHome() {
        openActivity(HomeActivity.class);
        finish();
    }

    /**
     * Phone and password go to LoginActivity under "data" and "data2", and null values pass
     * through as null.
     */
    @Override
    public void showLogin(String phoneNum, String pwdText) {
        Bundle bundle = new Bundle();
        bundle.putString("data", phoneNum);
        bundle.putString("data2", pwdText);
        openActivity(LoginActivity.class, bundle);
        finish();
    }
}
