/*
 * Declares Retrofit form-encoded POST endpoints for listing, creating, updating, copying, moving,
 * reordering and deleting zones, each returning an RxJava Observable of the decoded body. Paths
 * are relative, so they resolve against the base URL of whatever Retrofit instance creates this
 * service. Operations on several zones pass the ids as one string field, and the setZone path is
 * reached by two methods that send different field sets.
 */
package com.talteria.clorisapp.api;

import com.talteria.clorisapp.data.bean.response.BaseResponse;
import com.talteria.clorisapp.data.bean.response.Zone;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface ZoneService {

    /**
     * Shares the zones path with getZoneItems; the two differ only in which fields are sent, so
     * the server tells the requests apart by those fields.
     */
    @FormUrlEncoded
    @POST("zones")
    Observable<List<Zone>> getZones(@Field("userId") String userId,
                              @Field("getDefaultZoneColumns") int getDefaultZoneColumns,
                              @Field("getAllColumns") int getAllColumns);

    @FormUrlEncoded
    @POST("zones")
    Observable<List<Zone>> getZoneItems(@Field("userId") String userId,
                              @Field("zoneIds") String zoneIds,
                              @Field("getAllItems") int getAllItems);

    @FormUrlEncoded
    @POST("newZone")
    Observable<Zone> createZone(@Field("userId") String userId, @Field("zoneName") String zoneName,
                          @Field("lang") String lang, @Field("image") String image,
                          @Field("isDefault") int isDefault);

    @FormUrlEncoded
    @POST("removeZones")
    Observable<BaseResponse> deleteZones(@Field("zoneIds") String zoneIds);

    /**
     * Shares the setZone path with updateZone but sends only the default flag, as a boolean, where
     * createZone sends isDefault as an int.
     */
    @FormUrlEncoded
    @POST("setZone")
    Observable<BaseResponse> setZoneDefault(@Field("zoneId") String zoneId, @Field("isDefault") boolean isDefault);

    /**
     * Unlike moveZones, this also sends the userId.
     */
    @FormUrlEncoded
    @POST("copyZones")
    Observable<BaseResponse> copyZones(@Field("userId") String userId, @Field("fromZoneIds") String fromZoneIds,
                                @Field("toZoneId") String toZoneId,
                                @Field("toColumnId") String toColumnId, @Field("lang") String lang);

    @FormUrlEncoded
    @POST("moveZones")
    Observable<BaseResponse> moveZones(@Field("fromZoneIds") String fromZoneIds,
                                @Field("toZoneId") String toZoneId,
                                @Field("toColumnId") String toColumnId, @Field("lang") String lang);

    @FormUrlEncoded
    @POST("reorderZones")
    Observable<BaseResponse> reorderZones(@Field("fromZoneId") String fromZoneId, @Field("toZoneId") String toZoneId);

    @FormUrlEncoded
    @POST("recommendedZones")
    Observable<List<String>> getRecommendedZones(@Field("lang") String lang);

    @FormUrlEncoded
    @POST("setZone")
    Observable<BaseResponse> updateZone(@Field("zoneId") String zoneId,
                                  @Field("zoneName") String zoneName, @Field("lang") String lang,
                                  @Field("image") String picture);
}
