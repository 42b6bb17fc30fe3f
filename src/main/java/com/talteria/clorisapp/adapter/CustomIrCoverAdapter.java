/*
 * Shows selectable cover images for an IR custom button, each forced to a fixed height derived
 * from the screen width. Selection state lives in each SelectEntity, and the row switches its
 * overlay and background from it.
 */
package com.talteria.clorisapp.adapter;

import android.support.annotation.LayoutRes;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talteria.clorisapp.data.bean.aux.SelectEntity;
import com.talteria.clorisapp.util.common.ScreenUtil;
import com.talteria.clorisapp.util.ImageResolver;
import com.zhhjia.android.R;

/**
 * 红外转发器自定义按钮对应的家居设备封面图适配器
 **/

public class CustomIrCoverAdapter extends BaseQuickAdapter<SelectEntity<String>, BaseViewHolder> {
    // 每个封面的高度取屏幕宽度的四分之一
    private int itemHeight = ScreenUtil.getScreenWidth() / 4;

    public CustomIrCoverAdapter(@LayoutRes int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, SelectEntity<String> item) {
        convertCover(helper, item);
    }

    protected void convertCover(BaseViewHolder helper, SelectEntity<String> item) {
        // A value of 0 (screen width under 4 px, or reported as 0) leaves the layout's own height
        // untouched; for example, a 1080 px width gives tiles 270 px high.
        if (itemHeight != 0) {
            helper.getView(R.id.group_cover).getLayoutParams().height = itemHeight;
        }

        // A selected cover shows the bg_cover overlay and clears the group background (resource
        // 0), while an unselected one gets a white background; taps are reported on the image.
        helper.setImageResource(R.id.iv_scene_cover, ImageResolver.getInstance().getImageResLoggedOrLogo(item.getData()))
                .setVisible(R.id.bg_cover, item.isSelected())
                .setBackgroundRes(R.id.group_cover, item.isSelected() ? 0 : R.color.white)
                .addOnClickListener(R.id.iv_scene_cover);
    }
}
