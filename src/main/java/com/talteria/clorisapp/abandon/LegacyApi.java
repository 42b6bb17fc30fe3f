/*
 * Declares the older account endpoints as a Retrofit interface that returns RxJava 1 Observables,
 * so a request runs only when it is subscribed to. Methods marked FormUrlEncoded send their Field
 * values as a form-encoded POST body. getAgreement is a plain GET whose body arrives as a String.
 * Paths are relative and resolve against the base URL of the Retrofit instance.
 */
package com.talteria.clorisapp.abandon;

import com.talteria.clorisapp.data.bean.response.Account;
import com.talteria.clorisapp.data.bean.response.BaseResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import rx.Observable;

/**
 * 旧版账号接口，LegacyRestApiClient.getService() 与 abandon.account.AccountApi 使用
 */
public interface LegacyApi {

    @FormUrlEncoded
    @POST("sendSmsCode")
    Observable<BaseResponse> sendSmsCode(@Field("type") String type, @Field("content") String content);

    @GET("agreement.php")
    Observable<String> getAgreement();

    @FormUrlEncoded
    @POST("bindPhone")
    Observable<BaseResponse> bindPhone(@Field("code") String code, @Field("phone") String phone);

    @FormUrlEncoded
    @POST("login")
    Observable<Account> login(@Field("phone") String phone, @Field("password") String password, @Field("lang") String lang);

    /**
     * The Java parameter is named accountId, but it is sent as the form field "userId".
     * getAccountDetail does the same.
     */
    @FormUrlEncoded
    @POST("loginSilently")
    Observable<Account> loginSilently(@Field("userId") String accountId, @Field("token") String token);

    /**
     * Unlike the login calls, the profile reply is mapped to ApiResult rather than Account.
     */
    @FormUrlEncoded
    @POST("profile")
    Observable<ApiResult> getAccountDetail(@Field("userId") String accountId);

    @FormUrlEncoded
    @POST("setPassword")
    Observable<BaseResponse> resetPassword(@Field("phone") String phone, @Field("password") String password);
}
