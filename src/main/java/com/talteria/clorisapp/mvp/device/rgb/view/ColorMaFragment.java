/*
 * Free-colour page. A colour picker and a brightness bar both drive an RgbLightController for the
 * Item passed in the arguments. A picked colour is sent with the bar's current brightness and
 * without auto power-on; moving the bar sends brightness alone.
 */
package com.talteria.clorisapp.mvp.device.rgb.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talteria.clorisapp.base.BaseFragment;
import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.mvp.device.rgb.presenter.RgbLightController;
import com.talteria.clorisapp.widget.colorpicker.ColorPickerView;
import com.talteria.clorisapp.widget.colorpicker.ColorSeekBar;
import com.zhhjia.android.R;

public class ColorMaFragment extends BaseFragment {
    /**
     * Read from the arguments in onCreate; it stays null when the fragment was built without
     * newInstance.
     */
    private Item item;
    private RgbLightController presenter;

    private ColorPickerView colorPicker;
    private ColorSeekBar brightnessBar;

    public static ColorMaFragment newInstance(Item item) {
        ColorMaFragment fragment = new ColorMaFragment();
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
    protected void initView() {
        brightnessBar = (ColorSeekBar) findViewById(R.id.colorseek_colorma_brightness);
        colorPicker = (ColorPickerView) findViewById(R.id.colorpicker);
    }

    @Override
    protected void initListener() {
        super.initListener();
        brightnessBar.setProgressListener(new ColorSeekBar.ProgressListener() {
            @Override
            public void onProgressChanged(final double progress) {
                // The progress is passed through unchanged, and the controller multiplies it by
                // 255.
                presenter.setBrightness(progress);
            }
        });
        colorPicker.setColorListener(new ColorPickerView.ColorListener() {
            @Override
            public void onColorChanged(int color) {
                // The picked colour's own brightness is discarded in favour of the bar's. With
                // autoOpen false, a light that is off stays off.
                presenter.setColorWithBrightness(color, brightnessBar.getCurrentProgress(), false);
            }
        });
    }

    @Override
    protected void initData() {
        // Both listeners dereference presenter, so it has to be set before the first picker or bar
        // callback.
        presenter = new RgbLightController(item);
    }

    @Override
    protected View getFragmentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_rgb_colorma, container, false);
    }
}
