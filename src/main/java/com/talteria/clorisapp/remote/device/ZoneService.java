/*
 * Wraps zone-management requests as RxJava Observables that run on the io scheduler and deliver
 * results on the Android main thread, using the api ZoneService interface from
 * LegacyRestApiClient. Zone queries go through queryZones with 1/0 flags. Methods that take
 * several zones first collect their ids into a JSON array string with Gson. getShareableItems
 * flattens the returned zones into the items that MiscUtils.isShareable accepts and turns an empty
 * result into an error. Create, update, delete, move and copy requests pass their replies through
 * ResponseErrorChecker; queries do not.
 */
package com.talteria.clorisapp.remote.device;

import android.text.TextUtils;

import com.talteria.clorisapp.data.bean.response.BaseResponse;
import com.talteria.clorisapp.data.bean.response.Column;
import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.data.bean.response.Zone;
import com.talteria.clorisapp.exception.TalteriaException;
import com.talteria.clorisapp.manager.AccountManager;
import com.talteria.clorisapp.network.LegacyRestApiClient;
import com.talteria.clorisapp.response.ResponseErrorChecker;
import com.talteria.clorisapp.util.LanguageHelper;
import com.talteria.clorisapp.util.MiscUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/**
 * Zone Service
 */
public class ZoneService {

    private ZoneService() {

    }

    public static class Factory {
        public static ZoneService create() {
            return new ZoneService();
        }
    }

