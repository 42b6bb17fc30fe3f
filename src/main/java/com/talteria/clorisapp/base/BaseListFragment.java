/*
 * Generic list fragment built on a shared layout with a RecyclerView inside a SwipeRefreshLayout;
 * subclasses supply the adapter and load pages in loadData. BaseFragment's init order makes
 * initData reset paging and state first, then initAdapter creates the adapter and hooks up
 * load-more. initView then finds the views, attaches the adapter and enables or disables
 * pull-to-refresh. The first visible lazy load, pull-to-refresh and load-more all lead to
 * loadData, guarded by the shared loadState, so only a trigger that arrives while idle starts a
 * load.
 */
package com.talteria.clorisapp.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zhhjia.android.R;

/**
 * 列表Fragment基类
 */

public abstract class BaseListFragment<T, V extends BaseQuickAdapter<T, ? extends BaseViewHolder>>
        extends BaseFragment {

    /**
     * Reset to 0 and 20 by initData each time the view is created.
     */
    protected int pageIndex;
    protected int pageSize;

    protected RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout container;

    // 加载状态：1000 空闲，1001 加载，1002 刷新
    private int loadState;

    private V adapter;

    /**
     * 为RecyclerView创建适配器
     *
     * @return 适配器实例
     */
    protected abstract V createAdapter();

    /**
     * 初始化加载布局
     *
     * @param inflater  填充器
     * @param container 容器
     * @return 加载布局实例
     */
    @Override
    protected View getFragmentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_common_rv_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void initView() {
        container = (LinearLayout) findViewById(R.id.group_recycler_fragment);

        // 初始化recyclerView
        recyclerView = (RecyclerView) findViewById(R.id.rv_common_fragment);

        // 初始化刷新布局
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_common_fragment);

        // An overridden getFragmentView layout must keep these ids.
        if (recyclerView == null || refreshLayout == null) {
            throw new IllegalStateException("The subclass " +
                    "of ToolbarActivity must contain recyclerview and refreshLayout.");
        }

        // -1 keeps the layout's own background; any other value is set as a background resource on
        // the container.
        if (getBackgroundRes() != -1) {
            container.setBackgroundResource(getBackgroundRes());
        }
        // 初始化recyclerview数据
        init();

        // 启用下拉刷新
        if (isRefreshEnabled()) {
            // Pull-to-refresh is disabled by default, since isRefreshEnabled returns false.
            initRefresh();
        } else {
            refreshLayout.setEnabled(false);
        }
    }

    protected int getBackgroundRes() {
        return -1;
    }

    /**
     * 初始化刷新
     */
    private void initRefresh() {
        // 初始化刷新背景颜色
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh starts only when idle; for example, a pull during the first lazy load,
                // while loadState is 1001, starts nothing.
                if (loadState == 1000) {
                    loadState = 1002;

                    loadData();
                }
            }
        });
    }

    /**
     * 为RecyclerView设置适配器数据
     */
    protected void init() {
        // Attaches the adapter created earlier in initAdapter, which BaseFragment.init runs before
        // initView.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(createLayoutManager());
        recyclerView.setAdapter(adapter);

        // Assumes the item animator is a SimpleItemAnimator, as RecyclerView's default one is.
        if (isChangeAnimationDisabled()) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }

        // Hook that runs after the layout manager and adapter are attached.
        onRecyclerReady();
    }

    @Override
    public void initAdapter() {
        // A new adapter is created on every view creation, replacing any that getAdapter built
        // earlier.
        adapter = createAdapter();

        if (isLoadMoreEnabled()) {
            adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    // Load-more starts a load only when idle and marks state 1001 first, so
                    // repeated scroll triggers during a load are ignored.
                    if (loadState == 1000) {
                        loadState = 1001;

                        loadData();
                    }
                }
            }, recyclerView);
        }

        // The load animation needs both load-more and the animation flag to be enabled.
        if (isLoadMoreEnabled() && isLoadAnimationEnabled()) {
            adapter.openLoadAnimation();
        }
    }

    @Override
    public void initData() {
        // Runs first in the init order, so every new view starts at page 0 in the idle state.
        pageIndex = 0;
        pageSize = 20;

        loadState = 1000;
    }

    @Override
    public void initListener() {

    }

    @Override
    protected boolean hasBaseLayout() {
        return false;
    }

    /**
     * Final, so the first visible load always goes through loadData; subclasses override loadData
     * instead of this method.
     */
    @Override
    protected final void lazyLoad() {
        // 设置加载状态
        loadState = 1001;
        loadData();
    }

    protected void loadData() {

    }

    protected V getAdapter() {
        // Builds the adapter on demand when it is requested before initAdapter has run.
        if (adapter == null) {
            adapter = createAdapter();
        }
        return adapter;
    }

    /**
     * 设置布局管理器
     *
     * @return layout管理器
     */
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Defaults to a vertical linear list.
        return new LinearLayoutManager(getActivity());
    }

    /**
     * 是否启用下拉刷新
     *
     * @return true  启用
     * false 不启用
     */
    protected boolean isRefreshEnabled() {
        return false;
    }

    /**
     * 是否启用上拉加载
     *
     * @return true  启用
     * false 不启用
     */
    protected boolean isLoadMoreEnabled() {
        return false;
    }

    /**
     * 是否禁用item变更动画
     *
     * @return true  禁用
     * false 不禁用
     */
    protected boolean isChangeAnimationDisabled() {
        return false;
    }

    /**
     * 是否开启加载动画
     *
     * @return true  开启
     * false 不开启
     */
    protected boolean isLoadAnimationEnabled() {
        return false;
    }

    protected void onRecyclerReady() {

    }
}
