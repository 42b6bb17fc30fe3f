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

import rx.f_2;

public interface DeviceApi {

    @FormUrlEncoded
    @POST("smallzhiData")
    f_2<SmallZhiDataResponse> getSmallZhiData(@Field("userId") String itemId);

    @FormUrlEncoded
    @POST("newDevice")
    f_2<BaseResponse> createDevice(@Field("owner") String userId, @Field("name") String name, @Field("type") String hardwareVersion, @Field("pendId") String pendId, @Field("license") String license);

    @FormUrlEncoded
    @POST("newDevice")
    f_2<BaseResponse> checkDevice(@Field("id") String pendId, @Field("owner") String userId, @Field("name") String name, @Field("type") String hardwareVersion, @Field("license") String license, @Field("checkOnly") int checkOnly);

    @FormUrlEncoded
    @POST("device")
    f_2<Item> getDevice(@Field("itemId") String imei);

    @FormUrlEncoded
    @POST("device")
    f_2<HostItem> getHostDevice(@Field("itemId") String imei);

    @FormUrlEncoded
    @POST("propertyHistory")
    f_2<List<PropertyHistoryResponse>> getPropertyHistory(@Field("deviceId") String itemId, @Field("count") int count, @Field("startId") String startId, @Field("startTime") long startTime, @Field("lang") String lang);

    @FormUrlEncoded
    @POST("upsertCustomKey")
    f_2<Map<String, CustomKey>> upsertCustomKey(@Field("deviceId") String deviceId, @Field("key") String key, @Field("code") String code, @Field("codeType") String codeName, @Field("name") String name, @Field("type") String type);

    @FormUrlEncoded
    @POST("customKeys")
    f_2<CustomKeysResponse> getCustomKeys(@Field("deviceId") String deviceId, @Field("type") String type);

    @FormUrlEncoded
    @POST("reorderCustomKeys")
    f_2<BaseResponse> reorderCustomKeys(@Field("deviceId") String deviceId, @Field("keys") String keys);

    @FormUrlEncoded
    @POST("setCustomKeyIcon")
    f_2<BaseResponse> setCustomKeyIcon(@Field("deviceId") String deviceId, @Field("key") String key, @Field("icon") String icon);

    @FormUrlEncoded
    @POST("removeCustomKey")
    f_2<BaseResponse> removeCustomKey(@Field("deviceId") String deviceId, @Field("key") String key);

    @FormUrlEncoded
    @POST("newHost")
    f_2<BaseResponse> createHost(@Field("userId") String itemId, @Field("hostId") String imei, @Field("hardwareVersion") String hardwareVersion, @Field("zoneId") String zoneId);

    @FormUrlEncoded
    @POST("cameras")
    f_2<List<Item>> getCameras(@Field("userId") String userId);

    @FormUrlEncoded
    @POST("hosts")
    f_2<List<Item>> getHosts(@Field("userId") String userId);

    @FormUrlEncoded
    @POST("irControllers")
    f_2<List<Item>> getIrControllers(@Field("userId") String userId);

    @FormUrlEncoded
    @POST("removeLockUser")
    f_2<BaseResponse> removeLockUser(@Field("deviceId") String deviceId, @Field("lockUserId") String lockUserId);

    @FormUrlEncoded
    @POST("upsertLockUser")
    f_2<BaseResponse> upsertLockUser(@Field("deviceId") String deviceId, @Field("lockUserId") String lockUserId, @Field("lockUserName") String lockUserName, @Field("lang") String lang);

    @FormUrlEncoded
    @POST("conditioners")
    f_2<List<CacAirResponse>> getConditioners(@Field("userId") String userId, @Field("controllerId") String controllerId);

    @FormUrlEncoded
    @POST("irItems")
    f_2<List<Item>> getIrItems(@Field("controllerItemId") String controllerId);

    @FormUrlEncoded
    @POST("isLicensedDevice")
    f_2<LicensedDevice> isLicensedDevice(@Field("deviceId") String deviceId, @Field("type") String hardwareVersion);

    @FormUrlEncoded
    @POST("setHost")
    f_2<BaseResponse> setHost(@Field("hostId") String deviceId, @Field("status") String status);
}
