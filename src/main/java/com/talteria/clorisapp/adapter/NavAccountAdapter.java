/*
 * Shows the account tabs on the home page after login, one per Sharer, marking the primary account
 * with a label. The name colour comes from AccountManager's current sharer, so it highlights
 * whichever account is active.
 */
package com.talteria.clorisapp.adapter;

import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talteria.clorisapp.data.bean.response.Sharer;
import com.talteria.clorisapp.manager.AccountManager;
import com.talteria.clorisapp.util.LanguageHelper;
import com.zhhjia.android.R;

import java.util.List;

/**
 * 登录后主页账号标签显示
 **/

public class NavAccountAdapter extends BaseQuickAdapter<Sharer, BaseViewHolder> {

    public NavAccountAdapter() {
        // Passing null lets the base adapter start with an empty list.
        this(null);
    }

    public NavAccountAdapter(@Nullable List<Sharer> data) {
        super(R.layout.recycler_item_nav_account_list, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Sharer item) {
        convertAccount(helper, item);
    }

    protected void convertAccount(BaseViewHolder helper, Sharer item) {
        // The colour resource from getAccountColor is resolved through mContext on every bind.
        helper.setTextColor(R.id.tv_account_name, ContextCompat.getColor(mContext, getAccountColor(item)))
                .setText(R.id.tv_account_name, LanguageHelper.localize(item.getName()))
                .setVisible(R.id.tv_account_label, item.isPrimary())
                .addOnClickListener(R.id.group_share_account);
    }

    /**
     * 获得主账号或共享账号的字体颜色
     */
    private int getAccountColor(Sharer item) {
        // The primary account is highlighted only when AccountManager has no sharer; otherwise the
        // highlight goes to the sharer whose id matches the current one. hasSharer is checked
        // first, so getSharer is called only when a sharer exists.
        if (item.isPrimary()) {
            // 主账号
            if (AccountManager.getInstance().hasSharer()) {
                // 存在共享账号时
                return R.color.color_major_text;
            } else {
                return R.color.colorPrimary;
            }
        } else {
            // 共享账号
            if (AccountManager.getInstance().hasSharer() && TextUtils.equals(item.getSharer(), AccountManager.getInstance().getSharer().getSharer())) {
                // 当前选中的共享账号
                return R.color.colorPrimary;
            } else {
                return R.color.color_major_text;
            }
        }
    }
}
