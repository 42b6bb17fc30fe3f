/*
 * Opens a host's join window for several devices and collects whichever devices report in during a
 * 60-second countdown. onCreate publishes allow-join-multi to the host's topic and starts the
 * countdown. While searching is true, MQTT reports of new devices for the current user are turned
 * into Items and added to the list. When the countdown completes, searching is cleared, later
 * reports are ignored and the screen shows the result. onStop publishes forbid-join to the same
 * host, and the finish button opens HomeActivity.
 */
package com.talteria.clorisapp.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talteria.clorisapp.adapter.ListDeviceAdapter;
import com.talteria.clorisapp.base.BaseActivity;
import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.data.bean.response.Name;
import com.talteria.clorisapp.data.event.MqttEvent;
import com.talteria.clorisapp.mqtt.MqttClient;
import com.talteria.clorisapp.mqtt.MqttTopics;
import com.talteria.clorisapp.protocol.json.DeviceCommands;
import com.talteria.clorisapp.mvp.home.view.HomeActivity;
import com.talteria.clorisapp.net.callback.CallbackSubscriber;
import com.talteria.clorisapp.net.callback.ResultCallback;
import com.talteria.clorisapp.util.TitleBarBinder;
import com.talteria.clorisapp.util.ViewUtil;
import com.talteria.clorisapp.widget.CustomAppBarLayout;
import com.talteria.clorisapp.widget.MaterialDesignProgressBar;
import com.google.gson.Gson;
import com.zhhjia.android.R;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SearchBatchDeviceActivity extends BaseActivity implements View.OnClickListener {
    private CustomAppBarLayout appBar;
    private TextView noticeText;
    private MaterialDesignProgressBar progressBar;
    private ImageView resultImage;
    private Button finishButton;
    private RecyclerView deviceList;

    /**
     * The host received under "data"; its device id forms the host topic for both the allow and
     * forbid commands.
     */
    private Item device;

    private ListDeviceAdapter deviceAdapter;

    /**
     * True from creation until the countdown completes; after that new-device reports are dropped.
     */
    private boolean searching = true;

    private MqttClient mqttManager;

    @Override
    protected int provideContentView() {
        return R.layout.activity_search_batch_device;
    }

    /**
     * Enables EventBus delivery so onEventMainThread receives MqttEvent.
     */
    @Override
    protected boolean registEventBus() {
        return true;
    }

    @Override
    protected void initData() {
        device = getBundleData().getParcelable("data");
        mqttManager = MqttClient.getInstance(this);
    }

    @Override
    protected void initView() {
        appBar = (CustomAppBarLayout) findViewById(R.id.custom_appbar);
        noticeText = (TextView) findViewById(R.id.tv_search_result_notice);
        progressBar = (MaterialDesignProgressBar) findViewById(R.id.progress_search_batch_device);
        resultImage = (ImageView) findViewById(R.id.iv_batch_search);
        finishButton = (Button) findViewById(R.id.btn_search_finish);
        deviceList = (RecyclerView) findViewById(R.id.rv_searched_devices);
        setupAppBar();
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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_search_finish:
                openActivity(HomeActivity.class);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opens the join window once per activity instance. The countdown starts right after the
        // allow command goes out.
        subscribeHost();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs on every stop, so leaving the screen even briefly closes the host's join window.
        // Nothing reopens it when the activity restarts.
        mqttManager.publish(MqttTopics.hostPath(device.getDeviceId()), DeviceCommands.forbidJoin());
    }

    private void startCountdown() {
        // interval emits 0, 1, 2... starting at once, and take(61) keeps 61 ticks (0 through 60).
        // The map turns them into 60 down to 0, and the stream is tied to the activity lifecycle.
        Observable.interval(0, 1, TimeUnit.SECONDS).take(61).compose(this.<Long>bindToLifecycle())
            .map(new Func1<Long, Long>() {
                @Override public Long call(Long aLong) {
                    return fromInt(aLong);
                }

                public Long fromInt(Long i) {
                    // Remaining seconds; tick 5 becomes 55, and the last tick 60 becomes 0.
                    return 60l - i;
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
            subscribe(new CallbackSubscriber<>(new ResultCallback<Long>() {
                @Override public void onSuccess(Long data) {
                    // Shows the remaining seconds after the searching text on each tick.
                    noticeText.setText(String.format("正在搜索设备...%s", data));
                }

                // Called after the last tick: later reports are ignored from here on, the spinner
                // gives way to the result image, and the text and image depend on whether any
                // device was found.
                @Override public void onCompleted() {
                    searching = false;
                    progressBar.setVisibility(View.GONE);
                    resultImage.setVisibility(View.VISIBLE);
                    noticeText.setText(deviceAdapter.getData().size() == 0 ? "很抱歉，未找到任何设备" : "搜索结束");
                    resultImage.setImageResource(
                            deviceAdapter.getData().size() == 0 ? R.drawable.img_net_empty : R.drawable.img_batch_search_device_result);
                    // With no devices the button is activated here and relabelled for returning
                    // home. Otherwise addDevice already activated it when the first device
                    // arrived.
                    if (deviceAdapter.getData().size() == 0) {
                        ViewUtil.setButtonActive(finishButton);
                        finishButton.setText("返回主页面");
                    }
                }

                // Countdown errors are swallowed; the screen then stays in its searching state.
                @Override public void onFailure(Throwable e) {
                }
            }));
    }

    private void setupAppBar() {
        TitleBarBinder.setupTitleBar(appBar, "批量入网", new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
    }

    private void setupRecyclerView() {
        deviceList.setHasFixedSize(true);
        deviceList.setLayoutManager(new LinearLayoutManager(this));
        deviceList.setAdapter(deviceAdapter);
    }

    private void subscribeHost() {
        mqttManager.publish(MqttTopics.hostPath(device.getDeviceId()), DeviceCommands.allowJoinMulti());
        startCountdown();
    }

    @Subscribe
    public void onEventMainThread(final MqttEvent event) {
        String topic = event.getTopic();
        // Only topics of the current user are handled; anything else is ignored.
        if (!MqttTopics.isCurrentUser(topic)) {
            return;
        }
        JSONObject obj;
        try {
            obj = new JSONObject(event.getMessage());
            String deviceType = obj.optString("deviceType", "");
            // Reports from the host itself are not devices to list.
            if (TextUtils.equals(deviceType, "talteria-host")) {
                return;
            }
            String cmd = obj.optString("cmd", "");
            String type = obj.optString("type", "");
            String deviceName = obj.optString("device", "");
            // The device's zone is taken from the report's "oldZone" field.
            String zoneId = obj.optString("oldZone", "");
            // Only "new" reports of type "device" with a non-empty device name become list
            // entries.
            if (TextUtils.equals(cmd, "new") && TextUtils.equals(type, "device") && !TextUtils.isEmpty(deviceName)) {
                if (!searching) {
                    return;
                }
                Gson gson = new Gson();
                final Item item = new Item();
                item.setDeviceId(deviceName);
                // The "name" field holds JSON text that Gson parses into a Name.
                item.setName(gson.fromJson(obj.optString("name"), Name.class));
                item.setZoneId(zoneId);
                addDevice(item);
            }
        } catch (JSONException e) {
            // A message that is not valid JSON is logged and dropped.
            e.printStackTrace();
        }
    }

    private void addDevice(final Item item) {
        // A @Subscribe method without a thread mode runs on the posting thread. The empty
        // Observable completes at once, and observeOn moves the adapter update to the main thread.
        Observable.empty().compose(this.<Object>bindToLifecycle()).observeOn(AndroidSchedulers.mainThread())
                .doOnCompleted(new Action0() {
            @Override public void call() {
                // Checked before adding, so the button is activated only when the list goes from
                // zero to one device.
                if (deviceAdapter.getData().size() == 0) {
                    ViewUtil.setButtonActive(finishButton);
                }
                deviceAdapter.addData(item);
            }
        }).subscribe();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected String getProgressMsg() {
        return "正在更新设备信息...请稍后";
    }

    @Override
    protected int getStatusColor() {
        return R.color.white;
    }
}
