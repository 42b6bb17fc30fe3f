/*
 * Shows a read-only list of items passed in through the launching bundle under the key "data".
 * initData pulls out the parcelable list, loadData hands it to the adapter and hides the loading
 * state, and each row shows the item's localized name. No request is made here; the rows are
 * exactly what the caller supplied.
 */
package com.talteria.clorisapp.mvp.device.none;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talteria.clorisapp.base.BaseListActivity;
import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.util.LanguageHelper;
import com.zhhjia.android.R;

import java.util.List;

public class IrDeviceListActivity extends BaseListActivity {

  private List<Item> items;

  @Override
  protected BaseQuickAdapter getAdapter() {
    return createIrDeviceAdapter();
  }

  @Override
  public void initData() {
    super.initData();
    // This must run before loadData, because loadData passes this field straight to the adapter.
    items = getBundleData().getParcelableArrayList("data");
  }

  @Override
  protected void loadData() {
    super.loadData();
    ((IrDeviceListAdapter) adapter).setNewData(items);
    hide();
  }

  protected IrDeviceListAdapter createIrDeviceAdapter() {
    return new IrDeviceListAdapter();
  }

  @Override
  protected String provideTitle() {
    return "已添加设备";
  }

  @Override
  protected int getToolbarColor() {
    return R.color.white;
  }

  @Override
  protected int getStatusColor() {
    return R.color.white;
  }

  public class IrDeviceListAdapter extends BaseQuickAdapter<Item, BaseViewHolder> {

    public IrDeviceListAdapter() {
      super(R.layout.recycler_item_ir_device_list);
    }

    @Override
    protected void convert(BaseViewHolder helper, Item item) {
      bindItem(helper, item);
    }

    protected void bindItem(BaseViewHolder helper, Item item) {
      helper.setText(R.id.tv_ir_device_name, LanguageHelper.localize(item.getName()));
    }
  }

}
