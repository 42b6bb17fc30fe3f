/*
 * Page of white-light presets: six named colours in a grid, plus a colour-temperature bar and a
 * brightness bar, all sending through an RgbLightController. initData builds the preset list from
 * two parallel arrays, and initAdapter hands that list to the adapter. Tapping a preset selects
 * it, posts the ColorItem on EventBus and sends its colour with the bar's brightness and auto
 * power-on. Each registered preset page receives that post and clears its own selection when the
 * item is not one of its presets. This keeps one preset highlighted across the pages.
 */
package com.talteria.clorisapp.mvp.device.rgb.view;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talteria.clorisapp.adapter.LightCircleColorAdapter;
import com.talteria.clorisapp.base.BaseFragment;
import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.mvp.device.rgb.model.ColorItem;
import com.talteria.clorisapp.mvp.device.rgb.presenter.RgbLightController;
import com.talteria.clorisapp.widget.colorpicker.ColorSeekBar;
import com.zhhjia.android.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DaylightFragment extends BaseFragment {
    private Item item;
    private LightCircleColorAdapter adapter;
    /**
     * The adapter is built from this list in initAdapter, so initData must already have filled it.
     */
    private List<ColorItem> colorPresets;
    private RgbLightController presenter;
    private ColorSeekBar temperatureBar;
    private ColorSeekBar brightnessBar;

    /**
     * Parallel to presetColors: entry i pairs name i with colour resource i. initData indexes both
     * up to presetNames.length, so the arrays must stay the same length.
     */
    private String[] presetNames = new String[]{
            "白炽灯光", "日光", "蜡烛光", "小火柴光", "日光灯", "演播室台灯"
    };
    private int[] presetColors = new int[]{
            R.color.color_light_daylight_01,
            R.color.color_light_daylight_02,
            R.color.color_light_daylight_03,
            R.color.color_light_daylight_04,
            R.color.color_light_daylight_05,
            R.color.color_light_daylight_06,
    };


    public static DaylightFragment newInstance(Item item) {
        DaylightFragment fragment = new DaylightFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", item);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            item = getArguments().getParcelable("data");
        }
    }

    @Override
    protected void initAdapter() {
        adapter = new LightCircleColorAdapter(colorPresets);
    }

    @Override
    protected void initView() {
        RecyclerView rv = (RecyclerView) findViewById(R.id.rv_rgb_daylight);
        temperatureBar = (ColorSeekBar) findViewById(R.id.colorseek_colortemp);
        brightnessBar = (ColorSeekBar) findViewById(R.id.colorseek_brightness);
        rv.setHasFixedSize(true);
        // Three columns lay the six presets out in two rows.
        rv.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        rv.setAdapter(adapter);
    }


    @Override
    protected void initListener() {
        super.initListener();
        temperatureBar.setProgressListener(new ColorSeekBar.ProgressListener() {
            @Override
            public void onProgressChanged(final double progress) {
                // The controller maps progress piecewise: 0 gives 6500, 0.5 gives 3500 and 1 gives
                // 2700.
                presenter.setColorTemperature(progress);
            }
        });
        brightnessBar.setProgressListener(new ColorSeekBar.ProgressListener() {
            @Override
            public void onProgressChanged(final double progress) {
                presenter.setBrightness(progress);
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // selectColor marks the tapped preset in the adapter. A null result ends the tap
                // with nothing posted or sent.
                ColorItem item = DaylightFragment.this.adapter.selectColor(position);
                if (item == null) return;
                // The post comes before the send. This page's own subscriber also gets it, finds a
                // matching preset and keeps the selection.
                EventBus.getDefault().post(item);
                int colorResId = item.getId();
                // The ColorItem id holds a colour resource id, which is resolved here to a packed
                // ARGB colour.
                int color = ContextCompat.getColor(getActivity(), colorResId);
                // autoOpen true: if the cached power is not "1", a power-on command goes out
                // before the colour.
                presenter.setColorWithBrightness(color, brightnessBar.getCurrentProgress(), true);
            }
        });
    }

    @Override
    protected void initData() {
        presenter = new RgbLightController(item);
        colorPresets = new ArrayList<>();
        // Uses the names' length as the count, so presetColors[i] must exist for every name.
        for (int i = 0; i < presetNames.length; i++) {
            ColorItem data = new ColorItem(presetColors[i], presetNames[i]);
            colorPresets.add(data);
        }
    }

    @Override
    protected View getFragmentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_rgb_daylight, container, false);
    }

    @Subscribe
    public void onEventMainThread(ColorItem item) {
        boolean isInner = false;
        for (ColorItem i : colorPresets) {
            if (i.equals(item)) {
                isInner = true;
                break;
            }
        }
        if (!isInner) {
            adapter.clearSelection();
        }
    }

    @Override
    protected boolean registEventBus() {
        // Returning true lets BaseFragment register this fragment with EventBus, which the
        // @Subscribe method needs.
        return true;
    }
}
