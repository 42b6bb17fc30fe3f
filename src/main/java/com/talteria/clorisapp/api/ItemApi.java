package com.talteria.clorisapp.api;

import com.talteria.clorisapp.data.bean.response.BaseResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.f_2;

public interface ItemApi {

    @FormUrlEncoded
    @POST("setItems")
    f_2<BaseResponse> setItemsHidden(@Field("itemIds") String itemIds, @Field("hidden") int hidden);

    @FormUrlEncoded
    @POST("removeItems")
    f_2<BaseResponse> removeItems(@Field("userId") String userId, @Field("itemIds") String itemIds);

    @FormUrlEncoded
    @POST("setItem")
    f_2<BaseResponse> setItemViewed(@Field("itemId") String itemId, @Field("viewed") int viewedTime);

    @FormUrlEncoded
    @POST("moveItemsToCommon")
    f_2<BaseResponse> moveItemsToCommon(@Field("itemIds") String itemIds, @Field("lang") String lang);

    @FormUrlEncoded
    @POST("setItem")
    f_2<BaseResponse> setItemName(@Field("itemId") String itemId, @Field("itemName") String itemName, @Field("lang") String lang);

    @FormUrlEncoded
    @POST("copyItems")
    f_2<BaseResponse> copyItems(@Field("fromItemIds") String fromItemIds, @Field("toZoneId") String toZoneId, @Field("toColumnId") String toColumnId, @Field("lang") String lang);

    @FormUrlEncoded
    @POST("moveItems")
    f_2<BaseResponse> moveItems(@Field("userId") String userId, @Field("itemIds") String itemIds, @Field("deviceIds") String deviceIds, @Field("toZoneId") String toZoneId, @Field("toColumnId") String toColumnId, @Field("lang") String lang);

    @FormUrlEncoded
    @POST("reorderItems")
    f_2<BaseResponse> reorderItems(@Field("fromItemId") String formItemId, @Field("toItemId") String toItemId, @Field("toColumnId") String toColumnId);
}
