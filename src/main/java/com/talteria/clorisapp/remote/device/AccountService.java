/*
 * Wraps the account endpoints of AccountApi as RxJava Observables: each public method builds one
 * request, usually maps the reply through ResponseErrorChecker, and runs the work on the io
 * scheduler with results delivered on the Android main thread. Several methods fill in the current
 * account id from AccountManager. The profile-update wrappers all go through the private
 * updateAccountInfo, which sends a fixed set of nine fields with the unused ones set to null.
 * resetPassword chains two requests so that the new password is sent only after the old one has
 * been checked.
 */
package com.talteria.clorisapp.remote.device;

import com.talteria.clorisapp.data.bean.response.Account;
import com.talteria.clorisapp.data.bean.response.BaseResponse;
import com.talteria.clorisapp.data.bean.response.MessageHistoryResponse;
import com.talteria.clorisapp.data.bean.response.ShareAccountResponse;
import com.talteria.clorisapp.data.bean.response.SmsResponse;
import com.talteria.clorisapp.data.bean.response.TrialResponse;
import com.talteria.clorisapp.manager.AccountManager;
import com.talteria.clorisapp.network.LegacyRestApiClient;
import com.talteria.clorisapp.api.AccountApi;
import com.talteria.clorisapp.response.ResponseErrorChecker;
import com.talteria.clorisapp.response.SmsResponseChecker;
import com.talteria.clorisapp.util.LanguageHelper;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import rx.Observable;

/**
 * 帐号Service
 */
public class AccountService {

    /**
     * Private, so Factory.create is the only way to get an instance; the class holds no state, so
     * every instance behaves the same.
     */
    private AccountService() {

    }

    public static class Factory {
        public static AccountService create() {
            return new AccountService();
        }
    }

