/*
 * Single-layout adapter that lists zones, each row showing the localized zone name. Taps on the
 * row group go to the child-click listener, and the row's left margin alternates with position.
 */
package com.talteria.clorisapp.adapter;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talteria.clorisapp.data.bean.response.Zone;
import com.talteria.clorisapp.util.LanguageHelper;
import com.zhhjia.android.R;

import java.util.List;

public class AddSceneMenuAdapter extends BaseQuickAdapter {

  public AddSceneMenuAdapter(@Nullable List data) {
    super(R.layout.recycler_item_add_scene_zone, data);
  }

  @Override
  protected void convert(BaseViewHolder helper, Object item) {
    bindItem(helper, (Zone) item);
  }

  protected void bindItem(BaseViewHolder holder, Zone zone) {
    View rootView = holder.getView(R.id.group_add_condition_zone_name);
    RecyclerView.LayoutParams layoutParams =
            (RecyclerView.LayoutParams) rootView.getLayoutParams();
    // Positions 0, 2, 4 (odd when counted from one) copy the right margin onto the left, while 1,
    // 3, 5 get no left margin. Both branches set the margin because recycled holders carry the
    // previous position's params.
    if ((holder.getAdapterPosition() + 1) % 2 != 0) {
      layoutParams.leftMargin = layoutParams.rightMargin;
    } else {
      layoutParams.leftMargin = 0;
    }
    rootView.setLayoutParams(layoutParams);
    holder.setText(R.id.tv_add_condition_zone_name,
        LanguageHelper.localize(zone.getName()))
        .addOnClickListener(R.id.group_add_condition_zone_name);
  }

}
