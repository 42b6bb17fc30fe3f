/*
 * Base adapter for custom-button lists whose rows wrap CustomKey in MultiEntity, using button
 * (100), combined button (101) and add-tile (102) layouts. Edit mode 11 appends an add tile at the
 * end and shows the stored header view; other modes remove both, then onEditModeChanged tells the
 * subclass. While editing, new keys go before the add tile. Ordering, id export and moves all work
 * on data-list indices, which exclude the header.
 */
package com.talteria.clorisapp.adapter;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talteria.clorisapp.data.bean.aux.MultiEntity;
import com.talteria.clorisapp.data.bean.response.CustomKey;
import com.zhhjia.android.R;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

public abstract class BaseCustomBtnAdapter extends BaseMultiItemQuickAdapter<MultiEntity<CustomKey>, BaseViewHolder> {

  /**
   * 默认为非编辑模式，正常显示
   */
  private int editMode = 10;
  /**
   * Kept so the same view can be added and removed each time the edit mode changes.
   */
  private View headerView;

  public BaseCustomBtnAdapter(List<MultiEntity<CustomKey>> data) {
    super(data);
    addItemType(100, R.layout.recycler_custom_btn_item);
    addItemType(101, R.layout.recycler_custom_combtn_item);
    addItemType(102, R.layout.recycler_custom_add_item);
  }

  /**
   * Returns the new mode. Each call with 11 appends another add tile. Leaving 11 removes the
   * header first, so getItemCount() - 1 is the last data index (the tile) when no footer views are
   * present.
   */
  public int setEditMode(int editMode) {
    int oldMode = this.editMode;
    this.editMode = editMode;

    // 进入编辑模式添加
    if (this.editMode == 11) {
      // 添加按钮
      MultiEntity<CustomKey> entity = new MultiEntity<>(102);
      addHeader();
      addData(entity);
    } else {
      removeHeader();
      if (oldMode == 11) {
        remove(getItemCount() - 1);
      }
    }
    notifyDataSetChanged();
    onEditModeChanged();
    return this.editMode;
  }

  abstract void onEditModeChanged();

  /**
   * 设置头部
   */
  public void setHeaderView(View headerView) {
    // 删除原有头部
    if (this.headerView != null) {
      // The old header is detached before the reference is replaced. The new one is not shown
      // until addHeader runs.
      removeHeader();
    }

    // 保存新的头部
    this.headerView = headerView;
  }

  /**
   * 删除头部
   */
  public void removeHeader() {
    if (headerView != null) {
      removeHeaderView(headerView);
    }
  }

  /**
   * 添加头部
   */
  public void addHeader() {
    if (headerView != null) {
      addHeaderView(headerView);
    }
  }

  /**
   * 获取自定义按钮的id数组json
   */
  public String getCustomKeyIdsJson() {
    JSONArray array = new JSONArray();
    // Ids are collected in list order, and entries without data, such as the add tile, are
    // skipped.
    for (int i = 0; i < getData().size(); i++) {
      CustomKey data = getData().get(i).getData();
      if (data == null) {
        continue;
      }
      array.put(data.getCustomKeyId());
    }
    Log.d(TAG, array.toString());
    return array.toString();
  }

  public void addCustomKey(MultiEntity<CustomKey> entity) {
    if (getEditMode() == 11) {
      // getItemCount() includes header rows, so they are subtracted to get a data index; in edit
      // mode one more is subtracted to insert before the add tile. Example: header plus three keys
      // and the tile gives 5 items, and index 5-1-1=3 is the tile's slot.
      addData(getItemCount() - 1 - getHeaderLayoutCount(), entity);
    } else {
      addData(getItemCount() - getHeaderLayoutCount(), entity);
    }
  }

  /**
   * 更新排序顺序
   */
  public void updateOrders() {
    for (int i = 0; i < getData().size(); i++) {
      CustomKey data = getData().get(i).getData();
      if (data == null || TextUtils.isEmpty(data.getCode())) {
        continue;
      }
      // Order is the 1-based data position, so skipped entries still use up a number. For example,
      // [A, B with empty code, C] gives A order 1 and C order 3.
      data.setOrder(i + 1);
    }
  }

  /**
   * 移动数据项
   */
  public void moveItem(int fromPosition, int toPosition) {
    if (!isValidPosition(fromPosition) || !isValidPosition(toPosition)) {
      return;
    }
    // Adjacent swaps move the item one step at a time and shift the items between by one. Moving 0
    // to 2 in [A,B,C] gives [B,C,A]. Only mData changes here; no notify call is made.
    if (fromPosition < toPosition) {
      for (int i = fromPosition; i < toPosition; i++) {
        Collections.swap(mData, i, i + 1);
      }
    } else {
      for (int i = fromPosition; i > toPosition; i--) {
        Collections.swap(mData, i, i - 1);
      }
    }
  }

  private boolean isValidPosition(int position) {
    return position >= 0 && position < getData().size();
  }

  public int getEditMode() {
    return editMode;
  }

}
