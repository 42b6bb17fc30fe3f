/*
 * Declares the account endpoints as Retrofit calls. Each method posts its arguments to a path
 * relative to the client's base URL and returns an RxJava Observable that emits the reply parsed
 * by Gson. Most methods send form fields; the avatar upload sends multipart parts. Retrofit runs
 * the request only when the Observable is subscribed. The field keys in the annotations, not the
 * parameter names, decide what the server receives.
 */
package com.talteria.clorisapp.api;

import com.talteria.clorisapp.data.bean.response.Account;
import com.talteria.clorisapp.data.bean.response.BaseResponse;
import com.talteria.clorisapp.data.bean.response.MessageHistoryResponse;
import com.talteria.clorisapp.data.bean.response.ShareAccountResponse;
import com.talteria.clorisapp.data.bean.response.SmsResponse;
import com.talteria.clorisapp.data.bean.response.TrialResponse;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import rx.Observable;

public interface AccountApi {

    @FormUrlEncoded
    @POST("sendVerifyCode")
    Observable<SmsResponse> sendVerifyCode(@Field("phone") String phone, @Field("code") String code, @Field("action") String action);

    /**
     * The code argument is sent as the password field. getZones goes out as the text true or
     * false.
     */
    @FormUrlEncoded
    @POST("login")
    Observable<Account> login(@Field("phone") String phone, @Field("password") String code, @Field("lang") String lang, @Field("getZones") boolean getZones);

    @FormUrlEncoded
    @POST("checkPassword")
    Observable<BaseResponse> checkPassword(@Field("phone") String phone, @Field("password") String code);

    @FormUrlEncoded
    @POST("setPassword")
    Observable<BaseResponse> setPassword(@Field("phone") String phone, @Field("password") String code);

    @FormUrlEncoded
    @POST("register")
    Observable<Account> register(@Field("phone") String phone, @Field("password") String code);

    /**
     * Four methods post to setProfile. This one sends every profile field at once, the two map
     * variants below send only the keys given, and uploadProfile sends a multipart body. Retrofit
     * leaves out a field whose value is null, so null strings here are simply not sent.
     */
    @FormUrlEncoded
    @POST("setProfile")
    Observable<BaseResponse> updateProfile(@Field("userId") String userId, @Field("userLang") String userLang, @Field("smallzhiId") String smallzhiId, @Field("push") int push, @Field("openid") String openid, @Field("wxname") String wxname, @Field("wxavatar") String wxavatar, @Field("name") String name, @Field("phone") String phone, @Field("lang") String lang);

    /**
     * Each map entry becomes its own form field next to userId. Retrofit rejects a map with a null
     * key or value, so put only the keys to change in the map.
     */
    @FormUrlEncoded
    @POST("setProfile")
    Observable<BaseResponse> updateProfileIntValues(@Field("userId") String userId, @FieldMap Map<String, Integer> value);

    @FormUrlEncoded
    @POST("setProfile")
    Observable<BaseResponse> updateProfileStringValues(@Field("userId") String userId, @FieldMap Map<String, String> value);

    @FormUrlEncoded
    @POST("profile")
    Observable<Account> getProfile(@Field("userId") String userId, @Field("phone") String phone);

    /**
     * The userId part is a String body. Because the scalars converter is registered first, it is
     * sent as plain text rather than as a quoted JSON string. The file part carries its own name
     * and content type, which the caller sets when building it.
     */
    @Multipart
    @POST("setProfile")
    Observable<Account> uploadProfile(@Part("userId") String userId, @Part MultipartBody.Part file);

    @FormUrlEncoded
    @POST("feedback")
    Observable<BaseResponse> sendFeedback(@Field("userId") String UserId, @Field("lang") String lang, @Field("contact") String contact, @Field("content") String content, @Field("targetDevice") String targetDevice);

    @FormUrlEncoded
    @POST("messages")
    Observable<List<MessageHistoryResponse>> getMessages(@Field("userId") String userId, @Field("count") int count, @Field("startTime") long startTime, @Field("startId") String startId);

    @FormUrlEncoded
    @POST("shareAccount")
    Observable<ShareAccountResponse> shareAccount(@Field("userId") String userId, @Field("hours") int hours);

    @FormUrlEncoded
    @POST("trialLogin")
    Observable<Account> loginTrial(@Field("accountShareId") String accountShareId);

    @FormUrlEncoded
    @POST("trialRemainTime")
    Observable<TrialResponse> getTrialRemainTime(@Field("accountShareId") String accountShareId);
}
