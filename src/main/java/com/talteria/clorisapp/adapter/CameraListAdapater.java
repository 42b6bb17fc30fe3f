/*
 * Lists camera items in one row layout, showing each item's localized name and the localized name
 * of its zone, and sends taps on the row group to the child-click listener. Every bound object is
 * cast to Item, so any other type fails at bind time.
 */
package com.talteria.clorisapp.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.util.LanguageHelper;
import com.zhhjia.android.R;

public class CameraListAdapater extends BaseQuickAdapter {

  public CameraListAdapater() {
    super(R.layout.recycler_item_camera);
  }

  @Override
  protected void convert(BaseViewHolder helper, Object item) {
    bindItem(helper, (Item) item);
  }

  protected void bindItem(BaseViewHolder holder, Item item) {
    holder.setText(R.id.tv_camera_list_camera_name,
        LanguageHelper.localize(item.getName()))
        .setText(R.id.tv_camera_list_zone_name,
            LanguageHelper.localize(item.getZoneName()))
        .addOnClickListener(R.id.group_camera_list_camera);
  }

}
