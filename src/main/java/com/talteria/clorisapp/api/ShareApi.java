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

import rx.f_2;

public interface ShareApi {

    @FormUrlEncoded
    @POST("receivers")
    f_2<List<Receiver>> getReceivers(@Field("userId") String userId);

    @FormUrlEncoded
    @POST("shareItems")
    f_2<BaseResponse> shareItems(@Field("receiverId") String userId, @Field("itemIds") String itemIds);

    @FormUrlEncoded
    @POST("revokeSharings")
    f_2<BaseResponse> revokeSharings(@Field("userId") String userId, @Field("receiverId") String receiverId, @Field("itemIds") String itemIds);

    @FormUrlEncoded
    @POST("sharers")
    f_2<List<Sharer>> getSharers(@Field("userId") String userId);

    @FormUrlEncoded
    @POST("sharedZones")
    f_2<List<Zone>> getSharedZones(@Field("userId") String userId, @Field("sharerId") String sharerId, @Field("unsetNew") int unsetNew);

    @FormUrlEncoded
    @POST("sharedColumns")
    f_2<List<Column>> getSharedColumns(@Field("userId") String userId, @Field("zoneId") String zoneId, @Field("getItems") int getItems);

    @FormUrlEncoded
    @POST("sharedCameras")
    f_2<List<Item>> getSharedCameras(@Field("userId") String userId, @Field("sharerId") String sharerId);

    @FormUrlEncoded
    @POST("sharedItems")
    f_2<List<ReceiveItemResponse>> getSharedItems(@Field("userId") String userId, @Field("receiverId") String receiverId);

    @FormUrlEncoded
    @POST("removeSharer")
    f_2<BaseResponse> removeSharer(@Field("userId") String userId, @Field("sharerId") String sharerId);

    @FormUrlEncoded
    @POST("removeSharedItems")
    f_2<BaseResponse> removeSharedItems(@Field("userId") String userId, @Field("sharerId") String sharerId, @Field("itemIds") String itemIds);

    @FormUrlEncoded
    @POST("sharedSmallzhiData")
    f_2<SmallZhiDataResponse> getSharedSmallZhiData(@Field("userId") String userId, @Field("sharerId") String sharerId);

    @FormUrlEncoded
    @POST("setSharedItem")
    f_2<BaseResponse> setSharedItem(@Field("userId") String userId, @Field("sharerId") String itemId, @Field("itemId") String receiverId, @Field("viewed") int viewed);
}
