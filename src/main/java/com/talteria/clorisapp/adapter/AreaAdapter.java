/*
 * Lists area names given as plain strings in the location row layout, hides the row's location
 * icon and sends taps on the row group to the child-click listener.
 */
package com.talteria.clorisapp.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zhhjia.android.R;

public class AreaAdapter extends BaseQuickAdapter {

  public AreaAdapter() {
    super(R.layout.recycler_item_location);
  }

  @Override
  protected void convert(BaseViewHolder helper, Object item) {
    bindItem(helper, (String) item);
  }

  protected void bindItem(BaseViewHolder holder, String area) {
    holder.setText(R.id.tv_location, area)
        .setVisible(R.id.iv_location, false)
        .addOnClickListener(R.id.group_location);
  }

}
