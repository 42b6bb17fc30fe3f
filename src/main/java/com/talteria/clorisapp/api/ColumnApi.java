/*
 * Declares the column endpoints as Retrofit form posts that return Observables. They list, create,
 * rename, remove, copy, move and reorder columns within zones.
 */
package com.talteria.clorisapp.api;

import com.talteria.clorisapp.data.bean.response.BaseResponse;
import com.talteria.clorisapp.data.bean.response.Column;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface ColumnApi {
    /**
     * getItems is an int here and is sent as its decimal text. SceneApi's column queries take a
     * boolean getItems instead, which goes out as true or false.
     */
    @FormUrlEncoded
    @POST("columns")
    Observable<List<Column>> getColumns(@Field("zoneId") String zoneId, @Field("getItems") int getItems);

    @FormUrlEncoded
    @POST("newColumn")
    Observable<BaseResponse> createColumn(@Field("zoneId") String zoneId, @Field("columnName") String columnName, @Field("lang") String lang);

    /**
     * Column ids travel as one string field, so any list encoding is up to the caller, as in
     * copyColumns and moveColumns.
     */
    @FormUrlEncoded
    @POST("removeColumns")
    Observable<BaseResponse> removeColumns(@Field("columnIds") String columnIds);

    @FormUrlEncoded
    @POST("copyColumns")
    Observable<BaseResponse> copyColumns(@Field("fromColumnIds") String fromColumnIds, @Field("toZoneId") String toZoneId, @Field("toColumnId") String toColumnId, @Field("lang") String lang);

    @FormUrlEncoded
    @POST("moveColumns")
    Observable<BaseResponse> moveColumns(@Field("fromColumnIds") String fromColumnIds, @Field("toZoneId") String toZoneId, @Field("toColumnId") String toColumnId, @Field("lang") String lang);

    @FormUrlEncoded
    @POST("setColumn")
    Observable<BaseResponse> updateColumn(@Field("columnId") String columnId, @Field("columnName") String columnName, @Field("lang") String lang);

    /**
     * The formColumnId argument fills the fromColumnId field.
     */
    @FormUrlEncoded
    @POST("reorderColumns")
    Observable<BaseResponse> reorderColumns(@Field("fromColumnId") String formColumnId, @Field("toColumnId") String toColumnId);

}
