/*
 * Lists devices found by a search as they arrive over the EventBus and offers a finish button.
 * Each `Item` event is appended to the adapter's list. The finish button leads to `HomeActivity`
 * only while that list is still empty.
 */
package com.talteria.clorisapp.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.talteria.clorisapp.adapter.ListDeviceAdapter;
import com.talteria.clorisapp.base.BaseFragment;
import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.mvp.home.view.HomeActivity;
import com.talteria.clorisapp.util.common.Logger;
import com.zhhjia.android.R;

import org.greenrobot.eventbus.Subscribe;

/**
 * 搜索结果 Fragment
 */
public class SearchResultFragment extends BaseFragment implements View.OnClickListener {

    public static SearchResultFragment init() {
        SearchResultFragment fragment = new SearchResultFragment();
        return fragment;
    }


    private Button finishButton;
    /**
     * Holds the found devices; starts empty and only grows through `onEventMainThread`.
     */
    private ListDeviceAdapter deviceAdapter;
    private RecyclerView recyclerView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        finishButton = (Button) findViewById(R.id.btn_search_finish);
        recyclerView = (RecyclerView) findViewById(R.id.rv_searched_devices);
        setupRecyclerView();
    }


    @Override
    protected void initAdapter() {
        deviceAdapter = new ListDeviceAdapter();
    }

    @Override
    protected void initListener() {
        finishButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }


    @Override
    protected String getProgressMsg() {
        return getString(R.string.progress_update_device);
    }

    @Override
    protected View getFragmentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_search_result, container, false);
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_search_finish) {
            // With one or more devices listed, the tap does nothing here.
            if (deviceAdapter.getData().size() <= 0) {
                openActivity(HomeActivity.class);
            }
        }
    }

    private void setupRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.rv_searched_devices);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(deviceAdapter);
    }

    /**
     * 配置子类是否使用eventbus
     */
    @Override
    protected boolean registEventBus() {
        // Returning true opts this fragment into EventBus registration, which is how the `Item`
        // events below reach it.
        return true;
    }


    /**
     * Each posted `Item` is appended at the end, so devices show in arrival order; an item posted
     * twice is added twice.
     */
    @Subscribe
    public void onEventMainThread(Item item) {
        Logger.log("BaseFragment", "收到信息咯");
        deviceAdapter.addData(item);
    }
}
