/*
 * Shows the items that can be added to a scene: column headers (type 1), body rows (type 0) and
 * 16dp dividers (type 2). Body rows show an icon chosen from the item's scene icon type, the
 * localized item name and an optional arrow. Taps on a body row's group go to the child-click
 * listener.
 */
package com.talteria.clorisapp.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.talteria.clorisapp.data.bean.response.Column;
import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.util.ImageResolver;
import com.talteria.clorisapp.util.LanguageHelper;
import com.zhhjia.android.R;

import java.util.List;

public class AddSceneItemListAdapter extends BaseMultiItemQuickAdapter {

  public AddSceneItemListAdapter(@Nullable List data) {
    super(data);
    addItemType(0,
        R.layout.recycler_item_add_scene_item_body);
    addItemType(1,
        R.layout.recycler_item_add_scene_item_header);
    addItemType(2,
        R.layout.recycler_item_dividing_16dp);
  }

  @Override
  protected void convert(BaseViewHolder helper, Object item) {
    bindItem(helper, (MultiItemEntity) item);
  }

  protected void bindItem(BaseViewHolder holder, MultiItemEntity itemEntity) {
    int itemType = holder.getItemViewType();
    switch (itemType) {
      case 0:
        if (itemEntity instanceof Item) {
          ImageResolver imageResolver = ImageResolver.getInstance();
          Item item = (Item) itemEntity;
          holder.setImageResource(R.id.tv_add_scene_item_icon,
              imageResolver.getImageResLoggedOrLogo(item.getIconTypeOfScene()))
              .setText(R.id.tv_add_sene_item_name, LanguageHelper.localize(item.getName()))
              .setVisible(R.id.iv_add_scene_item_arrow, isArrowVisible(item))
              .addOnClickListener(R.id.group_add_scene_item);
        }
        break;
      case 1:
        // Header rows are Column entities, and only the localized column name is bound.
        if (itemEntity instanceof Column) {
          holder.setText(R.id.tv_add_scene_item_header,
              LanguageHelper.localize(((Column) itemEntity).getName()));
        }
        break;
      case 2:
        break;
      default:
        break;

    }
  }

  /**
   * The arrow shows for every non-scene item, and for scenes only when the scene type is exactly
   * "trigger". A scene of type "manual" hides it, and TextUtils.equals treats a null type as
   * unequal, so a null-typed scene hides it too.
   */
  private boolean isArrowVisible(Item item) {
    return !item.isScene()
        || (item.isScene() && TextUtils.equals(item.getSceneType(), "trigger"));
  }

}
