/*
 * Binds central air-conditioner units to compact rows showing name, status line, power icon and a
 * display icon that reflects selection. The status line joins the unit's temperature with mode and
 * wind codes mapped to string resources. An abnormal unit instead shows the break label in the
 * warning color. Taps on the row group, the power icon and the display icon go to the child-click
 * listener.
 */
package com.talteria.clorisapp.adapter;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talteria.clorisapp.data.bean.local.CacAirConditioner;
import com.talteria.clorisapp.util.LanguageHelper;
import com.zhhjia.android.R;

public class CacAirControllerAdapter extends BaseQuickAdapter {

  public CacAirControllerAdapter() {
    super(R.layout.recycler_item_air_controller);
  }

  @Override
  protected void convert(BaseViewHolder helper, Object item) {
    bindItem(helper, (CacAirConditioner) item);
  }

  protected void bindItem(BaseViewHolder holder, CacAirConditioner cac) {
    // The power icon shows open only when power is exactly "1"; any other value, including null,
    // shows closed.
    holder.addOnClickListener(R.id.iv_air_display)
        .setText(R.id.tv_air_name, LanguageHelper.localize(cac.getRealName()))
        .setText(R.id.tv_air_status, getStatusText(cac))
        .setTextColor(R.id.tv_air_status, cac.isAbNormal()
            ? ContextCompat.getColor(mContext,
            R.color.color_update_profile_warn)
            : ContextCompat.getColor(mContext,
            R.color.color_minor_text))
        .setImageResource(R.id.iv_air_power,
            TextUtils.equals(cac.getPower(), "1")
                ? R.drawable.img_air_abbr_open
                : R.drawable.img_air_abbr_close)
        .setImageResource(R.id.iv_air_display,
            cac.isSelected() ? R.drawable.img_air_display_selected
                : R.drawable.img_air_display)
        .addOnClickListener(R.id.group_abbr_air)
        .addOnClickListener(R.id.iv_air_power);
  }

  private String getStatusText(CacAirConditioner cac) {
    // An abnormal unit shows only the break label, and its temperature, mode and wind are not
    // read.
    if (cac.isAbNormal()) {
      return mContext.getString(R.string.label_air_break);
    }
    String mode = getModeText(cac);
    String wind = getWindText(cac);
    // Temp "26", mode "1" and wind "4" give "26℃ | <label_mode_make_cold> | <label_wind_low> |
    // 正常". The trailing 正常 is a literal, not a resource.
    return String.format("%s℃ | %s | %s | 正常", cac.getTemp(), mode, wind);
  }

  private String getModeText(CacAirConditioner cac) {
    String code = cac.getMode();
    // Mode codes "1", "2", "4" and "8" each map to one label, and any other string, such as "3",
    // shows the none placeholder. A null code throws NullPointerException in the string switch.
    switch (code) {
      case "1":
        return mContext.getString(R.string.label_mode_make_cold);
      case "2":
        return mContext.getString(R.string.label_mode_remove_wet);
      case "4":
        return mContext.getString(R.string.label_mode_wind);
      case "8":
        return mContext.getString(R.string.label_mode_make_hot);
      default:
        return mContext.getString(R.string.label_place_holder_none);
    }
  }

  private String getWindText(CacAirConditioner cac) {
    String code = cac.getWind();
    // Wind codes "1", "2" and "4" map to the high, med and low labels, and other strings show the
    // placeholder. A null code throws NullPointerException.
    switch (code) {
      case "1":
        return mContext.getString(R.string.label_wind_high);
      case "2":
        return mContext.getString(R.string.label_wind_med);
      case "4":
        return mContext.getString(R.string.label_wind_low);
      default:
        return mContext.getString(R.string.label_place_holder_none);
    }
  }

}