    /**
     * 根据手机/邮箱号和密码登录
     *
     * @param userName      手机/邮箱号
     * @param password      密码
     * @param rememberLogin 是否记录登录信息
     */
    public Observable<Account> login(String userName, String password, boolean rememberLogin) {
        // The language argument is fixed to "zh" here rather than taken from LanguageHelper; the
        // Account is emitted only after ResponseErrorChecker has mapped the reply.
        return getApi()
                .login(userName, password, "zh", rememberLogin)
                .map(new ResponseErrorChecker<>())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * 根据手机/邮箱号和密码登录，同时记录登录信息
     *
     * @param userName 手机/邮箱号
     * @param password 密码
     */
    public Observable<Account> loginDefault(String userName, String password) {
        return login(userName, password, true);
    }

    /**
     * 更新账户信息
     *
     * @param push     推送开关，1 开启 0 关闭
     * @param phone    电话
     * @param email    邮箱
     * @param language 语言
     */
    private Observable<BaseResponse> updateAccountInfo(String header, String name, int push, String nickName, String sex,
                                                String locale, String phone, String email, String language) {
        // The nine values go to updateProfile after the current account id, in the order header,
        // name, push, nickName, sex, locale, phone, email, language. The wrappers below pass null
        // for every position except the ones they set. The account id is read when this method
        // runs, not when the Observable is subscribed.
        return getApi()
                .updateProfile(AccountManager.getInstance().getAccountId(), header, name, push, nickName, sex, locale, phone, email, language)
                .map(new ResponseErrorChecker<>())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Sends the caller's map of integer values unchanged to updateProfileIntValues for the current
     * account; updateProfile below does the same with string values.
     */
    public Observable<BaseResponse> updateSettings(Map<String, Integer> params) {
        return getApi()
                .updateProfileIntValues(AccountManager.getInstance().getAccountId(), params)
                .map(new ResponseErrorChecker<>())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    public Observable<BaseResponse> updateProfile(Map<String, String> params) {
        return getApi()
                .updateProfileStringValues(AccountManager.getInstance().getAccountId(), params)
                .map(new ResponseErrorChecker<>())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * 上传数据
     *
     * @param uploadContent 上传的数据
     */
    public Observable<Account> authenticate(MultipartBody.Part uploadContent) {
        // Sends the multipart part to uploadProfile for the current account and emits the Account
        // from the checked reply.
        return getApi()
                .uploadProfile(AccountManager.getInstance().getAccountId(), uploadContent)
                .map(new ResponseErrorChecker<>())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * 更新推送开关
     */
    public Observable<BaseResponse> getAccount(boolean push) {
        // Sets only the push flag: true becomes 1 and false 0, and every other field is sent as
        // null.
        return updateAccountInfo(null, null, push ? 1 : 0, null, null, null, null, null, null);
    }

    /**
     * 更新邮箱
     *
     * @param email 邮箱地址
     */
    public Observable<BaseResponse> checkAccount(String email) {
        // Sends the email together with the push flag currently held by AccountManager, so the
        // stored push setting is sent again alongside the change.
        return updateAccountInfo(null, null, AccountManager.getInstance().isPushEnabled() ? 1 : 0, null, null, null, null, email, null);
    }

    /**
     * 更新帐号名称
     *
     * @param name 帐号名称
     */
    public Observable<BaseResponse> updateName(String name) {
        // This works like checkAccount, but goes in the "name" field and also sends the current
        // language code.
        return updateAccountInfo(null, null, AccountManager.getInstance().isPushEnabled() ? 1 : 0, null, null, null, name, null, LanguageHelper.getLanguageCode());
    }

    /**
     * 通过手机号和密码注册帐号
     *
     * @param phone    手机号
     * @param password 新密码
     */
    public Observable<Account> getAccountByPhone(String phone, String password) {
        // Calls register with the phone and password and emits the resulting Account; no account
        // id from AccountManager is used here.
        return getApi()
                .register(phone, password)
                .map(new ResponseErrorChecker<>())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * 设置密码
     *
     * @param aid      帐号id
     * @param password 新密码
     */
    public Observable<BaseResponse> changePassword(String aid, String password) {
        // The account id is the caller's aid, not the one in AccountManager; resetPassword relies
        // on this to pass its own aid through.
        return getApi()
                .setPassword(aid, password)
                .map(new ResponseErrorChecker<>())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * 校验旧密码后重置密码
     *
     * @param aid         帐号id
     * @param oldPassword 旧密码
     * @param newPassword 新密码
     */
    public Observable<BaseResponse> resetPassword(final String aid, final String oldPassword, final String newPassword) {
        // checkPassword must succeed first: flatMap starts changePassword only when the checked
        // reply is emitted, so an error from the check ends the stream and the new password is
        // never sent. The BaseResponse that is emitted comes from changePassword, not from the
        // check.
        return getApi()
                .checkPassword(aid, oldPassword)
                .map(new ResponseErrorChecker<>())
                .flatMap(new rx.functions.Func1<BaseResponse, Observable<BaseResponse>>() {
                    @Override
                    public Observable<BaseResponse> call(BaseResponse bases) {
                        return changePassword(aid, newPassword);
                    }
                })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * 获取注册验证码
     *
     * @param phone 手机号
     */
    public Observable<SmsResponse> sendRegisterSms(String phone, String type) {
        // Requests a code with purpose "register"; the reply passes ResponseErrorChecker and then
        // SmsResponseChecker, in that order. sendRetrieveSms differs only in sending "retrieve".
        return getApi()
                .sendVerifyCode(phone, type, "register")
                .map(new ResponseErrorChecker<>())
                .map(new SmsResponseChecker())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * 获取重置密码的验证码
     *
     * @param phone 手机号
     */
    public Observable<SmsResponse> sendRetrieveSms(String phone, String type) {
        return getApi()
                .sendVerifyCode(phone, type, "retrieve")
                .map(new ResponseErrorChecker<>())
                .map(new SmsResponseChecker())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * 提交意见反馈
     *
     * @param contact 联系方式
     * @param content 反馈内容
     */
    public Observable<BaseResponse> sendFeedback(String contact, String content) {
        // Sends the current account id and language code with the contact and content; the last
        // argument is always null.
        return getApi()
                .sendFeedback(AccountManager.getInstance().getAccountId(), LanguageHelper.getLanguageCode(), contact, content, null)
                .map(new ResponseErrorChecker<>())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * 获取当前用户历史消息
     *
     * @param boxid box id
     */
    public Observable<List<MessageHistoryResponse>> getMessageHistory(int offset, long limit, String boxid) {
        // Unlike most calls here, the list is not passed through ResponseErrorChecker; offset and
        // limit are sent to the server exactly as given.
        return getApi().getMessages(AccountManager.getInstance().getAccountId(), offset, limit, boxid)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * 通过邮箱获取信息
     */
    public Observable<Account> getAccountByEmail(String email) {
        // getProfile takes an email and an id; only the email is given here and the id is null,
        // while getAccountByName below does the reverse.
        return getApi()
                .getProfile(email, null)
                .map(new ResponseErrorChecker<>())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * 通过分享名加载帐号信息
     *
     * @param id 分享者id
     */
    public Observable<Account> getAccountByName(String id) {
        return getApi()
                .getProfile(null, id)
                .map(new ResponseErrorChecker<>())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * 获取分享者信息
     */
    public Observable<ShareAccountResponse> getShareAccount(String sharer, int row) {
        return getApi()
                .shareAccount(sharer, row)
                .map(new ResponseErrorChecker<>())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * 试用帐号登录
     */
    public Observable<Account> getAccountInfo(String accountId) {
        // Calls loginTrial with only an account id and no password.
        return getApi()
                .loginTrial(accountId)
                .map(new ResponseErrorChecker<>())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * 获取试用信息
     */
    public Observable<TrialResponse> getTrial(String accountId) {
        return getApi()
                .getTrialRemainTime(accountId)
                .map(new ResponseErrorChecker<>())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Asks LegacyRestApiClient for an AccountApi on every request instead of keeping one in a
     * field.
     */
    private AccountApi getApi() {
        return LegacyRestApiClient.getInstance().createService(AccountApi.class);
    }
}
