package com.talteria.clorisapp.api;

import com.talteria.clorisapp.data.bean.response.BaseResponse;
import com.talteria.clorisapp.data.bean.response.Column;
import com.talteria.clorisapp.data.bean.response.NewPushResponse;
import com.talteria.clorisapp.data.bean.response.ParseScene;
import com.talteria.clorisapp.data.bean.response.Zone;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.f_2;

public interface SceneApi {

    @FormUrlEncoded
    @POST("scene")
    f_2<ParseScene> getScene(@Field("itemId") String itemId, @Field("lang") String lang);

    @FormUrlEncoded
    @POST("setScene")
    f_2<BaseResponse> updateScene(@Field("itemId") String itemId, @Field("lang") String lang, @Field("aliases") String aliases);

    @FormUrlEncoded
    @POST("conditionZones")
    f_2<List<Zone>> getConditionZones(@Field("userId") String userId);

    @FormUrlEncoded
    @POST("conditionColumns")
    f_2<List<Column>> getConditionColumns(@Field("zoneId") String zoneId, @Field("getItems") boolean getItems);

    @FormUrlEncoded
    @POST("conditionProps")
    f_2<String> getConditionProps(@Field("itemId") String imei);

    @FormUrlEncoded
    @POST("actionZones")
    f_2<List<Zone>> getActionZones(@Field("userId") String userId);

    @FormUrlEncoded
    @POST("actionColumns")
    f_2<List<Column>> getActionColumns(@Field("zoneId") String zoneId, @Field("getItems") boolean getItems);

    @FormUrlEncoded
    @POST("actionProps")
    f_2<String> getActionProps(@Field("itemId") String imei);

    @FormUrlEncoded
    @POST("newPushTemplate")
    f_2<NewPushResponse> createPushTemplate(@Field("userId") String userId, @Field("sceneId") String sceneId, @Field("content") String content);

    @FormUrlEncoded
    @POST("newTtsTemplate")
    f_2<NewPushResponse> createTtsTemplate(@Field("userId") String userId, @Field("sceneId") String itemId, @Field("deviceId") String deviceId, @Field("content") String content, @Field("push") int push);

    @FormUrlEncoded
    @POST("removeHiddenScenes")
    f_2<BaseResponse> removeHiddenScenes(@Field("userId") String userId, @Field("sceneIds") String sceneIds);
}
