/*
 * Declares the sharing endpoints as Retrofit form posts that return Observables. One side lists
 * receivers and shares or revokes items. The other side lists sharers; reads the zones, columns,
 * cameras, items and data they shared; and removes sharers or their items.
 */
package com.talteria.clorisapp.api;

import com.talteria.clorisapp.data.bean.response.BaseResponse;
import com.talteria.clorisapp.data.bean.response.Column;
import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.data.bean.response.ReceiveItemResponse;
import com.talteria.clorisapp.data.bean.response.Receiver;
import com.talteria.clorisapp.data.bean.response.Sharer;
import com.talteria.clorisapp.data.bean.response.SmallZhiDataResponse;
import com.talteria.clorisapp.data.bean.response.Zone;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface ShareApi {

    @FormUrlEncoded
    @POST("receivers")
    Observable<List<Receiver>> getReceivers(@Field("userId") String userId);

    /**
     * The userId argument is sent as receiverId, so this call carries only the receiver and the
     * item ids.
     */
    @FormUrlEncoded
    @POST("shareItems")
    Observable<BaseResponse> shareItems(@Field("receiverId") String userId, @Field("itemIds") String itemIds);

    @FormUrlEncoded
    @POST("revokeSharings")
    Observable<BaseResponse> revokeSharings(@Field("userId") String userId, @Field("receiverId") String receiverId, @Field("itemIds") String itemIds);

    @FormUrlEncoded
    @POST("sharers")
    Observable<List<Sharer>> getSharers(@Field("userId") String userId);

    /**
     * unsetNew here and getItems below go out as decimal text.
     */
    @FormUrlEncoded
    @POST("sharedZones")
    Observable<List<Zone>> getSharedZones(@Field("userId") String userId, @Field("sharerId") String sharerId, @Field("unsetNew") int unsetNew);

    @FormUrlEncoded
    @POST("sharedColumns")
    Observable<List<Column>> getSharedColumns(@Field("userId") String userId, @Field("zoneId") String zoneId, @Field("getItems") int getItems);

    @FormUrlEncoded
    @POST("sharedCameras")
    Observable<List<Item>> getSharedCameras(@Field("userId") String userId, @Field("sharerId") String sharerId);

    @FormUrlEncoded
    @POST("sharedItems")
    Observable<List<ReceiveItemResponse>> getSharedItems(@Field("userId") String userId, @Field("receiverId") String receiverId);

    @FormUrlEncoded
    @POST("removeSharer")
    Observable<BaseResponse> removeSharer(@Field("userId") String userId, @Field("sharerId") String sharerId);

    /**
     * Item ids travel as one string field built by the caller, as in shareItems and
     * revokeSharings.
     */
    @FormUrlEncoded
    @POST("removeSharedItems")
    Observable<BaseResponse> removeSharedItems(@Field("userId") String userId, @Field("sharerId") String sharerId, @Field("itemIds") String itemIds);

    /**
     * Parsed into the same reply type as DeviceApi.getSmallZhiData, but this call also sends
     * sharerId.
     */
    @FormUrlEncoded
    @POST("sharedSmallzhiData")
    Observable<SmallZhiDataResponse> getSharedSmallZhiData(@Field("userId") String userId, @Field("sharerId") String sharerId);

    /**
     * Field keys follow argument position, not parameter names: the second argument fills sharerId
     * and the third fills itemId. viewed goes out as decimal text.
     */
    @FormUrlEncoded
    @POST("setSharedItem")
    Observable<BaseResponse> setSharedItem(@Field("userId") String userId, @Field("sharerId") String itemId, @Field("itemId") String receiverId, @Field("viewed") int viewed);
}
