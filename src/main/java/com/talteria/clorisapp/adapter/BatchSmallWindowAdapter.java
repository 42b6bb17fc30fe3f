/*
 * Lists zones as checkable rows, each a SelectEntity wrapping a Zone. Each row shows a checked or
 * grey unchecked icon and the localized zone name, and taps on the row go to the child-click
 * listener. Both getters scan the current data in list order and return the selected zones, or
 * only their ids, in a new list that is empty when nothing is selected.
 */
package com.talteria.clorisapp.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talteria.clorisapp.data.bean.aux.SelectEntity;
import com.talteria.clorisapp.data.bean.response.Zone;
import com.talteria.clorisapp.util.LanguageHelper;
import com.zhhjia.android.R;

import java.util.ArrayList;
import java.util.List;

public class BatchSmallWindowAdapter extends BaseQuickAdapter {

  public BatchSmallWindowAdapter(@Nullable List data) {
    super(R.layout.recycler_item_batch_small_window, data);
  }

  @Override
  protected void convert(BaseViewHolder helper, Object item) {
    bindItem(helper, (SelectEntity<Zone>) item);
  }

  protected void bindItem(BaseViewHolder holder, SelectEntity<Zone> entity) {
    holder.setImageResource(R.id.iv_batch_small_window_check, getCheckIcon(entity.isSelected()))
        .setText(R.id.tv_batch_small_window_zone_name,
            LanguageHelper.localize(entity.getData().getName()))
        .addOnClickListener(R.id.group_batch_small_window_item);
  }

  /**
   * 获取选中的区域
   */
  public List<Zone> getSelectedZones() {
    List<Zone> zones = new ArrayList<>();
    // mData is cast without a check, so a row that is not a SelectEntity<Zone> throws
    // ClassCastException while iterating.
    for (SelectEntity<Zone> entity : (List<SelectEntity<Zone>>) mData) {
      if (entity.isSelected()) {
        zones.add(entity.getData());
      }
    }
    return zones;
  }

  /**
   * 获取选中的所在区域的id
   */
  public List<String> getSelectedZoneIds() {
    List<String> zones = new ArrayList<>();
    for (SelectEntity<Zone> entity : (List<SelectEntity<Zone>>) mData) {
      if (entity.isSelected()) {
        zones.add(entity.getData().getId());
      }
    }
    return zones;
  }

  private int getCheckIcon(boolean isChecked) {
    return isChecked ? R.mipmap.ic_checked : R.mipmap.ic_unchecked_gray;
  }

}
