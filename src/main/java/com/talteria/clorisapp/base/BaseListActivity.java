/*
 * Base for screens that show one RecyclerView list under a CustomAppBarLayout title bar.
 * Subclasses supply the adapter and the title, and may override the empty hooks and the -1 color
 * defaults. initView binds the title bar, applies any colors, disables pull-to-refresh, attaches
 * the adapter and then runs the header, dialog and presenter hooks. onCreate calls loadData once,
 * after the base setup has returned.
 */
package com.talteria.clorisapp.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talteria.clorisapp.util.TitleBarBinder;
import com.talteria.clorisapp.widget.CustomAppBarLayout;
import com.zhhjia.android.R;

/**
 * 列表Activity基类（BaseListFragment 的 Activity 版）
 */

public abstract class BaseListActivity extends BaseActivity {

    /**
     * Read by subclasses for paging. It is set to 20 in initData and stays 0 if an override of
     * initData skips super.
     */
    protected int pageSize;

    protected RecyclerView recyclerView;

    protected ViewGroup contentLayout;

    protected BaseQuickAdapter adapter;

    /**
     * 为RecyclerView创建适配器
     *
     * @return 适配器实例
     */
    protected abstract BaseQuickAdapter getAdapter();

    /**
     * @return 标题栏文字
     */
    protected abstract String provideTitle();

    @Override
    protected int provideContentView() {
        return R.layout.activity_common_rv_list;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 数据、适配器、布局、监听都就绪后再加载第一页
        loadData();
    }

    @Override
    protected void initData() {
        // 每页20条
        pageSize = 20;
    }

    @Override
    protected void initAdapter() {
        // initRecyclerView reads this field, so the adapter is attached only if this method ran
        // before initView. Otherwise setAdapter receives null.
        adapter = getAdapter();
    }

    @Override
    protected void initView() {
        CustomAppBarLayout appBar = (CustomAppBarLayout) findViewById(R.id.custom_appbar);
        TitleBarBinder.setupTitleBar(appBar, provideTitle(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // -1 means no background is set.
        if (getToolbarColor() != -1) {
            // getToolbarColor must return a color resource id, because it is resolved with
            // ContextCompat.getColor. A raw ARGB value would be looked up as a resource id.
            appBar.setBackgroundColor(ContextCompat.getColor(this, getToolbarColor()));
        }
        initToolbar(appBar);

        contentLayout = (ViewGroup) findViewById(R.id.group_recycler_fragment);
        if (getContentBackgroundColor() != -1) {
            // This value goes to setBackgroundResource, so it may be a drawable resource id or a
            // color resource id.
            contentLayout.setBackgroundResource(getContentBackgroundColor());
        }
        recyclerView = (RecyclerView) findViewById(R.id.rv_common_fragment);
        // 列表页不使用下拉刷新
        findViewById(R.id.refresh_common_fragment).setEnabled(false);
        // 不用加载布局的页面把它收起，免得盖住列表
        if (!hasBaseLayout()) {
            findViewById(R.id.emptylayout).setVisibility(View.GONE);
        }

        // The header, dialogs and presenter come after the RecyclerView, in this order: a
        // presenter may depend on what the header set up.
        initRecyclerView();
        initHeaderView();
        initDialog();
        initPresenter();
    }

    @Override
    protected void initListener() {
    }

    /**
     * 为RecyclerView设置布局管理器和适配器
     */
    protected void initRecyclerView() {
        // Tells RecyclerView that adapter changes never change its own size, so it can skip
        // measuring itself again on item updates.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(createLayoutManager());
        recyclerView.setAdapter(adapter);
    }

    /**
     * 设置布局管理器
     *
     * @return layout管理器
     */
    protected RecyclerView.LayoutManager createLayoutManager() {
        // The default is a vertical list. Overrides may return a grid or another manager, which
        // initRecyclerView installs before the adapter.
        return new LinearLayoutManager(this);
    }

    protected void initToolbar(CustomAppBarLayout appBar) {
    }

    protected void initHeaderView() {
    }

    protected void initDialog() {
    }

    protected void initPresenter() {
    }

    protected void loadData() {
    }

    protected int getToolbarColor() {
        return -1;
    }

    protected int getContentBackgroundColor() {
        return -1;
    }

    @Override
    protected boolean hasBaseLayout() {
        // 列表加载完成前显示加载布局，子类加载完成后调用 hide()
        return true;
    }
}
