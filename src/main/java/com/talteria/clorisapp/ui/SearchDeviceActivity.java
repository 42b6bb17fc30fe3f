/*
 * Starts adding one device described by a DeviceType and waits for it to report in, with the first
 * of two fragments shown. bindDevice picks the route from the type's id. A host runs a join thread
 * that registers hosts reported as new through DeviceRepository. A "cac-controller" goes through a
 * bind handshake on a random session topic. Every other type is one MQTT command published to a
 * host or devices topic. The first new-device report for the current user schedules a move to
 * HomeActivity. onDestroy publishes forbid-join, stops the join thread and drops any pending
 * session subscription.
 */
package com.talteria.clorisapp.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.talteria.clorisapp.base.BaseActivity;
import com.talteria.clorisapp.data.bean.local.DeviceType;
import com.talteria.clorisapp.data.bean.response.BalanceResponse;
import com.talteria.clorisapp.data.bean.response.BaseResponse;
import com.talteria.clorisapp.data.event.MqttEvent;
import com.talteria.clorisapp.data.model.BaseHostJoinProc;
import com.talteria.clorisapp.data.model.HostJoinCallback;
import com.talteria.clorisapp.data.model.HostJoinProcBC;
import com.talteria.clorisapp.data.model.HostJoinProcMC;
import com.talteria.clorisapp.manager.ServerAddressManager;
import com.talteria.clorisapp.mqtt.MqttClient;
import com.talteria.clorisapp.mqtt.MqttTopics;
import com.talteria.clorisapp.protocol.json.DeviceCommands;
import com.talteria.clorisapp.mvp.home.view.HomeActivity;
import com.talteria.clorisapp.net.callback.CallbackSubscriber;
import com.talteria.clorisapp.net.callback.ResultCallback;
import com.talteria.clorisapp.remote.device.DeviceRepository;
import com.talteria.clorisapp.util.TitleBarBinder;
import com.talteria.clorisapp.util.common.FragmentHelper;
import com.talteria.clorisapp.util.common.RandomUtil;
import com.talteria.clorisapp.widget.CustomAppBarLayout;
import com.zhhjia.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;

public class SearchDeviceActivity extends BaseActivity {
    private CustomAppBarLayout appBar;

    /**
     * Received under "data"; its id picks the join route, and its depend and carry fields fill the
     * topics and commands.
     */
    private DeviceType deviceType;

    /**
     * Process fragment first, result fragment second; only index 0 is shown when the view is
     * built.
     */
    private List<Fragment> fragments;

    private MqttClient mqttManager;

    /**
     * Ensures only the first new-device report schedules the redirect; later reports return early.
     */
    private boolean waitingForJoin = true;

    /**
     * Set only when adding a host; null for every other route.
     */
    private BaseHostJoinProc joinProc;

    /**
     * Set by startPairing and cleared after a successful bind. While set, onDestroy unsubscribes
     * its topic.
     */
    private String sessionId;

    @Override
    protected int provideContentView() {
        return R.layout.activity_search_device;
    }

    @Override
    protected boolean registEventBus() {
        return true;
    }

    @Override
    protected void initData() {
        deviceType = (DeviceType) getBundleData().getSerializable("data");

        fragments = new ArrayList<>();
        fragments.add(SearchDeviceProcessFragment.newInstance(deviceType));
        fragments.add(SearchResultFragment.init());

        mqttManager = MqttClient.getInstance(this);
    }

    @Override
    protected void initView() {
        appBar = (CustomAppBarLayout) findViewById(R.id.custom_appbar);
        TitleBarBinder.setupTitleBar(appBar, "搜索设备", new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
        FragmentHelper.loadFragments(getSupportFragmentManager(), fragments, R.id.container_search_device, 0);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate so deviceType has been read by initData.
        bindDevice();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Forbid-join goes to the control host whenever a control id exists, whichever route
        // bindDevice took.
        if (!TextUtils.isEmpty(getControlId())) {
            mqttManager.publish(MqttTopics.hostPath(getControlId()), DeviceCommands.forbidJoin());
        }

        // Stops the host join thread only if it is still running.
        if (joinProc != null && joinProc.isAlive()) {
            joinProc.stopThread();
        }

        // Drops the pairing session topic from the shared client if no bind reply has removed it.
        if (!TextUtils.isEmpty(sessionId)) {
            mqttManager.unsubscribe(MqttTopics.devicePath(sessionId));
        }
    }

    @Override
    protected int getStatusColor() {
        return R.color.white;
    }

    private String getControlId() {
        // Prefers dependHostId and falls back to dependId. With dependHostId empty and dependId
        // "h1", the result is "h1".
        return TextUtils.isEmpty(deviceType.getDependHostId()) ? deviceType.getDependId() : deviceType.getDependHostId();
    }

    /**
     * Packs the type under "data" inside the "param" bundle, which is where initData reads it
     * back.
     */
    public static void start(Context caller, DeviceType type) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", type);
        Intent intent = new Intent(caller, SearchDeviceActivity.class);
        intent.putExtra("param", bundle);
        caller.startActivity(intent);
    }

