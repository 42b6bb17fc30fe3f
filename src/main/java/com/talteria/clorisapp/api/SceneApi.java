/*
 * Declares the scene endpoints as Retrofit form posts. They read and save a scene, list the zones,
 * columns and properties offered for conditions and for actions, create push and TTS templates,
 * and remove hidden scenes.
 */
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

import rx.Observable;

public interface SceneApi {

    @FormUrlEncoded
    @POST("scene")
    Observable<ParseScene> getScene(@Field("itemId") String itemId, @Field("lang") String lang);

    @FormUrlEncoded
    @POST("setScene")
    Observable<BaseResponse> updateScene(@Field("itemId") String itemId, @Field("lang") String lang, @Field("aliases") String aliases);

    @FormUrlEncoded
    @POST("conditionZones")
    Observable<List<Zone>> getConditionZones(@Field("userId") String userId);

    /**
     * getItems is a boolean here and is sent as true or false, unlike the int getItems in
     * ColumnApi.
     */
    @FormUrlEncoded
    @POST("conditionColumns")
    Observable<List<Column>> getConditionColumns(@Field("zoneId") String zoneId, @Field("getItems") boolean getItems);

    /**
     * Returns the raw reply text. The scalars converter, registered ahead of Gson, takes String
     * replies, so the caller parses any structure itself. getActionProps below works the same way.
     */
    @FormUrlEncoded
    @POST("conditionProps")
    Observable<String> getConditionProps(@Field("itemId") String imei);

    @FormUrlEncoded
    @POST("actionZones")
    Observable<List<Zone>> getActionZones(@Field("userId") String userId);

    @FormUrlEncoded
    @POST("actionColumns")
    Observable<List<Column>> getActionColumns(@Field("zoneId") String zoneId, @Field("getItems") boolean getItems);

    @FormUrlEncoded
    @POST("actionProps")
    Observable<String> getActionProps(@Field("itemId") String imei);

    @FormUrlEncoded
    @POST("newPushTemplate")
    Observable<NewPushResponse> createPushTemplate(@Field("userId") String userId, @Field("sceneId") String sceneId, @Field("content") String content);

    /**
     * The itemId argument is sent as sceneId, and push goes out as decimal text.
     */
    @FormUrlEncoded
    @POST("newTtsTemplate")
    Observable<NewPushResponse> createTtsTemplate(@Field("userId") String userId, @Field("sceneId") String itemId, @Field("deviceId") String deviceId, @Field("content") String content, @Field("push") int push);

    /**
     * Scene ids travel as one string field built by the caller.
     */
    @FormUrlEncoded
    @POST("removeHiddenScenes")
    Observable<BaseResponse> removeHiddenScenes(@Field("userId") String userId, @Field("sceneIds") String sceneIds);
}
