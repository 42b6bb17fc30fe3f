package com.talteria.clorisapp.api;

import com.talteria.clorisapp.data.bean.response.BaseResponse;
import com.talteria.clorisapp.data.bean.response.Column;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.f_2;

/**
 * Each call is a form-encoded POST whose path is relative to the owning client's base URL.
 */
public interface ColumnApi {
    @FormUrlEncoded
    @POST("columns")
    f_2<List<Column>> getColumns(@Field("zoneId") String zoneId, @Field("getItems") int getItems);

    @FormUrlEncoded
    @POST("newColumn")
    f_2<BaseResponse> createColumn(@Field("zoneId") String zoneId, @Field("columnName") String columnName, @Field("lang") String lang);

    @FormUrlEncoded
    @POST("removeColumns")
    f_2<BaseResponse> removeColumns(@Field("columnIds") String columnIds);

    @FormUrlEncoded
    @POST("copyColumns")
    f_2<BaseResponse> copyColumns(@Field("fromColumnIds") String fromColumnIds, @Field("toZoneId") String toZoneId, @Field("toColumnId") String toColumnId, @Field("lang") String lang);

    @FormUrlEncoded
    @POST("moveColumns")
    f_2<BaseResponse> moveColumns(@Field("fromColumnIds") String fromColumnIds, @Field("toZoneId") String toZoneId, @Field("toColumnId") String toColumnId, @Field("lang") String lang);

    @FormUrlEncoded
    @POST("setColumn")
    f_2<BaseResponse> updateColumn(@Field("columnId") String columnId, @Field("columnName") String columnName, @Field("lang") String lang);

    @FormUrlEncoded
    @POST("reorderColumns")
    f_2<BaseResponse> reorderColumns(@Field("fromColumnId") String formColumnId, @Field("toColumnId") String toColumnId);

}
