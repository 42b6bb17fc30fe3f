/*
 * Lists accounts to share with. Each row shows the account name and an avatar loaded through
 * ViewUtil against a base URL, with the row group registered for clicks.
 */
package com.talteria.clorisapp.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talteria.clorisapp.data.bean.response.Account;
import com.talteria.clorisapp.util.ViewUtil;
import com.talteria.clorisapp.widget.CircleImageView;
import com.zhhjia.android.R;

/**
 * 共享账号列表的适配器
 */

public class ShareItemAdapter extends BaseQuickAdapter<Account, BaseViewHolder> {

    public ShareItemAdapter() {
        super(R.layout.recycler_share_item_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, Account item) {
        bindAccount(helper, item);
    }

    protected void bindAccount(BaseViewHolder helper, Account item) {
        helper.setText(R.id.tv_share_item_account, item.getAccountName())
                .addOnClickListener(R.id.group_share_item);
        // The view at this id is assigned to CircleImageView, so the layout must declare that
        // widget type there.
        CircleImageView circleImageView = helper.getView(R.id.iv_share_item_avatar);
        ViewUtil.loadImageWithBaseUrl(circleImageView, mContext, item.getAvatar());
    }
}
