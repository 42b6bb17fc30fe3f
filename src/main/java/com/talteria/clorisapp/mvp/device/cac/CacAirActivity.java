/*
 * Air-conditioner control screen showing set and indoor temperature, a status line, power, four
 * mode buttons and three fan-speed buttons. Each user action goes to CacControlPresenter as a
 * string value. The presenter pushes state back through the CacAirView setters and chooses every
 * drawable id; the activity only applies them. The temperature dial starts locked and is unlocked
 * only through setControlEnabled(true).
 */
package com.talteria.clorisapp.mvp.device.cac;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talteria.clorisapp.mvp.device.BaseDeviceActivity;
import com.talteria.clorisapp.mvp.device.BaseDevicePresenter;
import com.talteria.clorisapp.widget.HalfCircleRangeView;
import com.talteria.clorisapp.widget.ItemView;
import com.zhhjia.android.R;

/**
 * 类描述：空调控制
 */
public class CacAirActivity extends BaseDeviceActivity implements CacAirContract.CacAirView {

    /**
     * Semicircular temperature dial; it displays the set point and, once enabled, reports changes
     * made by the user.
     */
    private HalfCircleRangeView tempRangeView;
    private TextView indoorTempText;
    private TextView statusText;
    /**
     * Mode buttons (wind, wet, cold, hot) and fan-speed buttons (low, mid, high). Their images
     * change only when the presenter calls the setters, never directly on click.
     */
    private ItemView windItem;
    private ItemView wetItem;
    private ItemView coldItem;
    private ItemView hotItem;
    private ItemView windLowItem;
    private ItemView windMidItem;
    private ItemView windHighItem;
    private ImageView powerImage;

    @Override
    protected BaseDevicePresenter initPresenter() {
        return createPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The cast relies on the CacControlPresenter from createPresenter. refreshState asks for
        // the device's current state so the setters below can fill the screen.
        super.onCreate(savedInstanceState);
        ((CacControlPresenter) mPresenter).refreshState();
    }

    @Override
    protected int getBgResource() {
        return R.drawable.bg_sensor;
    }

    @Override
    protected boolean isDarkenStatus() {
        return false;
    }

    @Override
    protected int provideContainerView() {
        return R.layout.activity_cac_air;
    }

    protected CacControlPresenter createPresenter() {
        return new CacControlPresenter(this, mItem);
    }

    @Override
    protected void initView() {
        super.initView();
        tempRangeView = (HalfCircleRangeView) findViewById(R.id.half_circle_range_cac_air);
        indoorTempText = (TextView) findViewById(R.id.tv_cac_air_cur_temp);
        statusText = (TextView) findViewById(R.id.tv_cac_air_status);
        powerImage = (ImageView) findViewById(R.id.iv_cac_air_power);
        windItem = (ItemView) findViewById(R.id.itemview_cac_air_wind);
        wetItem = (ItemView) findViewById(R.id.itemview_cac_air_wet);
        coldItem = (ItemView) findViewById(R.id.itemview_cac_air_cold);
        hotItem = (ItemView) findViewById(R.id.itemview_cac_air_hot);
        windLowItem = (ItemView) findViewById(R.id.itemview_cac_air_wind_low);
        windMidItem = (ItemView) findViewById(R.id.itemview_cac_air_wind_mid);
        windHighItem = (ItemView) findViewById(R.id.itemview_cac_air_wind_high);

        // The dial starts locked; only setControlEnabled(true) unlocks it for input.
        tempRangeView.setEnableControl(false);
    }

    @Override
    protected void initListener() {
        super.initListener();
        powerImage.setOnClickListener(this);
        windItem.setOnClickListener(this);
        wetItem.setOnClickListener(this);
        coldItem.setOnClickListener(this);
        hotItem.setOnClickListener(this);
        windLowItem.setOnClickListener(this);
        windMidItem.setOnClickListener(this);
        windHighItem.setOnClickListener(this);

        // Every value the dial reports is sent at once as a decimal string; for example, 24
        // becomes "24".
        tempRangeView.setOnValueChangeListener(new HalfCircleRangeView.OnValueChangeListener() {
            @Override
            public void onValueChanged(int value) {
                ((CacControlPresenter) mPresenter).sendTemperature(String.valueOf(value));
            }
        });
    }

    @Override
    protected void onWidgetClick(View view) {
        // Power toggles from the stored "power" property: "1" sends "0", and any other value,
        // including a missing one, sends "1". Modes send "4", "2", "1" and "8", and fan speeds
        // "4", "2" and "1", as given. The buttons here do not redraw until the presenter reports
        // back.
        super.onWidgetClick(view);
        switch (view.getId()) {
            case R.id.iv_cac_air_power:
                ((CacControlPresenter) mPresenter).sendPower(TextUtils.equals(mItem.getDeviceProp("power"), "1") ? "0" : "1");
                break;
            case R.id.itemview_cac_air_wind:
                ((CacControlPresenter) mPresenter).sendMode("4");
                break;
            case R.id.itemview_cac_air_wet:
                ((CacControlPresenter) mPresenter).sendMode("2");
                break;
            case R.id.itemview_cac_air_cold:
                ((CacControlPresenter) mPresenter).sendMode("1");
                break;
            case R.id.itemview_cac_air_hot:
                ((CacControlPresenter) mPresenter).sendMode("8");
                break;
            case R.id.itemview_cac_air_wind_low:
                ((CacControlPresenter) mPresenter).sendWindSpeed("4");
                break;
            case R.id.itemview_cac_air_wind_mid:
                ((CacControlPresenter) mPresenter).sendWindSpeed("2");
                break;
            case R.id.itemview_cac_air_wind_high:
                ((CacControlPresenter) mPresenter).sendWindSpeed("1");
                break;
            default:
                break;
        }
    }

    /**
     * A value that is not an integer, such as "abc" or null, is logged and replaced by 16, so the
     * dial always receives a number.
     */
    @Override
    public void setCurrentTemp(String value) {
        int temp;
        try {
            temp = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            temp = 16;
        }
        tempRangeView.setCurrentValue(temp);
    }

    @Override
    public void setIndoorTemp(String indoor) {
        // Example: "26" shows as "室内温度：26℃". The text is inserted as is, so null appears literally
        // as "null".
        indoorTempText.setText(String.format("室内温度：%s℃", indoor));
    }

    @Override
    public void setStatusText(CharSequence statusDesc) {
        statusText.setText(statusDesc);
    }

    @Override
    public void setPowerImage(int resId) {
        powerImage.setImageResource(resId);
    }

    @Override
    public void setModeImages(int coldRes, int wetRes, int windRes, int hotRes) {
        // The argument order is cold, wet, wind, hot, which differs from the order the fields are
        // declared in.
        coldItem.setImage(coldRes);
        wetItem.setImage(wetRes);
        windItem.setImage(windRes);
        hotItem.setImage(hotRes);
    }

    @Override
    public void setWindSpeedImages(int lowRes, int middleRes, int highRes) {
        windLowItem.setImage(lowRes);
        windMidItem.setImage(middleRes);
        windHighItem.setImage(highRes);
    }

    @Override
    public void setControlEnabled(boolean enabled) {
        tempRangeView.setEnableControl(enabled);
    }

    @Override
    public <T> com.trello.rxlifecycle.LifecycleTransformer<T> bindToLife() {
        return null;
    }
}
