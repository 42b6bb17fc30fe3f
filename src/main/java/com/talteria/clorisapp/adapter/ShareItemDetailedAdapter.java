/*
 * Lists items chosen for sharing, each row showing the localized name, a "zone/column" location
 * line, a display type from DeviceTypeManager, and a delete icon registered for clicks. Each
 * location part is shortened separately before joining.
 */
package com.talteria.clorisapp.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.util.DeviceTypeManager;
import com.talteria.clorisapp.util.LanguageHelper;
import com.zhhjia.android.R;

public class ShareItemDetailedAdapter extends BaseQuickAdapter<Item, BaseViewHolder> {

    public ShareItemDetailedAdapter() {
        super(R.layout.recycler_item_share_item_list);
    }

    @Override
    protected void convert(BaseViewHolder helper, Item item) {
        bindItem(helper, item);
    }

    protected void bindItem(BaseViewHolder helper, Item item) {
        // Zone and column are abbreviated independently; for example, zone "Living Room" and
        // column "Lamp" give "Livin.../Lamp".
        helper.setText(R.id.tv_share_item_name, LanguageHelper.localize(item.getName()))
                .setText(R.id.tv_share_item_zone, abbreviate(LanguageHelper.localize(item.getZoneName())) + "/" + abbreviate(LanguageHelper.localize(item.getColumnName())))
                .setText(R.id.tv_share_item_type, DeviceTypeManager.getInstance().getDisplayName(item.getItemRealType(), item.getProp()))
                .addOnClickListener(R.id.iv_share_item_delete);
    }

    // 超过 5 个字符时截断并加省略号
    private String abbreviate(String content) {
        // Length counts UTF-16 units, so a string of exactly 5 units is kept whole, while a 6-unit
        // string is cut to its first five plus "...".
        if (content.length() > 5) {
            return String.format("%s...", content.substring(0, 5));
        }
        return content;
    }

}
