/*
 * Renders IR combo custom keys with a caller-supplied layout, where convert delegates to
 * convertCustomKey so subclasses can override the binding.
 */
package com.talteria.clorisapp.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talteria.clorisapp.data.bean.response.CustomKey;
import com.talteria.clorisapp.util.ImageResolver;
import com.zhhjia.android.R;

/**
 * 用于显示红外转发器自定义组合按钮列表的适配器
 **/

public class ComboAdapter extends BaseQuickAdapter<CustomKey, BaseViewHolder> {
    public ComboAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, CustomKey item) {
        convertCustomKey(helper, item);
    }

    protected void convertCustomKey(BaseViewHolder helper, CustomKey item) {
        // The icon comes from ImageResolver using the key's icon value, with customir_default as
        // the fallback resource; taps arrive as child clicks on group_custom_btn.
        helper.setText(R.id.tv_custombtn_name, item.getName())
                .setImageResource(R.id.iv_custombtn,
                        ImageResolver.getInstance().getImageResLogged(item.getIcon(), R.mipmap.customir_default))
                .addOnClickListener(R.id.group_custom_btn);
    }
}
