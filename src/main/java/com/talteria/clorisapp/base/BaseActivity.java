/*
 * Abstract base for the app's non-fragment screens. onCreate sets the layout, locks portrait
 * orientation, restores saved shared state, registers the activity in ActivityStack and styles the
 * status bar. It then optionally wires an EmptyLayout and EventBus, and finally runs the initData,
 * initAdapter, initView and initListener hooks in that order. Subclasses steer this flow by
 * overriding small hook methods such as hasBaseLayout, getStatusColor and registEventBus.
 * Navigation helpers wrap their arguments in a Bundle under the "param" extra, which getBundleData
 * reads back on the receiving side. Shared state held by ServerAddressManager,
 * HomeActivity.currentZone and ColumnCache is saved and restored with each activity's instance
 * state.
 */
package com.talteria.clorisapp.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.talteria.clorisapp.cache.ColumnCache;
import com.talteria.clorisapp.data.bean.response.BalanceResponse;
import com.talteria.clorisapp.data.bean.response.Zone;
import com.talteria.clorisapp.manager.ActivityStack;
import com.talteria.clorisapp.manager.ServerAddressManager;
import com.talteria.clorisapp.mvp.home.view.HomeActivity;
import com.talteria.clorisapp.util.ViewUtil;
import com.talteria.clorisapp.util.common.KeyboardUtils;
import com.talteria.clorisapp.util.common.StatusBarUtils;
import com.talteria.clorisapp.util.common.ToastUtil;
import com.talteria.clorisapp.widget.EmptyLayout;
import com.zhhjia.android.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 非Fragment模式的Activity
 */

public abstract class BaseActivity extends com.trello.rxlifecycle.components.support.RxAppCompatActivity implements EmptyLayout.OnBaseLayoutClickListener, View.OnClickListener {

    protected static final String TAG = "BaseActivity";

    /**
     * Stays null unless hasBaseLayout returns true; showEmpty, showError, showLoading and hide
     * check for null, so on screens without an empty layout they do nothing.
     */
    protected EmptyLayout mEmptyLayout;

    /**
     * Created lazily by the first showProgress call and reused afterwards; onDestroy dismisses it
     * if it is still showing.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Activity自载方法，用于初始化Activity布局
     *
     * @return 布局文件的ID
     */
    protected abstract int provideContentView();

    /**
     * 为Activity提供数据源
     */
    protected abstract void initData();

    /**
     * 为Activity组件设置监听
     */
    protected void initListener() {
    }

    /**
     * Hook that init runs after initData and before initView, so an adapter built here already
     * exists when views are set up.
     */
    protected void initAdapter() {
    }

    /**
     * 为Activity组件提供数据
     */
    protected abstract void initView();

    /**
     * 页面跳转(无参传递)
     *
     * @param targetActivity 目标Activity的字节码
     */
    protected void openActivity(Class<?> targetActivity) {
        // Passes an empty Bundle so the target still finds a "param" extra.
        openActivity(targetActivity, new Bundle());
    }

    /**
     * 页面跳转（Bundle方式传递参数）
     *
     * @param targetActivity 目标Activity的字节码
     * @param bundle         传递的参数
     */
    protected void openActivity(Class<?> targetActivity, Bundle bundle) {
        Intent intent = new Intent(this, targetActivity);
        // All helpers store their arguments under the "param" key, the same key getBundleData
        // reads.
        intent.putExtra("param", bundle);
        startActivity(intent);
    }

    /**
     * 页面跳转（基本类型方式传递参数）
     *
     * @param targetActivity 目标Activity的字节码
     * @param obj            传递的参数
     */
    protected void openActivity(Class<?> targetActivity, Object obj) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(this, targetActivity);

