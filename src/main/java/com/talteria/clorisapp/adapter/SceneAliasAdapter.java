/*
 * Shows alias names mixed with an add row, picking the layout from each item's type. Type 0 rows
 * show a localized Name and expose a delete icon for clicks, and type 1 rows expose the add group.
 * getAliasNames pulls the Name payloads back out, so the add row never appears in its result.
 */
package com.talteria.clorisapp.adapter;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talteria.clorisapp.data.bean.aux.MultiEntity;
import com.talteria.clorisapp.data.bean.response.Name;
import com.talteria.clorisapp.util.LanguageHelper;
import com.zhhjia.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 场景别名列表的适配器
 */

public class SceneAliasAdapter extends BaseMultiItemQuickAdapter<MultiEntity, BaseViewHolder> {

    public SceneAliasAdapter(List<MultiEntity> data) {
        super(data);
        addItemType(0, R.layout.recycler_item_scene_alias);
        addItemType(1, R.layout.recycler_item_scene_alias_add);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiEntity item) {
        bindAlias(helper, item);
    }

    protected void bindAlias(BaseViewHolder helper, MultiEntity item) {
        switch (helper.getItemViewType()) {
            case 0:
                // A type 0 row whose data is not a Name gets no text and no delete listener.
                if (item.getData() instanceof Name) {
                    helper.setText(R.id.tv_alias_name, LanguageHelper.localize((Name) item.getData()))
                            .addOnClickListener(R.id.iv_alias_delete);
                }
                break;
            case 1:
                helper.addOnClickListener(R.id.group_alias_add);
                break;
        }
    }

    /**
     * Filters by payload type rather than item type, so every entry holding a Name is returned in
     * list order; with no aliases the result is an empty list.
     */
    public List<Name> getAliasNames() {
        List<Name> result = new ArrayList<>();
        for (MultiEntity item : mData) {
            if (item.getData() instanceof Name) {
                result.add((Name) item.getData());
            }
        }
        return result;
    }
}
