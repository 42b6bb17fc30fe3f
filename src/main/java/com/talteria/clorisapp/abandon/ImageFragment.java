package com.talteria.clorisapp.abandon;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talteria.clorisapp.base.BaseFragment;
import com.zhhjia.android.R;

/**
 * Backs the image tab of the camera settings pager: newInstance builds it with an empty argument
 * bundle, and getFragmentView inflates the image layout for the base fragment.
 */
public class ImageFragment extends BaseFragment {

    public static ImageFragment newInstance() {
        ImageFragment fragment = new ImageFragment();
        // An empty Bundle keeps getArguments in onCreate from returning null.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    protected View getFragmentView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container.
        return inflater.inflate(R.layout.fragment_vstarcam_image, container, false);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }
}