        // Integer and String are also Serializable, so they are tested first to be stored with
        // their typed putters. The value lands under "data" inside the "param" bundle, and a type
        // matching no branch leaves that bundle empty.
        if (obj instanceof Integer) {
            bundle.putInt("data", (int) obj);
        } else if (obj instanceof String) {
            bundle.putString("data", (String) obj);
        } else if (obj instanceof Serializable) {
            bundle.putSerializable("data", (Serializable) obj);
        } else if (obj instanceof Parcelable) {
            bundle.putParcelable("data", (Parcelable) obj);
        } else if (obj instanceof List) {
            bundle.putParcelableArrayList("data", (ArrayList<? extends Parcelable>) obj);
        }
        intent.putExtra("param", bundle);
        startActivity(intent);
    }

    protected void openActivityForResult(Class<?> targetActivity) {
        // Defaults the request code to 200, so the result arrives in onActivityResult with that
        // code.
        openActivityForResult(targetActivity, 200);
    }

    protected void openActivityForResult(Class<?> targetActivity, int requestCode) {
        openActivityForResult(targetActivity, new Bundle(), requestCode);
    }

    /**
     * 页面跳转（Bundle方式传递参数）
     *
     * @param targetActivity 目标Activity的字节码
     * @param bundle         传递的参数
     */
    protected void openActivityForResult(Class<?> targetActivity, Bundle bundle) {
        // Also uses request code 200.
        openActivityForResult(targetActivity, bundle, 200);
    }

    /**
     * 页面跳转（Bundle方式传递参数）
     *
     * @param targetActivity 目标Activity的字节码
     * @param bundle         传递的参数
     */
    protected void openActivityForResult(Class<?> targetActivity, Bundle bundle, int requestCode) {
        Intent intent = new Intent(this, targetActivity);
        intent.putExtra("param", bundle);
        startActivtyForResult(intent, requestCode);
    }


    /**
     * 获取跳转之后传递过来的参数(bundle)，无参数返回空的bundle
     *
     * @return bundle
     */
    protected Bundle getBundleData() {
        // Returns an empty Bundle when the activity was started without "param", so callers can
        // read keys without a null check.
        Bundle bundle = getIntent().getBundleExtra("param");
        if (bundle == null) return new Bundle();
        return bundle;
    }

    /**
     * 显示吐司-短
     *
     * @param msg 消息
     */
    public void showShortToast(String msg) {
        ToastUtil.showShort(msg);
    }

    /**
     * 显示吐司-长
     *
     * @param msg 消息
     */
    public void showLongToast(String msg) {
        ToastUtil.showLong(msg);
    }

    @Override
    public void onClick(View v) {
        // ViewUtil.disableClickTemporarily is called with the view and 500 before dispatch;
        // subclasses override onWidgetClick rather than onClick to keep this step.
        ViewUtil.disableClickTemporarily(v, 500);
        onWidgetClick(v);
    }

    protected void onWidgetClick(View v) {
    }

    @Override
    public void onClickEmpty() {

    }

    @Override
    public void onClickRetry() {

    }

    public void showProgress() {
        showProgress(getProgressMsg());
    }

    public void showProgress(String msg) {
        // A dialog that is already on screen is left as it is, so a second call does not change
        // its message.
        if (mProgressDialog != null && mProgressDialog.isShowing())
            return;
        if (mProgressDialog == null) {// 如果不存在或者被回收了，则重新创建
            mProgressDialog = new ProgressDialog(this);
        }
        // The message is set on every new show, so a reused dialog takes the latest text.
        mProgressDialog.setMessage(msg);
        mProgressDialog.show();
    }

    public void hideProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
    }

    protected boolean isProgressShowing() {
        return mProgressDialog != null && mProgressDialog.isShowing();
    }

    public void showEmpty() {
        if (mEmptyLayout != null)
            mEmptyLayout.setEmptyStatus(3);
    }

    public void showError() {
        if (mEmptyLayout != null)
            mEmptyLayout.setEmptyStatus(2);
    }

    public void showLoading() {
        if (mEmptyLayout != null)
            mEmptyLayout.setEmptyStatus(1);
    }

    public void hide() {
        // Does nothing without an empty layout, or when the layout already reports status 1001.
        if (mEmptyLayout == null || mEmptyLayout.getEmptyStatus() == 1001) {
            return;
        }
        mEmptyLayout.hide();
    }

    private void startActivtyForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    protected String getEmptyMsg() {
        return getString(R.string.notice_nodata_default);
    }

    protected String getErrorMsg() {
        return getString(R.string.notice_error_default);
    }

    protected String getProgressMsg() {
        // Empty by default, so showProgress() shows a dialog with no text unless a subclass
        // overrides this.
        return "";
    }

    protected boolean hasBaseLayout() {
        return false;
    }

    protected int getStatusColor() {
        // -1 means no status bar color is set; any other value is treated as a color resource id
        // in onCreate.
        return -1;
    }

    protected boolean isDarkenStatus() {
        // True by default, so every screen switches the status bar to light mode unless it
        // overrides this.
        return true;
    }

    protected int getEmptyRes() {
        return R.drawable.img_main_empty;
    }

    protected int getErrorRes() {
        return R.drawable.img_main_error;
    }

    protected boolean registEventBus() {
        // Read in both onCreate and onDestroy, so an override must return the same value for the
        // whole life of the activity, or registering and unregistering will not pair up.
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Runs after the framework has filled outState, then adds the shared app state and any
        // subclass extras.
        saveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        restoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // State is restored before init, so initData already sees the restored balance, zone and
        // column cache. Because onRestoreInstanceState later restores the same bundle again,
        // restoreInstanceStateExtra can run twice when the activity is recreated.
        super.onCreate(savedInstanceState);

        // 设置Activity布局
        setContentView(provideContentView());

        // 设置屏幕方向
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // 恢复状态
        restoreInstanceState(savedInstanceState);

        // 将每一个Activity加入栈中进行管理
        ActivityStack.getInstance().addActivity(this);

        // 设置状态栏颜色
        if (getStatusColor() != -1) {
            // The value from getStatusColor is resolved as a color resource through ContextCompat
            // before being applied.
            StatusBarUtils.setColor(this, ContextCompat.getColor(this, getStatusColor()), 0);
        }

        // 当状态栏颜色为白色时设置字体为黑体或深灰色，以便和状态栏区分
        if (isDarkenStatus()) {
            StatusBarUtils.setLightMode(this, true);
        }

        // 加载空布局
        if (hasBaseLayout()) {
            // Needs the content view set above, because the empty layout is looked up by its id.
            initEmptyLayout();
        }

        // 注册EventBus
        if (registEventBus()) {
            EventBus.getDefault().register(this);
        }

        // Runs last, so the hooks can use the empty layout and the EventBus registration set up
        // above.
        init();
    }

    protected void initEmptyLayout() {
        // The content view must contain a view with id emptylayout. The layout starts at status 1
        // and reports empty and retry clicks back to this activity.
        mEmptyLayout = (EmptyLayout) findViewById(R.id.emptylayout);
        mEmptyLayout.setEmptyStatus(1);
        mEmptyLayout.setOnBaseLayoutClickListener(this);
        mEmptyLayout.setEmptyIcon(getEmptyRes());
        mEmptyLayout.setEmptyText(getEmptyMsg());
        mEmptyLayout.setNetErrorIcon(getErrorRes());
        mEmptyLayout.setNeterrorText(getErrorMsg());
    }

    /**
     * 初始化数据、布局、监听
     */
    private void init() {
        // The order is fixed: data first, then the adapter, then views, then listeners.
        initData();
        initAdapter();
        initView();
        initListener();
    }

    /**
     * 子类重写以保存额外状态
     */
    protected void saveInstanceStateExtra(Bundle outState) {
    }

    /**
     * 子类重写以恢复额外状态
     */
    protected void restoreInstanceStateExtra(Bundle savedInstanceState) {
    }

    private void saveInstanceState(Bundle outState) {
        // The balance is written even when it is null; on restore a null value is skipped, so the
        // singleton keeps its current balance.
        outState.putParcelable("bundle_balance", ServerAddressManager.getInstance().getBalance());
        // The zone is saved only when HomeActivity.currentZone has been set.
        Zone zone = HomeActivity.currentZone;
        if (zone != null) {
            outState.putParcelable("zone", zone);
        }

        ColumnCache.getInstance().saveState(outState);
        // Subclass extras are written last into the same bundle, so they must not reuse the
        // "bundle_balance" or "zone" keys.
        saveInstanceStateExtra(outState);
    }

    private void restoreInstanceState(Bundle savedInstanceState) {
        // A null bundle means a fresh start: nothing is restored and the shared singletons keep
        // their values.
        if (savedInstanceState != null) {
            ColumnCache.getInstance().restoreState(savedInstanceState);
            BalanceResponse balanceResponse = savedInstanceState.getParcelable("bundle_balance");
            if (balanceResponse != null) {
                // Only a non-null saved balance overwrites the one held by ServerAddressManager.
                ServerAddressManager.getInstance().setBalance(balanceResponse);
            }
            Zone zone = savedInstanceState.getParcelable("zone");
            if (zone != null) {
                HomeActivity.currentZone = zone;
            }

            restoreInstanceStateExtra(savedInstanceState);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Hides the soft keyboard whenever the activity pauses while it is visible.
        if (KeyboardUtils.isSoftInputVisible(this)) {
            KeyboardUtils.hideSoftInput(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the addActivity call in onCreate.
        ActivityStack.getInstance().removeActivity(this);
        if (registEventBus()) {
            EventBus.getDefault().unregister(this);
        }

        // Dismisses any progress dialog still on screen as the activity is destroyed.
        hideProgress();
    }
}
