package com.talteria.clorisapp.abandon;

import com.talteria.clorisapp.data.bean.response.Account;
import com.talteria.clorisapp.data.bean.response.BaseResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

import rx.Observable;

/**
 * 用户相关API
 *
 */
public interface AccountApi {

    /**
     * 登录
     * @param phone 手机号
     * @param password 密码
     * @param lang 语言
     */
    @FormUrlEncoded
    @POST("login")
    Observable<Account> login(@Field("phone") String phone, @Field("password") String password, @Field("lang") String lang);

    /**
     * 注册
     * @param phone 手机号
     * @param password 密码
     */
    @FormUrlEncoded
    @POST("register")
    Observable<Account> register(@Field("phone") String phone, @Field("password") String password);

    /**
     * 设置密码
     * @param phone 手机号
     * @param password 密码
     */
    @FormUrlEncoded
    @POST("setPassword")
    Observable<BaseResponse> resetPassword(@Field("phone") String phone, @Field("password") String password);

    /**
     * 设置个人资料等
     *
     * @param userId 用户ID
     * @param sets 个人设置参数
     */
    @FormUrlEncoded
    @POST("setProfile")
    Observable<BaseResponse> updateProfile(@Field("userId") String userId, @Field("sets") String sets);

    /**
     * 删除用户
     */
    @FormUrlEncoded
    @POST("dropUser")
    Observable<BaseResponse> deleteUser(@Field("userId") String userId, @Field("password") String password);

    /**
     * 探测手机号是否已经注册
     */
    @FormUrlEncoded
    @POST("isPhoneExists")
    Observable<ApiResult> checkPhoneExists(@Field("phone") String phone);

    /**
     * 获取用户协议
     * @return HTML
     */
    @GET("http://203.0.113.10:8000/agreement.php")
    Observable<String> getAgreement();
}
