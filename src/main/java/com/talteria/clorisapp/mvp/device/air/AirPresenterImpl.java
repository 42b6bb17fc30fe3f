/*
 * Keeps the air conditioner's state in an AirControlHelper and turns each user action into a state
 * change plus an IR value command sent to the item's host, then redraws the part of the view that
 * changed. State is stored per device id as Gson JSON in the "device" CacheStore: load restores it
 * and redraws every view, and saveAirControl writes it back. Commands carry whatever IR code the
 * helper reports for its state at that moment.
 */
package com.talteria.clorisapp.mvp.device.air;

import android.text.TextUtils;

import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.data.model.AirControlHelper;
import com.talteria.clorisapp.protocol.json.ValueCommands;
import com.talteria.clorisapp.mvp.device.BaseDevicePresenter;
import com.talteria.clorisapp.util.common.CacheStore;
import com.google.gson.Gson;
import com.zhhjia.android.R;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class AirPresenterImpl extends BaseDevicePresenter<AirContract.AirView> implements AirContract.AirPresenter {
    /**
     * Starts at the helper's defaults; loadAirControl overwrites four of its fields from the
     * cache.
     */
    private final AirControlHelper airControl;
    private final CacheStore cache;
    private final Gson gson;

    public AirPresenterImpl(AirContract.AirView view, Item item) {
        super(view, item);
        airControl = new AirControlHelper();
        cache = new CacheStore("device");
        gson = new Gson();
    }

    private void loadAirControl() {
        // Keyed by device id; with nothing stored the defaults stay and are still drawn below.
        String value = cache.get(mItem.getDeviceId());
        if (!TextUtils.isEmpty(value)) {
            // Observable.just without a scheduler runs synchronously on subscribe, so airControl
            // is filled before refreshAllViews below.
            Observable.just(value).map(new Func1<String, AirControlHelper>() {
                @Override
                public AirControlHelper call(String json) {
                    return gson.fromJson(json, AirControlHelper.class);
                }
            }).subscribe(new Action1<AirControlHelper>() {
                @Override
                public void call(AirControlHelper helper) {
                    // Only these four fields are copied from the parsed helper; any other state it
                    // holds is ignored.
                    airControl.setAirMode(helper.getAirMode());
                    airControl.setAirTemp(helper.getAirTemp());
                    airControl.setAirVolume(helper.getAirVolume());
                    airControl.setAirWindDir(helper.getAirWindDir());
                }
            }, new Action1<Throwable>() {
                // Parse errors are swallowed, leaving the defaults in place.
                @Override
                public void call(Throwable throwable) {

                }
            });
        }
        // Runs on both a cache hit and a miss, so the view always shows some state after load.
        refreshAllViews();
    }

    /**
     * 打开空调
     */
    public void onPowerOpen() {
        // Power-on resends the code for the current state and leaves the state unchanged.
        sendIrCode();
    }

    /**
     * 关闭空调
     */
    public void onPowerClose() {
        // Power-off sends the fixed code "001" rather than a code from airControl, and airControl
        // is not changed.
        sendToHost(buildIrTopic("001"));
    }

    /**
     * 调节温度
     *
     * @param temperature 温度值
     */
    public void setTemperature(String temperature) {
        // Only the command is sent; this method does not redraw the temperature.
        airControl.setSpecifiedTemperature(temperature);
        sendIrCode();
    }

    /**
     * 自动模式
     */
    public void onModeAuto() {
        // Order matters: change state, send the code for the new state, then redraw only the mode
        // view.
        airControl.setModeAuto();
        sendIrCode();
        refreshModeView();
    }

    /**
     * 送风模式
     */
    public void onModeWind() {
        airControl.setModeWind();
        sendIrCode();
        refreshModeView();
    }

    /**
     * 除湿模式
     */
    public void onModeDry() {
        airControl.setModeDry();
        sendIrCode();
        refreshModeView();
    }

    /**
     * 制冷模式
     */
    public void onModeCold() {
        airControl.setModeCold();
        sendIrCode();
        refreshModeView();
    }

    /**
     * 制热模式
     */
    public void onModeHot() {
        airControl.setModeHot();
        sendIrCode();
        refreshModeView();
    }

    /**
     * 风速模式
     */
    public void onWindSpeedChanged() {
        // Takes no value; the speed shown afterwards is whatever getWind reports.
        airControl.setWindSpeed();
        sendIrCode();
        refreshWindSpeedView();
    }

    /**
     * 自动扫风
     */
    public void onDirectionAuto() {
        airControl.setDirectionAuto();
        sendIrCode();
        refreshDirectionView();
    }

    /**
     * 手动扫风
     */
    public void onDirectionManual() {
        airControl.setDirectionManual();
        sendIrCode();
        refreshDirectionView();
    }

    /**
     * 保存空调数据
     */
    public void saveAirControl() {
        // The whole helper is serialized, though loadAirControl reads back only four fields.
        final String json = gson.toJson(airControl);
        cache.put(mItem.getDeviceId(), json);
    }

    /**
     * 更新风速显示
     */
    private void refreshWindSpeedView() {
        String windSpeed = null;
        // If no case matches, null text and -1 are passed to the view unchanged.
        int resId = -1;
        switch (airControl.getWind()) {
            case WIND_AUTO:
                windSpeed = "自动风速";
                resId = R.mipmap.ic_air_wind_speed_auto;
                break;
            case WIND_HIGH:
                windSpeed = "风速高";
                resId = R.mipmap.ic_air_wind_speed_high;
                break;
            case WIND_MID:
                windSpeed = "风速中";
                resId = R.mipmap.ic_air_wind_speed_mid;
                break;
            case WIND_LOW:
                windSpeed = "风速低";
                resId = R.mipmap.ic_air_wind_speed_low;
                break;
        }

        getAttachedView().showWindSpeed(windSpeed, resId);
    }

    /**
     * 更新模式显示
     */
    private void refreshModeView() {
        // Stays false for every mode except auto.
        boolean isShowBitmap = false;
        String mode = null;
        int resId = -1;
        switch (airControl.getMode()) {
            case MODE_AUTO:
                mode = "自动";
                resId = R.mipmap.ic_air_mode_auto;
                isShowBitmap = true;
                break;
            case MODE_WIND:
                mode = "送风";
                resId = R.mipmap.ic_air_mode_blow_wind;
                break;
            case MODE_DRY:
                mode = "除湿";
                resId = R.mipmap.ic_air_mode_dry;
                break;
            case MODE_COLD:
                mode = "制冷";
                resId = R.mipmap.ic_air_mode_cold;
                break;
            case MODE_HOT:
                mode = "制热";
                resId = R.mipmap.ic_air_mode_hot;
                break;
        }
        getAttachedView().showMode(mode, resId, isShowBitmap);
    }

    /**
     * 更新扫风显示
     */
    private void refreshDirectionView() {
        String direction = null;
        int resSwing = -1;
        switch (airControl.getDirection()) {
            case DIRECTION_AUTO:
                resSwing = R.mipmap.ic_air_sweep_wind_auto;
                direction = "自动扫风";
                break;
            case DIRECTION_MANUAL:
                resSwing = R.mipmap.ic_air_sweep_wind_manual;
                direction = "手动扫风";
                break;
        }
        getAttachedView().showWindDirection(direction, resSwing);
    }

    /**
     * 更新温度显示
     */
    private void refreshTemperatureView() {
        // The view receives the code plus 16; for example, code 8 is shown as 24.
        int temperature = airControl.getTemperature().getCode();
        getAttachedView().showTemperature(temperature + 16);
    }

    /**
     * 刷新所有视图
     */
    private void refreshAllViews() {
        // Redraws all four parts; used once after loading.
        refreshTemperatureView();
        refreshDirectionView();
        refreshModeView();
        refreshWindSpeedView();
    }

    public void load() {
        // Public entry point called by the activity from onCreate.
        loadAirControl();
    }

    private void sendIrCode() {
        // Builds a value command from the current IR code and publishes it on the item's host
        // topic.
        sendToHost(buildIrTopic(airControl.getIRCode()));
    }

    private String buildIrTopic(String code) {
        // Uses the item's IR controller id, not its device id; the result is a command payload,
        // not a topic.
        return ValueCommands.buildValueCommand(mItem.getIrControllerId(), code);
    }
}
