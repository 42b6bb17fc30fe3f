/*
 * Screen for a tunable-white light with a colour-temperature bar, a brightness bar, a power switch
 * and a three-column grid of nine named colour circles. Slider moves and switch taps go straight
 * to CtLightPresenter, which turns them into device commands. setPowerState is the only path by
 * which device state flows back into this screen. Every handler casts mPresenter to
 * CtLightPresenter, which holds as long as initPresenter keeps returning createPresenter.
 * colorItems must be built in initData before initAdapter wraps them, and colorAdapter must exist
 * before initView attaches it to the grid.
 */
package com.talteria.clorisapp.mvp.device.ct;

import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talteria.clorisapp.adapter.LightCircleColorAdapter;
import com.talteria.clorisapp.mvp.device.BaseDeviceActivity;
import com.talteria.clorisapp.mvp.device.BaseDevicePresenter;
import com.talteria.clorisapp.mvp.device.ct.contract.CtLightContract;
import com.talteria.clorisapp.mvp.device.ct.presenter.CtLightPresenter;
import com.talteria.clorisapp.mvp.device.rgb.model.ColorItem;
import com.talteria.clorisapp.util.common.DensityUtils;
import com.talteria.clorisapp.widget.colorpicker.ColorSeekBar;
import com.zhhjia.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 冷暖色调灯界面
 */
public class CtLightActivity extends BaseDeviceActivity implements CtLightContract.CtViewContract {

    private ColorSeekBar colorTempSeekBar;
    private ColorSeekBar brightnessSeekBar;
    private ImageView switchView;
    private RecyclerView recyclerView;

    /**
     * Paired by index with colorResIds. Both hold nine entries and must stay the same length,
     * because initData reads colorResIds using the bounds of colorNames.
     */
    private String[] colorNames = new String[]{
            "白炽灯光", "日光", "蜡烛光", "小火柴光", "日光灯", "演播室台灯", "白光", "弱光", "昏暗"
    };
    private int[] colorResIds = new int[]{
            R.color.color_ct_light_rec_01, R.color.color_ct_light_rec_02, R.color.color_ct_light_rec_03,
            R.color.color_ct_light_rec_04, R.color.color_ct_light_rec_05, R.color.color_ct_light_rec_06,
            R.color.color_ct_light_rec_07, R.color.color_ct_light_rec_08, R.color.color_ct_light_rec_09,
    };

    private List<ColorItem> colorItems;
    private LightCircleColorAdapter colorAdapter;

    @Override
    protected BaseDevicePresenter initPresenter() {
        return createPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Placed after super.onCreate, so the subscription and the state request go out only once
        // the base setup has run.
        super.onCreate(savedInstanceState);
        ((CtLightPresenter) mPresenter).loadState();
    }

    @Override
    protected void initData() {
        super.initData();

        colorItems = new ArrayList<>();
        // The loop bound comes from colorNames, so a name added without a matching colour id
        // throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < colorNames.length; i++) {
            colorItems.add(new ColorItem(colorResIds[i], colorNames[i]));
        }
    }

    @Override
    protected void initAdapter() {
        super.initAdapter();

        colorAdapter = new LightCircleColorAdapter(colorItems);
    }

    @Override
    protected void initView() {
        super.initView();
        colorTempSeekBar = findViewById(R.id.colorseek_ct_colortemp);
        brightnessSeekBar = findViewById(R.id.colorseek_ct_brightness);
        switchView = findViewById(R.id.iv_ct_switch);
        recyclerView = findViewById(R.id.rv_ct);

        recyclerView.setHasFixedSize(true);
        // Three columns lay the nine presets out as a 3 by 3 grid.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(colorAdapter);
    }

    @Override
    protected void initListener() {
        super.initListener();

        switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CtLightPresenter) mPresenter).togglePower();
            }
        });

        // Each callback sends a command at once; nothing is throttled here, so a drag emits one
        // command per progress change.
        colorTempSeekBar.setProgressListener(new ColorSeekBar.ProgressListener() {
            @Override
            public void onProgressChanged(double progressRate) {
                ((CtLightPresenter) mPresenter).setColorTemp(progressRate);
            }
        });

        // The fraction is forwarded unchanged; the presenter scales it to the device's 0 to 255
        // brightness range.
        brightnessSeekBar.setProgressListener(new ColorSeekBar.ProgressListener() {
            @Override
            public void onProgressChanged(double progressRate) {
                ((CtLightPresenter) mPresenter).setBrightness(progressRate);
            }
        });
    }

    @Override
    public void setPowerState(boolean isPowerOn) {
        // Only onReceive in the presenter calls this, so the icon reflects the last power value
        // the device reported rather than the last tap.
        switchView.setImageResource(isPowerOn ? R.drawable.img_light_power_open : R.drawable.img_light_power_off);
    }

    protected CtLightPresenter createPresenter() {
        return new CtLightPresenter(this, mItem);
    }

    @Override
    protected int provideContainerView() {
        return R.layout.activity_ct_light;
    }

    @Override
    protected int getBgResource() {
        return R.drawable.bg_rgbw;
    }

    @Override
    public <T> com.trello.rxlifecycle.LifecycleTransformer<T> bindToLife() {
        return this.bindToLifecycle();
    }

    @Override
    protected boolean isDarkenStatus() {
        return false;
    }

    @Override
    protected CoordinatorLayout.LayoutParams getLayoutParams() {
        // Wrap-content params pinned bottom-centre, with a 76 dp bottom margin converted to
        // pixels.
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, DensityUtils.dp2px(76.0F));
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        return params;
    }

    @Override
    protected int getHostNameTextColor() {
        return ContextCompat.getColor(this, R.color.color_host_name_light);
    }
}
