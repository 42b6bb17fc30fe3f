/*
 * Lists selectable property values for a scene device. Row types are plain tick rows (10), tick
 * rows with an editable range (13), 16dp dividers (11) and notice rows (12). Tick and range rows
 * show a tick icon when their value is selected and send taps to the child-click listener; range
 * rows also report taps on their underlined range text. updateRange writes new bounds into a range
 * row and refreshes only that row, so the next bind shows the new text.
 */
package com.talteria.clorisapp.adapter;

import android.graphics.Paint;
import android.text.TextUtils;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.talteria.clorisapp.data.bean.aux.MultiEntity;
import com.talteria.clorisapp.data.bean.response.Name;
import com.talteria.clorisapp.data.bean.response.Property;
import com.talteria.clorisapp.util.LanguageHelper;
import com.zhhjia.android.R;

import java.util.List;

public class AddSceneDeviceAdapter extends BaseMultiItemQuickAdapter {

  public AddSceneDeviceAdapter(List data) {
    super(data);
    addItemType(10,
            R.layout.recycler_ticking_item);
    addItemType(13,
            R.layout.recycler_ticking_range_item);
    addItemType(11,
            R.layout.recycler_item_dividing_16dp);
    addItemType(12,
            R.layout.recycler_notice_item);
  }

  @Override
  protected void convert(BaseViewHolder helper, Object item) {
    bindItem(helper, (MultiItemEntity) item);
  }

  protected void bindItem(BaseViewHolder holder, MultiItemEntity itemEntity) {
    int itemType = holder.getItemViewType();
    switch (itemType) {
      case 10:
        if (itemEntity instanceof Property.Value) {
          Property.Value value = (Property.Value) itemEntity;
          holder.setText(R.id.tv_ticking, value.getItemShowName())
              .setVisible(R.id.iv_ticking, value.isSelected())
              .addOnClickListener(R.id.group_ticking);
        }
        break;
      case 13:
        if (itemEntity instanceof Property.Value) {
          TextView tvRange = holder.getView(R.id.tv_range);
          // The underline flag is added to the paint's existing flags.
          tvRange.getPaint().setFlags(tvRange.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
          Property.Value value = (Property.Value) itemEntity;
          // A range value's id holds "from,to". For example, id "16,30" with suffix "℃" displays
          // "16 ~ 30℃". An id without a comma throws ArrayIndexOutOfBoundsException when index 1
          // is read.
          holder.setText(R.id.tv_range_ticking, LanguageHelper.localize(value.getPropertyName()) + ": ")
              .setText(R.id.tv_range, formatRange(value.getId().split(",")[0], value.getId().split(",")[1], value))
              .setVisible(R.id.iv_range_ticking, value.isSelected())
              .addOnClickListener(R.id.tv_range)
              .addOnClickListener(R.id.group_range_ticking);
        }
        break;
      case 11:
        break;
      case 12:
        if (itemEntity instanceof MultiEntity) {
          // Notice rows wrap a Name in MultiEntity. The cast assumes getData() returns a Name and
          // throws ClassCastException otherwise.
          holder.setText(R.id.tv_notice, LanguageHelper.localize((Name) ((MultiEntity) itemEntity).getData()));
        }
        break;
      default:
        break;

    }
  }

  /**
   * 修改状态配置
   */
  public void updateRange(Property.Value value, int from, int to) {
    // Finds the first range row whose property id equals value's and skips all other rows. If no
    // row matches, nothing changes.
    for (int i = 0; i < getData().size(); i++) {
      MultiItemEntity entity = (MultiItemEntity) getData().get(i);
      int type = entity.getItemType();
      if (type == 13) {
        if (entity instanceof Property.Value) {
          Property.Value item = (Property.Value) entity;
          if (!TextUtils.equals(item.getPropertyId(), value.getPropertyId())) {
            continue;
          }
          // id is rewritten in the same "from,to" form that bindItem splits, so 10 and 25 give
          // "10,25" and stay in step with curRange.
          item.setId(String.format("%s,%s", from, to));
          item.getCurRange().setFrom(from);
          item.getCurRange().setTo(to);
          // Only the matched position is rebound. Returning ends the scan, so later rows with the
          // same property id are not updated.
          notifyItemChanged(i);
          return;
        }
      }
    }
  }

  /**
   * 格式化范围文本
   */
  private String formatRange(String from, String to, Property.Value value) {
    return String.format("%s ~ %s%s", from, to, value.getSuffix());
  }

}
