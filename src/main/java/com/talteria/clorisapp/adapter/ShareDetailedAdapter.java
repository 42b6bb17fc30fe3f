/*
 * Shows shared items in rows built on a SwipeMenuLayout. Each row shows the item's localized name,
 * a display type from DeviceTypeManager, an icon from ImageResolver and the shared time from
 * TimeFormatter, and registers the revoke button for clicks. The layout is chosen by the caller.
 */
package com.talteria.clorisapp.adapter;

import android.support.annotation.LayoutRes;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talteria.clorisapp.data.bean.response.ReceiveItemResponse;
import com.talteria.clorisapp.manager.AccountManager;
import com.talteria.clorisapp.util.DeviceTypeManager;
import com.talteria.clorisapp.util.ImageResolver;
import com.talteria.clorisapp.util.LanguageHelper;
import com.talteria.clorisapp.util.TimeFormatter;
import com.talteria.clorisapp.widget.SwipeMenuLayout;
import com.zhhjia.android.R;

/**
 * 共享项目详情列表的适配器
 */

public class ShareDetailedAdapter extends BaseQuickAdapter<ReceiveItemResponse, BaseViewHolder> {

    private final TimeFormatter dateFormatter = new TimeFormatter();

    /**
     * Any layout passed in must provide every id bound below, including a SwipeMenuLayout at
     * group_share_detailed.
     */
    public ShareDetailedAdapter(@LayoutRes int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, ReceiveItemResponse item) {
        bindDetailed(helper, item);
    }

    protected void bindDetailed(BaseViewHolder helper, ReceiveItemResponse item) {
        SwipeMenuLayout group = helper.getView(R.id.group_share_detailed);
        // When AccountManager reports isTrial2, swiping is disabled for the row being bound.
        if (AccountManager.getInstance().isTrial2())
            group.setSwipeEnable(false);
        // The type text combines the item's real type with its props, and the icon comes from the
        // item's scene icon type rather than a plain icon type.
        helper.setText(R.id.tv_share_detailed_name, LanguageHelper.localize(item.getItem().getName()))
                .setText(R.id.tv_share_detailed_type, DeviceTypeManager.getInstance().getDisplayName(item.getItem().getItemRealType(), item.getItem().getProp()))
                .setImageResource(R.id.iv_share_detailed, ImageResolver.getInstance().getImageResLoggedOrLogo(item.getItem().getIconTypeOfScene()))
                .setText(R.id.tv_share_detailed_time, dateFormatter.formatTime(item.getWhen()))
                .addOnClickListener(R.id.btn_revoke_share);
    }

}
