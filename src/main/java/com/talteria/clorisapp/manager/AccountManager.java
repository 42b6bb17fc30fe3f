/*
 * Process-wide holder of the signed-in account, the sharer currently being viewed and the zone
 * list, all kept only in memory. setAccount starts a new session and drops the sharer and the
 * zones, while updateAccount replaces the profile data and keeps both. Zones are matched by id,
 * not by instance, so lookups, updates, removals and swaps work with copies, such as a zone
 * rebuilt from a Parcel. Most account getters and setters delegate straight to the Account object.
 */
package com.talteria.clorisapp.manager;

import android.text.TextUtils;

import com.talteria.clorisapp.data.bean.response.Account;
import com.talteria.clorisapp.data.bean.response.Sharer;
import com.talteria.clorisapp.data.bean.response.Zone;
import com.talteria.clorisapp.util.LanguageHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 当前登录的账号：账号信息、正在查看的分享者和区域列表（仅在内存中，启动时由自动登录重新建立）
 */
public class AccountManager {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final AccountManager instance = new AccountManager();

    /**
     * Starts as an empty Account, so delegating getters have an object to call before login;
     * clearAccount restores this state.
     */
    private Account account = new Account();
    private Sharer sharer;
    private List<Zone> zones = new ArrayList<>();

    private AccountManager() {
    }

    public static AccountManager getInstance() {
        return instance;
    }

    // ---------------- 账号 ----------------

    public void setAccount(Account account) {
        this.account = account;
        // A new account ends the previous session's sharer and zones. zones gets a fresh list
        // instead of being cleared, so a list a caller still holds is left intact.
        sharer = null;
        zones = new ArrayList<>();
    }

    /**
     * 用服务器返回的最新资料替换当前账号
     */
    public void updateAccount(Account account) {
        // Unlike setAccount, this keeps the current sharer and the zone list.
        this.account = account;
    }

    public void clearAccount() {
        setAccount(new Account());
    }

    public String getAccountId() {
        return account.getAccountid();
    }

    public String getPhone() {
        return account.getPhone();
    }

    public String getPhone2() {
        return getPhone();
    }

    public void setPhone(String phone) {
        account.setPhone(phone);
    }

    public String getAccountName() {
        return account.getAccountName();
    }

    public void setAccountName(String name) {
        account.setAccountName(name);
    }

    public void setAvatar(String avatar) {
        account.setAvatar(avatar);
    }

    /**
     * 头像的完整地址，没有头像时为空串
     */
    public String getAvatarUrl() {
        if (TextUtils.isEmpty(account.getAvatar())) {
            return "";
        }
        // The stored avatar is a relative name appended to the avatar base address from
        // ServerAddressManager.
        return ServerAddressManager.getInstance().getAvatarUrl() + account.getAvatar();
    }

    public boolean isTrial() {
        return account.isTrial();
    }

    public boolean isTrial2() {
        return isTrial();
    }

    public boolean isPush() {
        return account.isPush();
    }

    public boolean isPushEnabled() {
        return isPush();
    }

    public void setPush(boolean push) {
        account.setPush(push);
    }

    public boolean isVibrate() {
        return account.isVibrate();
    }

    public void setVibrate(boolean vibrate) {
        account.setVibrate(vibrate);
    }

    public boolean isShowHost() {
        return account.isShowHost();
    }

    public boolean isShowHost2() {
        return isShowHost();
    }

    public void setShowHost(boolean showHost) {
        account.setShowHost(showHost);
    }

    public boolean isNoDisturb() {
        return account.isNoDisturb();
    }

    public boolean isNoDisturb2() {
        return isNoDisturb();
    }

    public void setNoDisturb(boolean noDisturb) {
        account.setNoDisturb(noDisturb);
    }

    /**
     * 免打扰时段 "开始时,开始分,结束时,结束分"
     */
    public String getNoDisturbTime() {
        return account.getNoDisturbTime();
    }

    public void setNoDisturbTime(String noDisturbTime) {
        account.setNoDisturbTime(noDisturbTime);
    }

    // ---------------- 分享者 ----------------

    public boolean hasSharer() {
        // The sharer is null after setAccount and after clearSharer.
        return sharer != null;
    }

    public Sharer getSharer() {
        return sharer;
    }

    public void setSharer(Sharer sharer) {
        this.sharer = sharer;
    }

    public void clearSharer() {
        sharer = null;
    }

    // ---------------- 区域 ----------------

    public List<Zone> getZones() {
        // Returns the live list, so a caller's changes alter the manager's state; setZones
        // likewise adopts the given list without copying it.
        return zones;
    }

    public List<Zone> getZones2() {
        return zones;
    }

    public void setZones(List<Zone> zones) {
        this.zones = zones;
    }

    /**
     * 越界时返回 null
     */
    public Zone getZoneAt(int index) {
        // The bounds check lets callers pass the -1 from indexOfZone straight in and get null.
        return index >= 0 && index < zones.size() ? zones.get(index) : null;
    }

    public List<String> getZoneNames() {
        List<String> names = new ArrayList<>();
        for (Zone zone : zones) {
            names.add(LanguageHelper.localize(zone.getName()));
        }
        return names;
    }

    /**
     * 按 id 查找，找不到时返回 -1
     */
    public int indexOfZone(Zone zone) {
        if (zone == null) {
            return -1;
        }
        for (int i = 0; i < zones.size(); i++) {
            // Compares ids with TextUtils.equals, so two zones with null ids match each other.
            if (TextUtils.equals(zones.get(i).getId(), zone.getId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 列表中与 zone 同 id 的那一个，找不到时返回 null
     */
    public Zone findZone(Zone zone) {
        // Returns the stored instance, which may be a different object from the argument; a
        // parcelled copy with id z1 yields the list's own z1.
        return getZoneAt(indexOfZone(zone));
    }

    /**
     * The first zone flagged default, or null when none is flagged or the list is empty.
     */
    public Zone getDefaultZone() {
        for (Zone zone : zones) {
            if (zone.isDefault()) {
                return zone;
            }
        }
        return null;
    }

    public void setDefaultZone(Zone defaultZone) {
        for (Zone zone : zones) {
            // Rewrites the flag on every zone, so only zones with defaultZone's id stay default
            // and an unmatched id clears them all; defaultZone must not be null.
            zone.setDefault(TextUtils.equals(zone.getId(), defaultZone.getId()));
        }
    }

    public void addZone(Zone zone) {
        zones.add(zone);
    }

    public void updateZone(Zone zone) {
        // Replaces the entry at the position of the matching id; an unknown zone is ignored, not
        // added.
        int index = indexOfZone(zone);
        if (index != -1) {
            zones.set(index, zone);
        }
    }

    public void removeZone(Zone zone) {
        int index = indexOfZone(zone);
        if (index != -1) {
            zones.remove(index);
        }
    }

    public void removeZones(Zone[] removed) {
        // Each removal looks the id up again, so positions shifted by earlier removals do not
        // matter, and unknown zones are skipped.
        for (Zone zone : removed) {
            removeZone(zone);
        }
    }

    public void swapZones(Zone from, Zone to) {
        int fromIndex = indexOfZone(from);
        int toIndex = indexOfZone(to);
        // Swaps only when both ids are found; for example, zones at 0 and 2 trade places while the
        // others stay put.
        if (fromIndex != -1 && toIndex != -1) {
            Collections.swap(zones, fromIndex, toIndex);
        }
    }
}
