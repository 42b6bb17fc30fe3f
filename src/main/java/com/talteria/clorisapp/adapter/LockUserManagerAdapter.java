/*
 * Lists lock users by localized name, with delete and rename actions. convert delegates to
 * convertUser so subclasses can override the binding.
 */
package com.talteria.clorisapp.adapter;

import android.support.annotation.LayoutRes;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talteria.clorisapp.data.bean.local.LockUser;
import com.talteria.clorisapp.util.LanguageHelper;
import com.zhhjia.android.R;

/**
 * 门锁用户管理适配器
 **/

public class LockUserManagerAdapter extends BaseQuickAdapter<LockUser, BaseViewHolder> {

    public LockUserManagerAdapter(@LayoutRes int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, LockUser item) {
        convertUser(helper, item);
    }

    protected void convertUser(BaseViewHolder helper, LockUser item) {
        // Both icons report through the same child-click listener, so the handler must tell delete
        // from rename by view id.
        helper.setText(R.id.tv_lock_user_name, LanguageHelper.localize(item.getName()))
                .addOnClickListener(R.id.iv_lock_user_del)
                .addOnClickListener(R.id.iv_lock_user_rename);
    }
}