    private void bindDevice() {
        String topic, command;
        String deviceId = deviceType.get_id();

        // Adding a host: the join thread's callback registers the host with the server only when
        // it reports it as new.
        if (TextUtils.equals(deviceId, "talteria-host")) {
            joinProc = createJoinProc(deviceType.getHostType());
            joinProc.setJoinCallback(new HostJoinCallback() {
                @Override public void onReponse(String talteriaHostId, String talteriaName, boolean isNew) {
                    if (isNew) {
                        registerHost(talteriaHostId, talteriaName);
                    }
                }
            });
            joinProc.start();
            return;
        }

        if (TextUtils.equals(deviceId, "cac-controller")) {
            // The controller is announced only after the bind handshake answers, so nothing is
            // published here.
            startPairing();
            return;
        }

        switch (deviceId) {
            case "air-conditioner":
            case "air-cleaner":
                // These types go to the dependHostId topic, and the command carries dependId and
                // the type id.
                topic = MqttTopics.hostPath(deviceType.getDependHostId());
                command = DeviceCommands.setDevicePvs(deviceType.getDependId(), deviceType.get_id());
                break;
            case "vstarcam":
                topic = MqttTopics.devicesPath();
                // Position 0 adds a Vstarcam camera with the carried uid and credentials. Any
                // other position adds an Oblatix camera.
                command =
                        deviceType.getPosition() == 0 ? DeviceCommands.newVstarcamCamera(deviceType.getCarryUid(), deviceType.getCarryUser(), deviceType.getCarryPsw())
                                : DeviceCommands.newOblatixCamera();
                break;
            case "general-sensor":
                // Sensors and background music go to the dependId host topic, with values carried
                // over from the earlier screens.
                topic = MqttTopics.hostPath(deviceType.getDependId());
                command = DeviceCommands.newGeneralSensor(deviceType.getCarryUid());
                break;
            case "custom-ir":
                topic = MqttTopics.hostPath(deviceType.getDependHostId());
                command = DeviceCommands.newIrController(deviceType.getDependId());
                break;
            case "smallzhi":
                // Like the cameras, this type is announced on the shared devices topic rather than
                // to a host.
                topic = MqttTopics.devicesPath();
                command = DeviceCommands.newSmallzhi(deviceType.getCarryUid());
                break;
            case "background-music":
                topic = MqttTopics.hostPath(deviceType.getDependId());
                command = DeviceCommands.newBackgroundMusic(deviceType.getCarryUid(), deviceType.getCarryUser(), deviceType.getCarryLicense());
                break;
            default:
                topic = MqttTopics.hostPath(deviceType.getDependId());
                // Any other type asks its dependId host to allow joining for that type id.
                command = DeviceCommands.allowJoinByType(deviceType.get_id());
                break;
        }

        // One publish for every case of the switch above.
        mqttManager.publish(topic, command);
    }

    private void startPairing() {
        // A new 16-character upper-case id per attempt. Its topic is subscribed before the bind
        // request goes out, so the reply topic is listened to when the request is sent.
        sessionId = RandomUtil.randomString(16).toUpperCase();
        mqttManager.subscribe(MqttTopics.devicePath(sessionId));
        mqttManager.publish(MqttTopics.airconPath(), DeviceCommands.bindController(sessionId, deviceType.getCarryUid()));
    }

