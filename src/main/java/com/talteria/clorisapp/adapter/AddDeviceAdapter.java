/*
 * Adapter for the add-device list, which mixes header rows (view type 0) with device-type option
 * rows (view type 1). Only option rows are bound. Each shows the localized type name and an icon
 * resolved from the type's id, and sends taps on its option group to the child-click listener.
 */
package com.talteria.clorisapp.adapter;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.talteria.clorisapp.data.bean.local.DeviceType;
import com.talteria.clorisapp.util.ImageResolver;
import com.talteria.clorisapp.util.LanguageHelper;
import com.zhhjia.android.R;

import java.util.List;

public class AddDeviceAdapter extends BaseMultiItemQuickAdapter {

  public AddDeviceAdapter(List data) {
    super(data);
    addItemType(0, R.layout.recycler_item_add_device_header);
    addItemType(1,
        R.layout.recycler_item_add_device_option);
  }

  @Override
  protected void convert(BaseViewHolder helper, Object item) {
    bindItem(helper, (MultiItemEntity) item);
  }

  protected void bindItem(BaseViewHolder holder, MultiItemEntity itemEntity) {
    // The branch follows the holder's view type. An item of type 1 that is not a DeviceType is
    // left unbound, and header rows keep their layout's static content.
    int itemType = holder.getItemViewType();
    switch (itemType) {
      case 1:
        if (itemEntity instanceof DeviceType) {
          DeviceType deviceType = (DeviceType) itemEntity;
          holder.setText(R.id.tv_device_type_name, LanguageHelper.localize(deviceType.getName()))
              .setImageResource(R.id.iv_device_type_icon,
                  ImageResolver.getInstance().getImageResLoggedOrLogo(deviceType.get_id()))
              .addOnClickListener(R.id.group_add_device_option);
        }
        break;
      default:
        break;

    }
  }

}
