/*
 * Builds a fragment whose view is the fragment_vstarcam_param layout as inflated, with no views or
 * data bound. Instances come from init(), which attaches an empty argument Bundle, so
 * getArguments() in onCreate returns that Bundle.
 */
package com.talteria.clorisapp.abandon;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talteria.clorisapp.base.BaseFragment;
import com.zhhjia.android.R;

public class VstarcamParamFragment extends BaseFragment {

  public static VstarcamParamFragment init() {
    VstarcamParamFragment fragment = new VstarcamParamFragment();
    Bundle bundle = new Bundle();

    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getArguments();
  }

  @Override
  protected View getFragmentView(LayoutInflater inflater,
      ViewGroup container) {
    // attachToRoot is false, so the view is returned unattached and the container only supplies
    // layout params.
    return inflater.inflate(R.layout.fragment_vstarcam_param, container, false);
  }

  @Override
  protected void initView() {

  }

  @Override
  protected void initData() {

  }

}