    /**
     * 查询所有区域
     *
     * @param aid           帐号id
     * @param expand        是否一次性加载column和item
     * @param includeShared 是否包含分享的区域
     */
    public Observable<List<Zone>> queryZones(String aid, boolean expand, boolean includeShared) {
        // expand and includeShared are sent to the server as 1 or 0; for example, getSharedZones
        // sends 0 and 1.
        return getApi()
                .getZones(aid, expand ? 1 : 0, includeShared ? 1 : 0)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * 查询所有区域
     *
     * @param aid 帐号id
     */
    public Observable<List<Zone>> getZones(String aid) {
        // Plain list: no expanded columns or items, and no shared zones.
        return queryZones(aid, false, false);
    }

    /**
     * 查询所有区域，包含分享的区域
     *
     * @param accountId 帐号id
     */
    public Observable<List<Zone>> getSharedZones(String accountId) {
        return queryZones(accountId, false, true);
    }

    /**
     * 获取区域下可分享设备
     *
     * @param zones 获取的区域
     */
    public Observable<List<Item>> getShareableItems(List<Zone> zones, boolean share) {
        // Collects zone ids in list order: zones with ids z1 and z2 are sent as ["z1","z2"], and
        // an empty list sends [].
        int length = zones.size();
        String[] ids = new String[length];
        for (int i = 0; i < length; i++) {
            ids[i] = zones.get(i).getId();
        }
        return getApi().getZoneItems(AccountManager.getInstance().getAccountId(), new Gson().toJson(ids), share ? 1 : 0)
                .map(new rx.functions.Func1<List<Zone>, List<Item>>() {
                    @Override
                    public List<Item> call(List<Zone> zones) {
                        List<Item> items = new ArrayList<Item>();
                        for (Zone zone : zones) {
                            for (Column column : zone.getColumns()) {
                                for (Item item : column.getItems()) {
                                    item.setZoneName(zone.getName());
                                    item.setColumnName(column.getName());
                                    if (MiscUtils.isShareable(item)) {
                                        items.add(item);
                                    }
                                }
                            }
                        }
                        // An empty result becomes a TalteriaException error instead of an empty list,
                        // so subscribers get it in their error path.
                        if (items.size() == 0) {
                            throw new TalteriaException("所选的区域下没有可以分享的项目");
                        }
                        return items;
                    }
                })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * 创建区域，未指定图片时使用默认图片
     *
     * @param name      区域名称
     * @param coverName 区域图片名称
     */
    public Observable<Zone> getZoneCover(String name, String coverName, boolean ownerFirst) {
        // Both null and empty cover names fall back to the default image file, so
        // getZoneCoverDefault always gets that file.
        if (TextUtils.isEmpty(coverName)) {
            coverName = "example_zone_01.jpg";
        }
        // ownerFirst is sent as 1 or 0, along with the current account and language code.
        return getApi()
                .createZone(AccountManager.getInstance().getAccountId(), name, LanguageHelper.getLanguageCode(), coverName, ownerFirst ? 1 : 0)
                .map(new ResponseErrorChecker<>())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * 使用默认图片创建区域
     *
     * @param name 区域名称
     */
    public Observable<Zone> getZoneCoverDefault(String name, boolean ownerFirst) {
        // Passes an empty cover name so that getZoneCover substitutes the default.
        return getZoneCover(name, "", ownerFirst);
    }

    /**
     * 删除zone
     *
     * @param zoneIds array类型的id
     */
    public Observable<BaseResponse> getZonesByIds(String... zoneIds) {
        // The varargs ids become a JSON array string for deleteZones; no account id is sent.
        String json = new Gson().toJson(zoneIds);
        return getApi()
                .deleteZones(json)
                .map(new ResponseErrorChecker<>())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * 提交修改
     */
    public Observable<BaseResponse> shareZone(String zoneToShared, String aid) {
        // Passes both strings to reorderZones unchanged.
        return getApi()
                .reorderZones(zoneToShared, aid)
                .map(new ResponseErrorChecker<>())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * 更新区域
     *
     * @param zoneId    区域id
     * @param name      区域名称
     * @param coverName 区域图片名称
     */
    public Observable<BaseResponse> updateZone(String zoneId, String name, String coverName) {
        // Sends the zone id, name, current language code and cover name; unlike getZoneCover, a
        // null or empty cover is passed as is.
        return getApi()
                .updateZone(zoneId, name, LanguageHelper.getLanguageCode(), coverName)
                .map(new ResponseErrorChecker<>())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * 上报默认区域
     *
     * @param zoneId 区域id
     */
    public Observable<BaseResponse> reportZone(String zoneId) {
        // Always sends true as the second argument of setZoneDefault.
        return getApi()
                .setZoneDefault(zoneId, true)
                .map(new ResponseErrorChecker<>())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * 提交修改
     */
    public Observable<BaseResponse> shareZones(List<Zone> zones, String name, String coverName) {
        // The selected zone ids go to moveZones as a JSON array, together with the new name, the
        // cover and the language code.
        int length = zones.size();
        String[] ids = new String[length];
        for (int i = 0; i < length; i++) {
            ids[i] = zones.get(i).getId();
        }
        return getApi()
                .moveZones(new Gson().toJson(ids), name, coverName, LanguageHelper.getLanguageCode())
                .map(new ResponseErrorChecker<>())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * 更新区域共享
     *
     * @param account   接收者account
     * @param zones     共享的区域
     * @param zoneName  区域名称
     * @param zoneCover 区域图片
     */
    public Observable<BaseResponse> updateZoneShare(String account, List<Zone> zones, String zoneName, String zoneCover) {
        // Builds the id array as shareZones does and sends it to copyZones with the target
        // account, which shareZonesAgain sets to null.
        int length = zones.size();
        String[] ids = new String[length];
        for (int i = 0; i < length; i++) {
            ids[i] = zones.get(i).getId();
        }
        return getApi()
                .copyZones(account, new Gson().toJson(ids), zoneName, zoneCover, LanguageHelper.getLanguageCode())
                .map(new ResponseErrorChecker<>())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * 不指定接收者更新区域共享
     */
    public Observable<BaseResponse> shareZonesAgain(List<Zone> zones, String name, String coverName) {
        return updateZoneShare(null, zones, name, coverName);
    }

    /**
     * 获取推荐的房间名称列表
     */
    public Observable<List<String>> getZoneNames() {
        // Recommended names are requested in the current language and emitted without
        // ResponseErrorChecker.
        return getApi()
                .getRecommendedZones(LanguageHelper.getLanguageCode())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Fully qualified because this class shares the simple name ZoneService with the API
     * interface; a service is requested from LegacyRestApiClient on every call.
     */
    private com.talteria.clorisapp.api.ZoneService getApi() {
        return LegacyRestApiClient.getInstance().createService(com.talteria.clorisapp.api.ZoneService.class);
    }
}
