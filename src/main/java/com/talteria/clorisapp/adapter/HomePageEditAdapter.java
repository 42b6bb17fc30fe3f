/*
 * Drives the home page column editor, with view type 0 for a column row and type 1 for an add
 * card. Column rows show a selection checkbox, a localized name and a move handle. Touches on the
 * handle are forwarded with the holder's current adapter position to an OnMoveListener set through
 * setMoveListener.
 */
package com.talteria.clorisapp.adapter;

import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.talteria.clorisapp.data.bean.response.Column;
import com.talteria.clorisapp.util.LanguageHelper;
import com.talteria.clorisapp.util.ViewUtil;
import com.zhhjia.android.R;

import java.util.List;

public class HomePageEditAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    /**
     * May be null; touches on the handle are then ignored apart from the temporary disable.
     */
    private OnMoveListener moveListener;

    public HomePageEditAdapter(@Nullable List<MultiItemEntity> data) {
        super(data);
        addItemType(0, R.layout.recycler_item_home_page_edit_normal);
        addItemType(1, R.layout.recycler_item_home_page_edit_add);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        convertItem(helper, item);
    }

    protected void convertItem(final BaseViewHolder helper, MultiItemEntity item) {
        switch (helper.getItemViewType()) {

            case 0:
                // The checkbox and name are bound only for Column entities, but the click and
                // touch listeners below are attached for every type-0 row.
                if (item instanceof Column) {
                    Column column = (Column) item;
                    helper.setImageResource(R.id.iv_checkbox_home_page_edit, getCheckIcon(column.isSelected()))
                            .setText(R.id.tv_home_page_edit_column, LanguageHelper.localize(column.getName()))
                            .setGone(R.id.iv_home_page_edit_move, !column.isCommon());
                }
                helper.addOnClickListener(R.id.cardview_home_page_edit_normal);
                // A fresh listener is installed on every bind, replacing the one from the row's
                // previous use.
                helper.getView(R.id.iv_home_page_edit_move).setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // This runs for every touch action, not only the first down event, because
                        // the event's action is never inspected.
                        ViewUtil.disableTemporarily(v, 500);
                        if (moveListener != null) {
                            // The position is read at touch time rather than at bind time, so it
                            // reflects moves made since binding.
                            moveListener.onMove(v, helper.getAdapterPosition());
                        }
                        // Returning true consumes every touch on the handle.
                        return true;
                    }
                });
                break;
            case 1:
                helper.addOnClickListener(R.id.cardview_home_page_edit_add);
                break;
            default:
                break;
        }
    }

    private int getCheckIcon(boolean isChecked) {
        return isChecked ? R.mipmap.ic_checked : R.mipmap.ic_unchecked;
    }


    /**
     * Implemented by the screen that reorders columns; it receives the handle view and the adapter
     * position of its row.
     */
    public interface OnMoveListener {
        void onMove(View v, int position);
    }

    public void setMoveListener(OnMoveListener moveListener) {
        this.moveListener = moveListener;
    }
}
