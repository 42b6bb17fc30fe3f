/*
 * Binds Zone rows, highlighting the row whose id matches the stored selected zone and marking the
 * account's default zone with a home icon. setSelectedZone stores the selection and rebinds every
 * row, so each row's look depends on that value at bind time. Clicks on each row container go to
 * the adapter's child-click listener.
 */
package com.talteria.clorisapp.adapter;

import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talteria.clorisapp.data.bean.response.Zone;
import com.talteria.clorisapp.manager.AccountManager;
import com.talteria.clorisapp.util.LanguageHelper;
import com.zhhjia.android.R;

import java.util.List;

public class SwitchZoneAdapter extends BaseQuickAdapter<Zone, BaseViewHolder> {

    /**
     * Null until setSelectedZone is called; while null, every row gets the plain text colour and
     * darker background.
     */
    private Zone selectedZone;

    @Override
    protected void convert(BaseViewHolder helper, Zone item) {
        convertZone(helper, item);
    }

    public SwitchZoneAdapter(@Nullable List<Zone> data) {
        super(R.layout.recycler_item_switch_zone, data);
    }

    protected void convertZone(BaseViewHolder helper, Zone item) {
        // Read again on every bind and used below without a null check, so a default zone must
        // exist.
        Zone defaultZone = AccountManager.getInstance().getDefaultZone();
        if (this.selectedZone != null
                && TextUtils.equals(item.getId(), this.selectedZone.getId())) {
            helper.setTextColor(R.id.tv_switch_zone, ContextCompat.getColor(mContext, R.color.white))
                    .setBackgroundRes(R.id.group_switch_zone, R.drawable.shape_universal_general_bg);
        } else {
            helper.setTextColor(R.id.tv_switch_zone, ContextCompat.getColor(mContext, R.color.color_major_text))
                    .setBackgroundRes(R.id.group_switch_zone, R.drawable.shape_universal_darker_bg);
        }

        // setGone takes visibility here: true shows the icon, false removes it from the layout.
        // For example, if the default zone is also selected, its row gets white text, the general
        // background and the white home icon; if another zone is selected, the default row keeps
        // the ordinary icon.
        if (TextUtils.equals(item.getId(), defaultZone.getId())) {
            helper.setGone(R.id.iv_default_zone_logo, true)
                    .setImageResource(R.id.iv_default_zone_logo,
                            this.selectedZone != null
                                    && TextUtils.equals(defaultZone.getId(), this.selectedZone.getId())
                                    ? R.mipmap.ic_set_homepage_able_white
                                    : R.mipmap.ic_set_homepage_able);
        } else {
            helper.setGone(R.id.iv_default_zone_logo, false);
        }

        helper.setText(R.id.tv_switch_zone, LanguageHelper.localize(item.getName()))
                .addOnClickListener(R.id.group_switch_zone);
    }

    public void setSelectedZone(Zone zone) {
        this.selectedZone = zone;
        // Every row is rebound because both the old and new highlighted rows change and their
        // positions are not tracked.
        notifyDataSetChanged();
    }

}
