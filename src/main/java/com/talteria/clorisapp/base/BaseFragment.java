/*
 * Abstract base for the app's fragments. onCreateView takes the subclass view from
 * getFragmentView, runs initData, initAdapter, initView and initListener, optionally configures an
 * EmptyLayout, and then arms a one-time lazy load. lazyLoad fires once per created view, from
 * whichever of onResume or setUserVisibleHint first sees the fragment visible while needLoad is
 * set. EventBus registration and a lazily built progress dialog follow the fragment lifecycle.
 * Navigation helpers put their arguments under the same "param" extra that BaseActivity uses.
 */
package com.talteria.clorisapp.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talteria.clorisapp.util.ViewUtil;
import com.talteria.clorisapp.util.common.ToastUtil;
import com.talteria.clorisapp.widget.EmptyLayout;
import com.zhhjia.android.R;

import java.io.Serializable;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment extends com.trello.rxlifecycle.components.support.RxFragment implements EmptyLayout.OnBaseLayoutClickListener, View.OnClickListener {
    private ProgressDialog progressDialog;
    private EmptyLayout emptyLayout;
    /**
     * Set true at the end of each onCreateView and cleared just before lazyLoad runs, so the load
     * happens once per created view even if both visibility paths fire.
     */
    protected boolean needLoad;
    /**
     * Holds the inflated view that findViewById searches, so it is null before onCreateView.
     */
    protected View rootView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with the unregister call in onDestroy; registEventBus must return the same value
        // both times.
        if (registEventBus())
            EventBus.getDefault().register(this);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Must not be null, since findViewById and the init hooks search this view.
        rootView = getFragmentView(inflater, container);
        if (rootView == null) {
            throw new IllegalStateException("The subclass of BaseFragment must implements method getFragmentView().");
        }
        // init runs before the empty layout is configured, so showEmpty or showError called from
        // the hooks do nothing the first time the view is built.
        init();
        if (hasBaseLayout()) {
            // Requires a view with id emptylayout in the fragment layout when hasBaseLayout
            // returns true.
            emptyLayout = (EmptyLayout) findViewById(R.id.emptylayout);
            emptyLayout.setEmptyStatus(1);
            emptyLayout.setOnBaseLayoutClickListener(this);
            emptyLayout.setEmptyIcon(getEmptyRes());
            emptyLayout.setEmptyText(getEmptyMsg());
            emptyLayout.setNetErrorIcon(getErrorRes());
            emptyLayout.setNeterrorText(getErrorMsg());
            // Both buttons share isButtonVisible, and their texts default to empty strings.
            emptyLayout.setEmptyButton(getEmptyButtonText(), isButtonVisible());
            emptyLayout.setErrorButton(getErrorButtonText(), isButtonVisible());
        }
        // Set only after init and the empty layout setup have finished.
        needLoad = true;
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Covers fragments shown directly, such as one added by a transaction, because
        // getUserVisibleHint defaults to true.
        if (getUserVisibleHint() && needLoad) {
            needLoad = false;
            lazyLoad();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Covers pager pages that become visible after their view exists; a call made before
        // onCreateView finds needLoad false and does nothing, leaving the load to onResume.
        if (isVisibleToUser && needLoad) {
            needLoad = false;
            lazyLoad();
        }
    }

    public void showEmpty() {
        if (emptyLayout != null) {
            emptyLayout.setEmptyStatus(3);
        }
    }

    public void showError() {
        if (emptyLayout != null) {
            emptyLayout.setEmptyStatus(2);
        }
    }

    public void hideEmpty() {
        // Does nothing without an empty layout, or when it already reports status 1001.
        if (emptyLayout == null || emptyLayout.getEmptyStatus() == 1001) {
            return;
        }
        emptyLayout.hide();
    }

    private void init() {
        initData();
        initAdapter();
        initView();
        initListener();
    }

    protected abstract View getFragmentView(LayoutInflater inflater, ViewGroup container);

    protected abstract void initView();

    protected abstract void initData();

    protected View findViewById(int id) {
        // A negative id returns null without touching rootView.
        if (id < 0) {
            return null;
        }
        return rootView.findViewById(id);
    }

    protected void lazyLoad() {

    }

    protected void initAdapter() {

    }

    protected void initListener() {

    }

    protected boolean hasBaseLayout() {
        return false;
    }

    protected String getEmptyMsg() {
        return getString(R.string.notice_nodata_default);
    }

    protected String getErrorMsg() {
        return getString(R.string.notice_error_default);
    }

    protected String getProgressMsg() {
        // A single space, unlike the empty string that BaseActivity uses.
        return " ";
    }

    protected boolean registEventBus() {
        return false;
    }

    @Override
    public void onClick(View v) {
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

    protected int getEmptyRes() {
        return R.drawable.img_net_empty;
    }

    protected int getErrorRes() {
        return R.drawable.img_main_error;
    }

    protected String getEmptyButtonText() {
        return "";
    }

    protected String getErrorButtonText() {
        return "";
    }

    protected boolean isButtonVisible() {
        return true;
    }

    protected void openActivityForResult(Class<?> targetActivity, Bundle bundle) {
        // Defaults the request code to 200.
        openActivityForResult(targetActivity, bundle, 200);
    }

    protected void openActivityForResult(Class<?> targetActivity, Bundle bundle, int requestCode) {
        Intent intent = new Intent(getActivity(), targetActivity);
        intent.putExtra("param", bundle);
        startActivityForResult(intent, requestCode);
    }

    protected void openActivity(Class<?> targetActivity) {
        openActivity(targetActivity, new Bundle());
    }

    protected void openActivity(Class<?> targetActivity, Bundle bundle) {
        Intent intent = new Intent(getActivity(), targetActivity);
        intent.putExtra("param", bundle);
        startActivity(intent);
    }

    protected void openActivity(Class<?> targetActivity, Object obj) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(getActivity(), targetActivity);

        // Integer and String are tested before Serializable so they get typed storage; any other
        // type leaves "data" unset.
        if (obj instanceof Integer) {
            bundle.putInt("data", (int) obj);
        } else if (obj instanceof String) {
            bundle.putString("data", (String) obj);
        } else if (obj instanceof Serializable) {
            bundle.putSerializable("data", (Serializable) obj);
        } else if (obj instanceof Parcelable) {
            bundle.putParcelable("data", (Parcelable) obj);
        }
        intent.putExtra("param", bundle);
        startActivity(intent);
    }

    /**
     * 显示吐司-短
     *
     * @param msg 消息
     */
    public void showShortToast(String msg) {
        ToastUtil.showShort(msg);
    }

    public void showProgress() {
        showProgress(getProgressMsg());
    }

    public void showProgress(String msg) {
        if (progressDialog != null && progressDialog.isShowing())
            return;
        // The message is applied only when the dialog is first built, so later calls with a
        // different msg still show the first message.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(msg);
        }
        progressDialog.show();
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    public boolean isProgressShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        if (registEventBus())
            EventBus.getDefault().unregister(this);

        // Dismisses a dialog that is still showing.
        hideProgress();
    }
}
