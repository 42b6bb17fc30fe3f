/*
 * Shows a device-search countdown and then a not-found state. `initData` picks a 20-second timeout
 * for a fixed set of device types and 60 seconds for everything else. `init` then ticks once per
 * second and shows the seconds left. When the count ends, it swaps the progress bar for an empty
 * image and a not-found message.
 */
package com.talteria.clorisapp.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talteria.clorisapp.base.BaseFragment;
import com.talteria.clorisapp.data.bean.local.DeviceType;
import com.talteria.clorisapp.net.callback.CallbackSubscriber;
import com.talteria.clorisapp.net.callback.ResultCallback;
import com.talteria.clorisapp.widget.MaterialDesignProgressBar;
import com.zhhjia.android.R;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 搜索过程 Fragment
 */
public class SearchDeviceProcessFragment extends BaseFragment {

    private TextView noticeText;
    private ImageView iconView;
    private MaterialDesignProgressBar progressBar;

    /**
     * Creates the fragment with the device type as its argument.
     */
    public static SearchDeviceProcessFragment newInstance(DeviceType deviceType) {
        SearchDeviceProcessFragment fragment = new SearchDeviceProcessFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("data", deviceType);
        fragment.setArguments(bundle);

        return fragment;
    }


    /**
     * Seconds the countdown starts from; set in `initData` and read when `init` builds the chain.
     */
    private int timeoutSeconds;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        noticeText = (TextView) findViewById(R.id.tv_search_device_notice);
        iconView = (ImageView) findViewById(R.id.iv_search_device);
        progressBar = (MaterialDesignProgressBar) findViewById(R.id.progress_search_device);
        init();
    }


    /**
     * Ticks are produced on an io thread but observed on the main thread, where the text and views
     * are updated.
     */
    private void init() {
        // counts down once per second until the timeout is reached
        Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .take(timeoutSeconds + 1)
                .compose(this.<Long>bindToLifecycle())
                .map(new Func1<Long, Long>() {

                    @Override
                    public Long call(Long tick) {
                        // Because of `take(timeoutSeconds + 1)`, tick runs from 0 to
                        // `timeoutSeconds`, so the shown value counts down from the timeout to 0.
                        // With 60 the text shows 60, 59, … 0.
                        return timeoutSeconds - tick;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CallbackSubscriber<>(new ResultCallback<Long>() {
                    @Override
                    public void onSuccess(Long data) {
                        noticeText.setText(String.format("正在搜索设备...(%s)", data));
                    }

                    @Override
                    public void onCompleted() {
                        // Reached only after the tick showing 0, when the stream completes; if the
                        // subscription is ended earlier, this does not run.
                        progressBar.setVisibility(View.GONE);

                        iconView.setVisibility(View.VISIBLE);
                        iconView.setImageResource(R.drawable.img_net_empty);
                        noticeText.setText("很抱歉,未找到任何设备");
                    }

                    @Override
                    public void onFailure(Throwable e) {

                    }
                }));
    }

    @Override
    protected void initData() {
        // A missing device type falls back to the 60-second timeout.
        DeviceType deviceType = (DeviceType) getArguments().getSerializable("data");
        if (deviceType != null && isQuickSearchType(deviceType.get_id())) {
            timeoutSeconds = 20;
        } else {
            timeoutSeconds = 60;
        }
    }

    @Override
    protected View getFragmentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_search_process, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Device types whose search uses the shorter timeout.
     */
    private boolean isQuickSearchType(String deviceType) {
        // Exact, case-sensitive match of the type id against six fixed names.
        return TextUtils.equals(deviceType, "air-conditioner")
                || TextUtils.equals(deviceType, "custom-ir")
                || TextUtils.equals(deviceType, "air-cleaner")
                || TextUtils.equals(deviceType, "projector")
                || TextUtils.equals(deviceType, "stb")
                || TextUtils.equals(deviceType, "dvd");
    }
}
