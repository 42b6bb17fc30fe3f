/*
 * Declares the item endpoints as Retrofit form posts that return Observables of BaseResponse. They
 * hide, remove, rename, copy, move and reorder items. Item ids travel as one string field, so any
 * list encoding is up to the caller.
 */
package com.talteria.clorisapp.api;

import com.talteria.clorisapp.data.bean.response.BaseResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface ItemApi {

    @FormUrlEncoded
    @POST("setItems")
    Observable<BaseResponse> setItemsHidden(@Field("itemIds") String itemIds, @Field("hidden") int hidden);

    @FormUrlEncoded
    @POST("removeItems")
    Observable<BaseResponse> removeItems(@Field("userId") String userId, @Field("itemIds") String itemIds);

    /**
     * setItemViewed and setItemName both post to setItem, each with only its own fields.
     * viewedTime goes out as viewed, in decimal text.
     */
    @FormUrlEncoded
    @POST("setItem")
    Observable<BaseResponse> setItemViewed(@Field("itemId") String itemId, @Field("viewed") int viewedTime);

    @FormUrlEncoded
    @POST("moveItemsToCommon")
    Observable<BaseResponse> moveItemsToCommon(@Field("itemIds") String itemIds, @Field("lang") String lang);

    @FormUrlEncoded
    @POST("setItem")
    Observable<BaseResponse> setItemName(@Field("itemId") String itemId, @Field("itemName") String itemName, @Field("lang") String lang);

    @FormUrlEncoded
    @POST("copyItems")
    Observable<BaseResponse> copyItems(@Field("fromItemIds") String fromItemIds, @Field("toZoneId") String toZoneId, @Field("toColumnId") String toColumnId, @Field("lang") String lang);

    /**
     * Item ids and device ids go in separate fields, alongside userId and the target zone and
     * column.
     */
    @FormUrlEncoded
    @POST("moveItems")
    Observable<BaseResponse> moveItems(@Field("userId") String userId, @Field("itemIds") String itemIds, @Field("deviceIds") String deviceIds, @Field("toZoneId") String toZoneId, @Field("toColumnId") String toColumnId, @Field("lang") String lang);

    /**
     * The formItemId argument fills the fromItemId field.
     */
    @FormUrlEncoded
    @POST("reorderItems")
    Observable<BaseResponse> reorderItems(@Field("fromItemId") String formItemId, @Field("toItemId") String toItemId, @Field("toColumnId") String toColumnId);
}
