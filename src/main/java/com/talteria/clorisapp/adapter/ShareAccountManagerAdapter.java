/*
 * Lists sharer accounts. Each row shows the localized name, a primary marker on primary accounts
 * and a delete icon on all other accounts, with delete clicks sent to the child-click listener.
 * The name color highlights one kind of entry: the one matching AccountManager's current sharer if
 * a sharer is set, otherwise the primary account.
 */
package com.talteria.clorisapp.adapter;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talteria.clorisapp.data.bean.response.Sharer;
import com.talteria.clorisapp.manager.AccountManager;
import com.talteria.clorisapp.util.LanguageHelper;
import com.zhhjia.android.R;

/**
 * 共享账号管理列表的适配器
 */

public class ShareAccountManagerAdapter extends BaseQuickAdapter<Sharer, BaseViewHolder> {

    public ShareAccountManagerAdapter() {
        super(R.layout.recycler_item_account_manager);
    }

    @Override
    protected void convert(BaseViewHolder helper, Sharer item) {
        bindSharer(helper, item);
    }

    protected void bindSharer(BaseViewHolder helper, Sharer item) {
        helper.setText(R.id.tv_share_account_name, LanguageHelper.localize(item.getName()))
                .setTextColor(R.id.tv_share_account_name, ContextCompat.getColor(mContext, getNameColor(item)))
                .setVisible(R.id.tv_share_account_manager_primary, item.isPrimary())
                .setVisible(R.id.iv_share_account_manager_delete, !item.isPrimary())
                .addOnClickListener(R.id.iv_share_account_manager_delete);
    }

    /**
     * Returns a color resource id. When AccountManager has a sharer, only non-primary entries
     * whose sharer field equals that sharer's get colorPrimary. Without one, only primary entries
     * get it; for example, with no sharer set, the primary row is highlighted and every other row
     * uses the major text color.
     */
    private int getNameColor(Sharer item) {
        if (item.isPrimary()) {
            return AccountManager.getInstance().hasSharer() ? R.color.color_major_text : R.color.colorPrimary;
        } else {
            return AccountManager.getInstance().hasSharer() && TextUtils.equals(item.getSharer(), AccountManager.getInstance().getSharer().getSharer()) ? R.color.colorPrimary : R.color.color_major_text;
        }
    }
}
