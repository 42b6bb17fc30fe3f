/*
 * Shows and controls an air conditioner. The base activity supplies the frame, while this class
 * finds the controls and dial in activity_air and forwards each click or dial change to an
 * AirPresenterImpl. The presenter answers through the four show methods, which set text, a leading
 * icon, and the dial's value or bitmap flag. Saved state is loaded from onCreate and written back
 * in onStop, so settings survive leaving the screen. Every presenter call casts mPresenter, so
 * createPresenter must return an AirPresenterImpl or a subclass of it.
 */
package com.talteria.clorisapp.mvp.device.air;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talteria.clorisapp.mvp.device.BaseDeviceActivity;
import com.talteria.clorisapp.mvp.device.BaseDevicePresenter;
import com.talteria.clorisapp.widget.HalfCircleRangeView;
import com.talteria.clorisapp.widget.ItemView;
import com.zhhjia.android.R;

/**
 * 空调
 */
public class AirActivity extends BaseDeviceActivity implements AirContract.AirView {
    private TextView modeText;
    private TextView windSpeedText;
    private TextView windDirectionText;

    /**
     * Semicircular dial that shows the temperature; each change of its value is sent to the
     * presenter as text.
     */
    private HalfCircleRangeView halfCircleRangeView;
    private ImageView ivPowerOpen;
    private ImageView ivPowerClose;
    private ItemView autoView;
    private ItemView windView;
    private ItemView wetView;
    private ItemView coldView;
    private ItemView hotView;
    private ItemView windSpeedView;
    private ItemView windAutoView;
    private ItemView windManualView;

    @Override
    protected int provideContainerView() {
        return R.layout.activity_air;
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
    protected BaseDevicePresenter initPresenter() {
        // Delegates to createPresenter so a subclass can supply its own AirPresenterImpl while the
        // casts below stay valid.
        return createPresenter();
    }

    protected AirPresenterImpl createPresenter() {
        // mItem is the item initData read just before calling initPresenter.
        return new AirPresenterImpl(this, mItem);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // load redraws every view at once, so mPresenter and all views found in initView must
        // already be in place.
        super.onCreate(savedInstanceState);
        ((AirPresenterImpl) mPresenter).load();
    }

    @Override
    protected void initView() {
        // super runs first so the coordinator already holds activity_air when the lookups below
        // run.
        super.initView();
        halfCircleRangeView = (HalfCircleRangeView) findViewById(R.id.half_circle_range_air);
        modeText = (TextView) findViewById(R.id.tv_air_mode);
        windSpeedText = (TextView) findViewById(R.id.tv_air_wind_speed);
        windDirectionText = (TextView) findViewById(R.id.tv_air_wind_direction);

        ivPowerOpen = (ImageView) findViewById(R.id.iv_air_power_open);
        ivPowerClose = (ImageView) findViewById(R.id.iv_air_power_close);
        autoView = (ItemView) findViewById(R.id.itemview_air_auto);
        windView = (ItemView) findViewById(R.id.itemview_air_wind);
        wetView = (ItemView) findViewById(R.id.itemview_air_wet);
        coldView = (ItemView) findViewById(R.id.itemview_air_cold);
        hotView = (ItemView) findViewById(R.id.itemview_air_hot);
        windSpeedView = (ItemView) findViewById(R.id.itemview_air_wind_speed);
        windAutoView = (ItemView) findViewById(R.id.itemview_air_wind_auto);
        windManualView = (ItemView) findViewById(R.id.itemview_air_wind_manual);
    }

    @Override
    protected void initListener() {
        super.initListener();

        // Each control uses this activity as its click listener; onWidgetClick below dispatches on
        // the view id.
        ivPowerOpen.setOnClickListener(this);
        ivPowerClose.setOnClickListener(this);
        autoView.setOnClickListener(this);
        windView.setOnClickListener(this);
        wetView.setOnClickListener(this);
        coldView.setOnClickListener(this);
        hotView.setOnClickListener(this);
        windSpeedView.setOnClickListener(this);
        windAutoView.setOnClickListener(this);
        windManualView.setOnClickListener(this);

        // Every value change sends a command at once; for example, a dial value of 24 reaches the
        // presenter as "24".
        halfCircleRangeView.setOnValueChangeListener(new HalfCircleRangeView.OnValueChangeListener() {
            @Override
            public void onValueChanged(int value) {
                ((AirPresenterImpl) mPresenter).setTemperature(String.valueOf(value));
            }
        });
    }

    @Override
    protected void onWidgetClick(View view) {
        // Ids not listed here do nothing; each listed id maps to exactly one presenter action.
        switch (view.getId()) {
            case R.id.iv_air_power_open:
                ((AirPresenterImpl) mPresenter).onPowerOpen();
                break;
            case R.id.iv_air_power_close:
                ((AirPresenterImpl) mPresenter).onPowerClose();
                break;
            case R.id.itemview_air_auto:
                ((AirPresenterImpl) mPresenter).onModeAuto();
                break;
            case R.id.itemview_air_wet:
                ((AirPresenterImpl) mPresenter).onModeDry();
                break;
            case R.id.itemview_air_cold:
                ((AirPresenterImpl) mPresenter).onModeCold();
                break;
            case R.id.itemview_air_hot:
                ((AirPresenterImpl) mPresenter).onModeHot();
                break;
            case R.id.itemview_air_wind_speed:
                ((AirPresenterImpl) mPresenter).onWindSpeedChanged();
                break;
            case R.id.itemview_air_wind_auto:
                ((AirPresenterImpl) mPresenter).onDirectionAuto();
                break;
            case R.id.itemview_air_wind_manual:
                ((AirPresenterImpl) mPresenter).onDirectionManual();
                break;
            case R.id.itemview_air_wind:
                ((AirPresenterImpl) mPresenter).onModeWind();
                break;
        }
    }

    @Override
    public void showTemperature(int temperature) {
        // The value arrives already offset by the presenter (code plus 16).
        halfCircleRangeView.setCurrentValue(temperature);
    }

    @Override
    public void showMode(String mode, int resId, boolean isShowBitmap) {
        modeText.setText(mode);
        // The icon goes on the left only; zeros clear the other three sides.
        modeText.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
        // The presenter passes true only for auto mode.
        halfCircleRangeView.setShowBitmap(isShowBitmap);
    }

    @Override
    public void showWindSpeed(String windSpeed, int resId) {
        windSpeedText.setText(windSpeed);
        windSpeedText.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    @Override
    public void showWindDirection(String direction, int resId) {
        windDirectionText.setText(direction);
        windDirectionText.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ((AirPresenterImpl) mPresenter).saveAirControl();
    }

    @Override
    public <T> com.trello.rxlifecycle.LifecycleTransformer<T> bindToLife() {
        // Exposes the activity's Rx lifecycle transformer so streams can be tied to this screen's
        // lifecycle.
        return bindToLifecycle();
    }
}
