/*
 * Tracks the reported state of one indoor unit, plus UI data kept alongside it: the pinned item's
 * Name, its itemId and a selection flag. Partial updates are folded in with merge, which touches
 * only the five status fields.
 */
package com.talteria.clorisapp.data.bean.local;

import android.text.TextUtils;

import com.talteria.clorisapp.data.bean.response.Name;
import com.talteria.clorisapp.util.LanguageHelper;

/**
 * 中央空调控制器下的一台内机，由主机经 MQTT 发来：
 * {"id","power","mode","wind","temp","state"}，state 为 "1" 表示故障。
 */
public class CacAirConditioner {

    private String id;
    private String power;
    private String mode;
    private String wind;
    private String temp;
    private String state;
    private Name name;
    private String itemId;
    private boolean selected;

    public String getId() {
        return id;
    }

    public String getPower() {
        return power;
    }

    public String getMode() {
        return mode;
    }

    public String getWind() {
        return wind;
    }

    public String getTemp() {
        return temp;
    }

    /**
     * TextUtils.equals accepts null, so a unit whose state was never reported counts as normal.
     */
    public boolean isAbNormal() {
        return TextUtils.equals(state, "1");
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setName(Name name) {
        this.name = name;
    }

    /**
     * 已固定到首页的用其条目名，否则用内机 id
     */
    public Name getRealName() {
        return name != null ? name : LanguageHelper.toName(id);
    }

    /**
     * 合并单台内机的状态更新，只取消息中带有的值
     */
    public void merge(CacAirConditioner other) {
        if (other.power != null) power = other.power;
        if (other.mode != null) mode = other.mode;
        if (other.wind != null) wind = other.wind;
        if (other.temp != null) temp = other.temp;
        if (other.state != null) state = other.state;
    }
}
