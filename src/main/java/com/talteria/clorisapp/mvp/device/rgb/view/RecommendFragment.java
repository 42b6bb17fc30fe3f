/*
 * Page of nine named scene colours in a three-column grid. Tapping one sends the colour as it is
 * with auto power-on, through an RgbLightController for the passed Item. Each tap posts the
 * ColorItem on EventBus, and each registered preset page clears its highlight when the item is not
 * one of its own. The preset list is built in initData and handed to the adapter in initAdapter.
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
import com.zhhjia.android.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RecommendFragment extends BaseFragment {
    private Item item;
    private LightCircleColorAdapter adapter;
    /**
     * Filled in initData; initAdapter passes it to the adapter, so initData has to come first.
     */
    private List<ColorItem> colorPresets;
    private RgbLightController presenter;

    /**
     * Parallel to presetColors, nine entries each: name i goes with colour resource i. Both must
     * keep the same length for the loop in initData.
     */
    private String[] presetNames = new String[]{
            "日常", "阅读", "就餐", "活力", "浪漫", "暖阳", "影院", "夜光", "休息"
    };
    private int[] presetColors = new int[]{
            R.color.color_light_rec_01,
            R.color.color_light_rec_02,
            R.color.color_light_rec_03,
            R.color.color_light_rec_04,
            R.color.color_light_rec_05,
            R.color.color_light_rec_06,
            R.color.color_light_rec_07,
            R.color.color_light_rec_08,
            R.color.color_light_rec_09,
    };

    public static RecommendFragment newInstance(Item item) {
        RecommendFragment fragment = new RecommendFragment();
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
        RecyclerView rv = (RecyclerView) findViewById(R.id.rv_rgb_recommend);
        rv.setHasFixedSize(true);
        // Three columns place the nine presets in three rows of three.
        rv.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        rv.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        colorPresets = new ArrayList<>();
        presenter = new RgbLightController(item);
        for (int i = 0; i < presetNames.length; i++) {
            ColorItem data = new ColorItem(presetColors[i], presetNames[i]);
            colorPresets.add(data);
        }
    }

    @Override
    protected void initListener() {
        super.initListener();
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // selectColor highlights the tapped preset. A null result stops the tap before
                // anything is posted or sent.
                ColorItem item = RecommendFragment.this.adapter.selectColor(position);
                if (item == null) return;
                // Other registered preset pages receive this post and clear their own selection.
                EventBus.getDefault().post(item);
                int colorResId = item.getId();
                int color = ContextCompat.getColor(getActivity(), colorResId);
                // Unlike the daylight page, the brightness comes from the colour's own HSV value.
                // A preset with value 0.5 sends 127, and the light is powered on first if the
                // cached power is not "1".
                presenter.setColor(color, true);
            }
        });
    }

    @Override
    protected View getFragmentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_rgb_recommend, container, false);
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
        // Tells BaseFragment to register this page on EventBus so onEventMainThread receives the
        // posts.
        return true;
    }
}
