/*
 * Lists share receivers. Each row shows the localized name, an item count line and an avatar
 * loaded through ViewUtil against a base URL, and reports clicks on the row group.
 */
package com.talteria.clorisapp.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talteria.clorisapp.data.bean.response.Receiver;
import com.talteria.clorisapp.util.LanguageHelper;
import com.talteria.clorisapp.util.ViewUtil;
import com.talteria.clorisapp.widget.CircleImageView;
import com.zhhjia.android.R;

/**
 * 共享对象列表的适配器
 */

public class ShareAdapter extends BaseQuickAdapter<Receiver, BaseViewHolder> {

    public ShareAdapter() {
        super(R.layout.recycler_share_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, Receiver item) {
        bindReceiver(helper, item);
    }

    protected void bindReceiver(BaseViewHolder helper, Receiver item) {
        helper.setText(R.id.tv_share_user_name, LanguageHelper.localize(item.getName()))
                .setText(R.id.tv_share_device_count, String.format("%s个项目", item.getItemCount()))
                .addOnClickListener(R.id.group_share);
        // The view at this id is assigned to CircleImageView, so the row layout must declare that
        // widget type there.
        CircleImageView circleImageView = helper.getView(R.id.iv_share_avatar);
        ViewUtil.loadImageWithBaseUrl(circleImageView, mContext, item.getAvatar());
    }

}
