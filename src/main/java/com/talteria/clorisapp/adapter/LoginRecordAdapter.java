/*
 * Lists accounts from login history by phone number. convert delegates to convertHistory so
 * subclasses can override the binding.
 */
package com.talteria.clorisapp.adapter;

import android.support.annotation.LayoutRes;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talteria.clorisapp.data.bean.local.LoginHistory;
import com.zhhjia.android.R;

import java.util.List;

/**
 * 登录界面的用户账号历史适配器
 **/

public class LoginRecordAdapter extends BaseQuickAdapter<LoginHistory, BaseViewHolder> {

    public LoginRecordAdapter(@LayoutRes int layoutResId, List<LoginHistory> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, LoginHistory item) {
        convertHistory(helper, item);
    }

    protected void convertHistory(BaseViewHolder helper, LoginHistory item) {
        // Two separate child clicks are registered: the icon and the whole row group, which the
        // handler tells apart by view id.
        helper.setText(R.id.tv_account_record, item.getPhone())
                .addOnClickListener(R.id.iv_account_record)
                .addOnClickListener(R.id.group_account_record);
    }
}