    @Subscribe
    public void onEventMainThread(final MqttEvent event) {
        String topic = event.getTopic();
        JSONObject obj;
        String resp;
        try {
            // Current-user topics carry join reports; any other topic is checked against the
            // pairing session.
            if (MqttTopics.isCurrentUser(topic)) {
                obj = new JSONObject(event.getMessage());
                resp = obj.optString("deviceType");
                if (TextUtils.equals(resp, "talteria-host") && !TextUtils.equals(deviceType.get_id(), "talteria-host")) {
                    return;// 非添加网关时忽略网关上报的消息
                }
                String cmd = obj.optString("cmd", "");
                String type = obj.optString("type", "");
                String deviceName = obj.optString("device", "");
                // Only "new" reports of type "device" with a device name count as the join
                // succeeding.
                if (TextUtils.equals(cmd, "new") && TextUtils.equals(type, "device") && !TextUtils.isEmpty(deviceName)) {
                    if (!waitingForJoin) {
                        return;
                    }
                    waitingForJoin = false;
                    scheduleHomeRedirect();
                }
            } else {
                // Only replies on the active session's topic are handled. After a successful bind
                // sessionId is null, so that topic no longer matches.
                if (TextUtils.equals(event.getTopic(), MqttTopics.devicePath(sessionId))) {
                    obj = new JSONObject(event.getMessage());
                    String cmd = obj.optString("cmd");
                    String code = obj.optString("code");
                    if (TextUtils.equals("bind", cmd)) {
                        // Captured before startPairing may replace sessionId, so the unsubscribe
                        // below drops the old session's topic and not the retry's.
                        String pairingTopic = MqttTopics.devicePath(sessionId);
                        // Code "0" means the bind succeeded. The controller is announced to its
                        // dependId host, or on the devices topic when no host is set.
                        if (TextUtils.equals(code, "0")) {
                            if (!TextUtils.isEmpty(deviceType.getDependId())) {
                                mqttManager.publish(MqttTopics.hostPath(deviceType.getDependId()), DeviceCommands.newCacController(sessionId));
                            } else {
                                mqttManager.publish(MqttTopics.devicesPath(), DeviceCommands.newStandaloneCacController(sessionId));
                            }
                            // The session id is now the controller's id, which onDestroy must not drop.
                            sessionId = null;
                        } else {
                            // Any other code retries with a fresh session id and topic.
                            startPairing();
                        }
                        mqttManager.unsubscribe(pairingTopic);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void scheduleHomeRedirect() {
        // Waits getRedirectDelay seconds and then opens home; the timer is tied to the activity
        // lifecycle.
        Observable.timer(getRedirectDelay(), TimeUnit.SECONDS).compose(this.<Long>bindToLifecycle()).observeOn(AndroidSchedulers.mainThread())
                .doOnCompleted(new Action0() {
            @Override public void call() {
                openActivity(HomeActivity.class);
            }
        }).subscribe();
    }

    private void registerHost(String talteriaHostId, String talteriaName) {
        // Sends the host id and name with the id of HomeActivity's current zone, so that zone must
        // be set. Both success and failure are ignored.
        DeviceRepository.DeviceRepositoryFactory.create().sendDeviceCommand(talteriaHostId, talteriaName, HomeActivity.currentZone.getId()).compose(this.bindToLifecycle())
                .subscribe(new CallbackSubscriber<>(new ResultCallback<BaseResponse>() {
                    @Override public void onSuccess(BaseResponse data) {
                    }

                    @Override public void onFailure(Throwable throwable) {
                    }
                }));
    }

    /**
     * The delay is 0 when deviceType is null, when the device depends on talteria-host, or when
     * adding talteria-host or an air conditioner. It is 3 seconds otherwise.
     */
    private int getRedirectDelay() {
        if (deviceType == null) {
            return 0;
        }

        // Example: a "curtain" type whose depend device is not the host gets 3 seconds.
        if (!TextUtils.equals(deviceType.getDependDevice(), "talteria-host")) {
            if (TextUtils.equals(deviceType.get_id(), "talteria-host") || TextUtils.equals(deviceType.get_id(), "air-conditioner")) {
                return 0;
            } else {
                return 3;
            }
        } else {
            return 0;
        }
    }

    private BaseHostJoinProc createJoinProc(int hostType) {
        BaseHostJoinProc joinProc;
        // The balance response supplies the MQTT broker settings passed to the join thread.
        BalanceResponse balance = ServerAddressManager.getInstance().getBalance();

        // MD and BD connect by domain, MI and BI by IP address; M types use HostJoinProcMC and B
        // types HostJoinProcBC. Unknown types fall back to the MD setup.
        switch (hostType) {
            case DeviceType.TYPE_HOST_MD:
                joinProc = new HostJoinProcMC("zhhjia", balance.getMqttDomain(), balance.getMqttPort(), balance.getMqttUser(), balance.getMqttPass(), balance.getMqttName());
                break;
            case DeviceType.TYPE_HOST_BD:
                joinProc = new HostJoinProcBC("zhhjia", balance.getMqttDomain(), balance.getMqttPort(), balance.getMqttUser(), balance.getMqttPass(), balance.getMqttName());
                break;
            case DeviceType.TYPE_HOST_MI:
                joinProc = new HostJoinProcMC("zhhjia", balance.getMqttIp(), balance.getMqttPort(), balance.getMqttUser(), balance.getMqttPass(), balance.getMqttName());
                break;
            case DeviceType.TYPE_HOST_BI:
                joinProc = new HostJoinProcBC("zhhjia", balance.getMqttIp(), balance.getMqttPort(), balance.getMqttUser(), balance.getMqttPass(), balance.getMqttName());
                break;
            default:
                joinProc = new HostJoinProcMC("zhhjia", balance.getMqttDomain(), balance.getMqttPort(), balance.getMqttUser(), balance.getMqttPass(), balance.getMqttName());
                break;
        }
        return joinProc;
    }
}
