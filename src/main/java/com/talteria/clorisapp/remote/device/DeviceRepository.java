/*
 * Exposes device data as RxJava 1 Observables: a device-type list parsed from a bundled JSON
 * asset, and DeviceApi calls for hosts, devices, lock users, custom keys, property history and
 * per-account device lists. Every chain subscribes on the io scheduler and delivers on the Android
 * main thread. Most single-object replies go through ResponseErrorChecker, while list and map
 * replies are emitted as received. fetchProperties chains fetchCustomKeysByDevice into
 * toPropertyValues, turning the custom keys into one "button" Property. No state is held, and
 * api() asks LegacyRestApiClient for a DeviceApi on each call.
 */
package com.talteria.clorisapp.remote.device;

import android.text.TextUtils;

import com.talteria.clorisapp.data.bean.local.DeviceType;
import com.talteria.clorisapp.data.bean.response.BaseResponse;
import com.talteria.clorisapp.data.bean.response.CacAirResponse;
import com.talteria.clorisapp.data.bean.response.CustomKey;
import com.talteria.clorisapp.data.bean.response.CustomKeysResponse;
import com.talteria.clorisapp.data.bean.response.HostItem;
import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.data.bean.response.Property;
import com.talteria.clorisapp.data.bean.response.PropertyHistoryResponse;
import com.talteria.clorisapp.data.bean.response.SmallZhiDataResponse;
import com.talteria.clorisapp.manager.AccountManager;
import com.talteria.clorisapp.network.LegacyRestApiClient;
import com.talteria.clorisapp.api.DeviceApi;
import com.talteria.clorisapp.response.ResponseErrorChecker;
import com.talteria.clorisapp.util.LanguageHelper;
import com.talteria.clorisapp.util.MiscUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DeviceRepository {

    /**
     * Private so instances come only from DeviceRepositoryFactory.create.
     */
    private DeviceRepository() {
    }

    public Observable<List<DeviceType>> fetchDeviceTypes() {
        // The emitted string is ignored; just only starts the chain so that readAsset runs on the
        // io scheduler set by subscribeOn, not at assembly time.
        return Observable.just("device")
                .map(new Func1<Object, String>() {
                    @Override
                    public String call(Object o) {
                        return MiscUtils.readAsset("devicetypes.json");
                    }
                })
                .filter(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        // A null or empty asset is dropped here, so the Observable completes
                        // without emitting a list instead of handing Gson an empty string.
                        return !TextUtils.isEmpty(s);
                    }
                })
                .map(new Func1<String, List<DeviceType>>() {
                    @Override
                    public List<DeviceType> call(String s) {
                        // The anonymous TypeToken subclass carries the generic List<DeviceType>
                        // type, so Gson builds DeviceType elements rather than untyped maps.
                        return new Gson().fromJson(s, new TypeToken<List<DeviceType>>() {
                        }.getType());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Creates a host under the current account id; name, key and change code are passed through
     * unchanged.
     */
    public Observable<BaseResponse> sendDeviceCommand(String name, String key, String changeCode) {
        return api()
                .createHost(AccountManager.getInstance().getAccountId(), name, key, changeCode)
                .map(new ResponseErrorChecker<BaseResponse>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Item> fetchItem(String deviceId) {
        return api()
                .getDevice(deviceId)
                .map(new ResponseErrorChecker<Item>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<HostItem> fetchHostItem(String deviceId) {
        return api()
                .getHostDevice(deviceId)
                .map(new ResponseErrorChecker<HostItem>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits the list as the API returns it, without ResponseErrorChecker.
     */
    public Observable<List<Item>> fetchItemList(String deviceId) {
        return api()
                .getIrItems(deviceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<CustomKeysResponse> fetchCustomKeys(String id, String codeType) {
        return api()
                .getCustomKeys(id, codeType)
                .map(new ResponseErrorChecker<CustomKeysResponse>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same as fetchCustomKeys with a null code type; fetchProperties relies on this form.
     */
    public Observable<CustomKeysResponse> fetchCustomKeysByDevice(String id) {
        return fetchCustomKeys(id, null);
    }

    public Observable<BaseResponse> sendComboCommand(String id, String code, String name) {
        return api()
                .upsertLockUser(id, code, name, LanguageHelper.getLanguageCode())
                .map(new ResponseErrorChecker<BaseResponse>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<BaseResponse> sendCommandByKey(String id, String key) {
        return api()
                .removeLockUser(id, key)
                .map(new ResponseErrorChecker<BaseResponse>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<List<Property>> fetchProperties(Item item) {
        // The inner fetchCustomKeysByDevice chain observes on the main thread, so the map below,
        // including both sorts, runs on the main thread rather than on io.
        return Observable.just(item)
                .flatMap(new Func1<Item, Observable<CustomKeysResponse>>() {
                    @Override
                    public Observable<CustomKeysResponse> call(Item device) {
                        return fetchCustomKeysByDevice(device.getDeviceId());
                    }
                })
                .map(new Func1<CustomKeysResponse, List<Property>>() {
                    @Override
                    public List<Property> call(CustomKeysResponse customKeysResponse) {
                        // 将自定义按键转换成 "button" 属性
                        Map<String, CustomKey> keys = customKeysResponse.getKeys();
                        List<Property> properties = new ArrayList<>();
                        // A response without a key map yields an empty list, not a Property with
                        // no values.
                        if (keys != null) {
                            List<CustomKey> keysList = new ArrayList<>(keys.values());
                            List<CustomKey> buttonList = new ArrayList<>();
                            List<CustomKey> comboButtonList = new ArrayList<>();
                            for (CustomKey customKey : keysList) {
                                // A key counts as a combo when its code type is "06" or its type
                                // is "combo". toPropertyValues applies the same test, so the two
                                // must change together.
                                if ("06".equals(customKey.getCodeType()) || "combo".equals(customKey.getType()))
                                    comboButtonList.add(customKey);
                                else
                                    buttonList.add(customKey);
                            }

                            // Each group is sorted by CustomKey's own natural ordering, which
                            // Collections.sort requires CustomKey to provide.
                            Collections.sort(buttonList);
                            Collections.sort(comboButtonList);

                            Property property = new Property();
                            property.setId("button");
                            // Plain keys are added first, then combo keys, so plain keys always
                            // come before combos in the value list whatever order the map held.
                            property.addAllValueList(toPropertyValues(buttonList));
                            property.addAllValueList(toPropertyValues(comboButtonList));
                            properties.add(property);
                        }
                        return properties;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<BaseResponse> sendCommandWithValue(String deviceId, String key, String name) {
        return api()
                .setCustomKeyIcon(deviceId, key, name)
                .map(new ResponseErrorChecker<BaseResponse>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends "06" in the code position and "combo" as the category. fetchKeys instead sends the
     * caller's code and a null category.
     */
    public Observable<Map<String, CustomKey>> fetchComboKeys(String deviceId, String keyName, String codeType, String icon) {
        return requestKeys(deviceId, keyName, codeType, "06", icon, "combo");
    }

    public Observable<Map<String, CustomKey>> fetchKeys(String deviceId, String keyName, String codeType, String code, String icon) {
        return requestKeys(deviceId, keyName, codeType, code, icon, null);
    }

    /**
     * Emits the key map returned by upsertCustomKey without ResponseErrorChecker.
     */
    private Observable<Map<String, CustomKey>> requestKeys(String deviceId, String keyName, String codeType, String code, String icon, String category) {
        return api()
                .upsertCustomKey(deviceId, keyName, codeType, code, icon, category)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<BaseResponse> sendCommandWithKey(String deviceId, String keyId) {
        return api()
                .removeCustomKey(deviceId, keyId)
                .map(new ResponseErrorChecker<BaseResponse>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<BaseResponse> sendCommandWithParam(String second, String third) {
        return api()
                .reorderCustomKeys(second, third)
                .map(new ResponseErrorChecker<BaseResponse>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * category and timestamp go through unchanged, and the current language code is added.
     */
    public Observable<List<PropertyHistoryResponse>> fetchPropertyHistory(String deviceId, int category, String name, long timestamp) {
        return api()
                .getPropertyHistory(deviceId, category, name, timestamp, LanguageHelper.getLanguageCode())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<SmallZhiDataResponse> fetchSmallZhiData(String deviceId) {
        return api().getSmallZhiData(deviceId)
                .map(new ResponseErrorChecker<SmallZhiDataResponse>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * This call and the next three key their request on the current account id and emit the raw
     * list.
     */
    public Observable<List<Item>> fetchDeviceItems() {
        return api()
                .getCameras(AccountManager.getInstance().getAccountId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<List<Item>> fetchOnlineItems() {
        return api()
                .getHosts(AccountManager.getInstance().getAccountId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<List<Item>> fetchRemoteItems() {
        return api()
                .getIrControllers(AccountManager.getInstance().getAccountId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<List<CacAirResponse>> fetchAirStatus(String keyCode) {
        return api()
                .getConditioners(AccountManager.getInstance().getAccountId(), keyCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Skips ResponseErrorChecker, so the BaseResponse is emitted unchecked.
     */
    public Observable<BaseResponse> sendRemoteCommand(String name, String changeCode) {
        return api()
                .setHost(name, changeCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Asks the LegacyRestApiClient singleton for a DeviceApi on every call.
     */
    private DeviceApi api() {
        return LegacyRestApiClient.getInstance().createService(DeviceApi.class);
    }

    /**
     * Converts each key, in input order, into a Property.Value under property id "button", with
     * its name passed through LanguageHelper.toName.
     */
    private List<Property.Value> toPropertyValues(List<CustomKey> customKeys) {
        List<Property.Value> values = new ArrayList<>();
        for (CustomKey customKey : customKeys) {
            Property.Value pv = new Property.Value();
            pv.setPropertyId("button");
            pv.setName(LanguageHelper.toName(customKey.getName()));
            // Combo ids strip commas from the code and zero-pad it to nine digits: "1,2,3" becomes
            // 123, then "000000123". A null code, or one that is not an int after stripping,
            // throws inside map and ends the stream with onError. Other keys get "codeType,code",
            // so "x" and "y" give "x,y".
            if ("06".equals(customKey.getCodeType()) || "combo".equals(customKey.getType())) {
                // 组合按键
                pv.setId(String.format("%09d", Integer.parseInt(customKey.getCode().replace(",", ""))));
                pv.setPropertyName(LanguageHelper.toName("组合按键"));
            } else {
                // 自定义按键
                pv.setId(String.format("%s,%s", customKey.getCodeType(), customKey.getCode()));
                pv.setPropertyName(LanguageHelper.toName("按键"));
            }
            values.add(pv);
        }
        return values;
    }

    /**
     * The only way to get an instance; each create call returns a new one.
     */
    public static class DeviceRepositoryFactory {

        public static DeviceRepository create() {
            return new DeviceRepository();
        }
    }
}
