/*
 * Renders a side menu from MultiEntity items in two row kinds. Type 0 rows show a MenuItem's name,
 * icon and tag and report clicks on the row group. Type 1 rows are dividers with nothing to bind.
 */
package com.talteria.clorisapp.adapter;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talteria.clorisapp.data.bean.aux.MultiEntity;
import com.talteria.clorisapp.data.bean.local.MenuItem;
import com.zhhjia.android.R;

import java.util.List;

/**
 * 侧边栏菜单的适配器
 */

public class NavMenuAdapter extends BaseMultiItemQuickAdapter<MultiEntity, BaseViewHolder> {

    public NavMenuAdapter(List<MultiEntity> data) {
        super(data);
        // These type numbers must match what each MultiEntity returns as its item type: 0 selects
        // the menu row layout and 1 the divider.
        addItemType(0, R.layout.recycler_item_nav_menu);
        addItemType(1, R.layout.recycler_item_nav_menu_dividing);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiEntity item) {
        bindMenuItem(helper, item);
    }

    protected void bindMenuItem(BaseViewHolder helper, MultiEntity item) {
        switch (helper.getItemViewType()) {
            case 0:
                // A type 0 row whose data is not a MenuItem stays unbound. The tag is stored on
                // the same group view that is registered for clicks.
                if (item.getData() instanceof MenuItem) {
                    helper.setText(R.id.tv_nav_menu, ((MenuItem) item.getData()).getName())
                            .setImageResource(R.id.iv_nav_menu, ((MenuItem) item.getData()).getRes())
                            .setTag(R.id.group_nav_menu, ((MenuItem) item.getData()).getTag())
                            .addOnClickListener(R.id.group_nav_menu);
                }
                break;
            case 1:
                break;
        }
    }
}
