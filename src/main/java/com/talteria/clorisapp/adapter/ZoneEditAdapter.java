/*
 * Binds a mixed list of MultiEntity rows whose item type picks one of four layouts: a text notice,
 * a zone option, an add button and a recommendation. convertItem switches on that type, and each
 * branch that shows a payload checks its class first, leaving the row unchanged when the class
 * differs. Clicks and long clicks reach the adapter's listeners by child view id.
 */
package com.talteria.clorisapp.adapter;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talteria.clorisapp.data.bean.aux.MultiEntity;
import com.talteria.clorisapp.data.bean.response.Zone;
import com.talteria.clorisapp.util.LanguageHelper;
import com.zhhjia.android.R;

import java.util.List;

public class ZoneEditAdapter extends BaseMultiItemQuickAdapter<MultiEntity, BaseViewHolder> {

    public ZoneEditAdapter(List<MultiEntity> data) {
        super(data);
        // 0: notice, 1: zone option, 2: add button, 3: recommendation
        addItemType(0, R.layout.recycler_item_zone_edit_notice);
        // These type numbers must match the ones the entities report, since convertItem switches
        // on the same values.
        addItemType(1, R.layout.recycler_item_zone_edit_option);
        addItemType(2, R.layout.recycler_item_zone_edit_add);
        addItemType(3, R.layout.recycler_item_zone_edit_rec);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiEntity item) {
        convertItem(helper, item);
    }

    protected void convertItem(BaseViewHolder helper, MultiEntity item) {
        switch (helper.getItemViewType()) {
            case 0:
                if (item.getData() instanceof String) {
                    helper.setText(R.id.tv_zone_edit_notice, (String) item.getData());
                }
                break;
            case 1:
                if (item.getData() instanceof Zone) {
                    // The home icon shows as able when the zone is the default; the group takes
                    // both click and long click so the host can tell a tap from a long press.
                    helper.setText(R.id.tv_zone_edit_option,
                            LanguageHelper.localize(((Zone) item.getData()).getName()))
                            .addOnLongClickListener(R.id.group_zone_edit_option)
                            .addOnClickListener(R.id.group_zone_edit_option)
                            .addOnClickListener(R.id.iv_zone_edit_option)
                            .setImageResource(R.id.iv_zone_edit_option,
                                    ((Zone) item.getData()).isDefault()
                                            ? R.mipmap.ic_set_homepage_able
                                            : R.mipmap.ic_set_homepage_unable)
                            .addOnLongClickListener(R.id.group_zone_edit_option);
                }
                break;
            case 2:
                // The add row has no data to show; only its click is wired.
                helper.addOnClickListener(R.id.group_zone_edit_add);
                break;
            case 3:
                if (item.getData() instanceof String) {
                    // A payload "Park" is shown as "+Park".
                    helper.setText(R.id.tv_zone_edit_rec, String.format("+%s", item.getData()))
                            .addOnClickListener(R.id.tv_zone_edit_rec);
                }
                break;
        }
    }

}
