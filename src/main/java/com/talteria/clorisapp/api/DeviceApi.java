/*
 * Declares the device, host, infrared controller, custom key and lock user endpoints as Retrofit
 * form posts that return Observables parsed by Gson. Several methods share one path and differ
 * only in the fields they send or in the type the reply is parsed into. A change to such a path
 * has to be made on every method that uses it.
 */
package com.talteria.clorisapp.api;

import com.talteria.clorisapp.data.bean.response.BaseResponse;
import com.talteria.clorisapp.data.bean.response.CacAirResponse;
import com.talteria.clorisapp.data.bean.response.CustomKey;
import com.talteria.clorisapp.data.bean.response.CustomKeysResponse;
import com.talteria.clorisapp.data.bean.response.HostItem;
import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.data.bean.response.LicensedDevice;
import com.talteria.clorisapp.data.bean.response.PropertyHistoryResponse;
import com.talteria.clorisapp.data.bean.response.SmallZhiDataResponse;

import java.util.List;
import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface DeviceApi {

    /**
     * The userId field is filled from the itemId argument.
     */
    @FormUrlEncoded
    @POST("smallzhiData")
    Observable<SmallZhiDataResponse> getSmallZhiData(@Field("userId") String itemId);

    /**
     * createDevice and checkDevice both post to newDevice. checkDevice adds checkOnly and sends
     * the pending id under the key id rather than pendId. Both send hardwareVersion as type.
     */
    @FormUrlEncoded
    @POST("newDevice")
    Observable<BaseResponse> createDevice(@Field("owner") String userId, @Field("name") String name, @Field("type") String hardwareVersion, @Field("pendId") String pendId, @Field("license") String license);

    @FormUrlEncoded
    @POST("newDevice")
    Observable<BaseResponse> checkDevice(@Field("id") String pendId, @Field("owner") String userId, @Field("name") String name, @Field("type") String hardwareVersion, @Field("license") String license, @Field("checkOnly") int checkOnly);

    /**
     * getDevice and getHostDevice call the same path with the same field. Only the type Gson
     * builds from the reply differs: Item here and HostItem below.
     */
    @FormUrlEncoded
    @POST("device")
    Observable<Item> getDevice(@Field("itemId") String imei);

    @FormUrlEncoded
    @POST("device")
    Observable<HostItem> getHostDevice(@Field("itemId") String imei);

    /**
     * count, startId and startTime are sent unchanged, so any paging state lives with the caller.
     * The deviceId field is filled from the itemId argument.
     */
    @FormUrlEncoded
    @POST("propertyHistory")
    Observable<List<PropertyHistoryResponse>> getPropertyHistory(@Field("deviceId") String itemId, @Field("count") int count, @Field("startId") String startId, @Field("startTime") long startTime, @Field("lang") String lang);

    /**
     * The reply is a JSON object that Gson reads into a map from string keys to CustomKey. The
     * codeName argument is sent as codeType.
     */
    @FormUrlEncoded
    @POST("upsertCustomKey")
    Observable<Map<String, CustomKey>> upsertCustomKey(@Field("deviceId") String deviceId, @Field("key") String key, @Field("code") String code, @Field("codeType") String codeName, @Field("name") String name, @Field("type") String type);

    @FormUrlEncoded
    @POST("customKeys")
    Observable<CustomKeysResponse> getCustomKeys(@Field("deviceId") String deviceId, @Field("type") String type);

    /**
     * The new key order travels as a single string that the caller builds.
     */
    @FormUrlEncoded
    @POST("reorderCustomKeys")
    Observable<BaseResponse> reorderCustomKeys(@Field("deviceId") String deviceId, @Field("keys") String keys);

    @FormUrlEncoded
    @POST("setCustomKeyIcon")
    Observable<BaseResponse> setCustomKeyIcon(@Field("deviceId") String deviceId, @Field("key") String key, @Field("icon") String icon);

    @FormUrlEncoded
    @POST("removeCustomKey")
    Observable<BaseResponse> removeCustomKey(@Field("deviceId") String deviceId, @Field("key") String key);

    /**
     * The itemId argument fills userId and imei fills hostId.
     */
    @FormUrlEncoded
    @POST("newHost")
    Observable<BaseResponse> createHost(@Field("userId") String itemId, @Field("hostId") String imei, @Field("hardwareVersion") String hardwareVersion, @Field("zoneId") String zoneId);

    @FormUrlEncoded
    @POST("cameras")
    Observable<List<Item>> getCameras(@Field("userId") String userId);

    @FormUrlEncoded
    @POST("hosts")
    Observable<List<Item>> getHosts(@Field("userId") String userId);

    @FormUrlEncoded
    @POST("irControllers")
    Observable<List<Item>> getIrControllers(@Field("userId") String userId);

    @FormUrlEncoded
    @POST("removeLockUser")
    Observable<BaseResponse> removeLockUser(@Field("deviceId") String deviceId, @Field("lockUserId") String lockUserId);

    @FormUrlEncoded
    @POST("upsertLockUser")
    Observable<BaseResponse> upsertLockUser(@Field("deviceId") String deviceId, @Field("lockUserId") String lockUserId, @Field("lockUserName") String lockUserName, @Field("lang") String lang);

    @FormUrlEncoded
    @POST("conditioners")
    Observable<List<CacAirResponse>> getConditioners(@Field("userId") String userId, @Field("controllerId") String controllerId);

    /**
     * The controllerId argument is sent as controllerItemId, unlike getConditioners, which sends
     * it as controllerId.
     */
    @FormUrlEncoded
    @POST("irItems")
    Observable<List<Item>> getIrItems(@Field("controllerItemId") String controllerId);

    /**
     * hardwareVersion is sent as type, as in createDevice and checkDevice.
     */
    @FormUrlEncoded
    @POST("isLicensedDevice")
    Observable<LicensedDevice> isLicensedDevice(@Field("deviceId") String deviceId, @Field("type") String hardwareVersion);

    /**
     * The deviceId argument fills hostId; status is sent as text.
     */
    @FormUrlEncoded
    @POST("setHost")
    Observable<BaseResponse> setHost(@Field("hostId") String deviceId, @Field("status") String status);
}
