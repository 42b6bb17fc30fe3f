/*
 * Wraps the legacy REST service's account calls as RxJava 1 Observables that all share the same
 * io-then-main-thread scheduling. Most calls pass their arguments straight to the service. The SMS
 * request first packs the phone number into a JSON string body. The agreement text has a
 * company-name placeholder substituted. Password-login results are checked so that an account
 * without an id becomes an error rather than a value.
 */
package com.talteria.clorisapp.abandon.account;

import android.text.TextUtils;

import com.talteria.clorisapp.abandon.ApiResult;
import com.talteria.clorisapp.data.bean.response.Account;
import com.talteria.clorisapp.data.bean.response.BaseResponse;
import com.talteria.clorisapp.exception.TalteriaException;
import com.talteria.clorisapp.network.LegacyRestApiClient;
import com.talteria.clorisapp.util.common.AppContext;
import com.zhhjia.android.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.functions.Func1;

/**
 * Static request builders. Each one subscribes on rx.schedulers.Schedulers.io() and delivers results on the Android
 * main thread, so subscribers may touch views directly.
 */
public class AccountApi {

  /**
   * 请求短信验证码
   */
  public static Observable<BaseResponse> requestSmsCode(String type, String phone) {
    // The map holds only the phone key, so the body is {"phone": <phone>}. Android's
    // JSONObject.put drops a key whose value is null, so a null phone gives {}.
    Map<String, Object> params = new HashMap<>();
    params.put("phone", phone);
    // type is passed unchanged as sendSmsCode's first argument, alongside the JSON text.
    return AccountApi.post(type, toJson(params));
  }

  private static Observable<BaseResponse> post(String type, String content) {
    return LegacyRestApiClient.getInstance()
        .getService()
        .sendSmsCode(type, content)
        .subscribeOn(rx.schedulers.Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());
  }

  /**
   * 把参数表转换为JSON字符串
   */
  private static String toJson(Map<String, Object> params) {
    JSONObject json = new JSONObject();
    try {
      // Each entry is copied into the JSONObject. If put throws JSONException, for example on a
      // non-finite double, the loop stops there and only the keys already copied are serialized.
      Set<String> keySet = params.keySet();
      for (String key : keySet) {
        json.put(key, params.get(key));
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return json.toString();
  }

  /**
   * 请求服务条款
   */
  public static Observable<String> getAgreement() {
    return LegacyRestApiClient.getInstance()
        .getService()
        .getAgreement()
        .map(new Func1<String, String>() {
          @Override
          public String call(String text) {
            return formatAgreement(text);
          }

          String formatAgreement(String text) {
            // Null or empty agreement text maps to an empty string instead of failing the stream.
            if (TextUtils.isEmpty(text)) {
              return "";
            }
            // Every occurrence of the literal $company-name is replaced by the company_name string
            // resource, so "Terms of $company-name" becomes "Terms of " followed by that string.
            return text.replace("$company-name",
                AppContext.getContext().getString(R.string.company_name));
          }
        })
        .subscribeOn(rx.schedulers.Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());
  }

  /**
   * 手机登陆绑定
   */
  public static Observable<BaseResponse> bindPhone(String code, String phone) {
    return LegacyRestApiClient.getInstance()
        .getService()
        .bindPhone(code, phone)
        .subscribeOn(rx.schedulers.Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());
  }

  /**
   * 账号密码登陆
   */
  public static Observable<Account> login(String username, String password) {
    // The language argument is fixed to "zh". Each result passes through validateAccount before
    // the thread switch to the main thread.
    return LegacyRestApiClient.getInstance()
        .getService()
        .login(username, password, "zh")
        .map(account -> validateAccount(account))
        .subscribeOn(rx.schedulers.Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());
  }

  /**
   * A null account, or one with an empty account id, is turned into a TalteriaException with the
   * login-failure text. It reaches onError instead of onNext.
   */
  private static Account validateAccount(Account account) {
    // The map step runs before observeOn, so this exception is thrown on the io thread and reaches
    // onError on the main thread.
    if (account == null || TextUtils.isEmpty(account.getAccountid())) {
      throw new TalteriaException(
          AppContext.getContext().getString(R.string.toast_login_failure));
    }

    return account;
  }

  /**
   * 账号密码免密登录
   */
  public static Observable<Account> loginSilently(String accountId, String token) {
    // Unlike login, this result is not validated, so an Account with an empty id is emitted
    // through onNext.
    return LegacyRestApiClient.getInstance()
        .getService()
        .loginSilently(accountId, token)
        .subscribeOn(rx.schedulers.Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());
  }

  /**
   * 请求账号详细信息
   */
  public static Observable<ApiResult> getAccountDetail(String accountId) {
    return LegacyRestApiClient.getInstance()
        .getService()
        .getAccountDetail(accountId)
        .subscribeOn(rx.schedulers.Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());
  }

  /**
   * No mapping is applied, so the BaseResponse is emitted as the service returns it.
   */
  public static Observable<BaseResponse> resetPassword(String account, String password) {
    return LegacyRestApiClient.getInstance()
        .getService()
        .resetPassword(account, password)
        .subscribeOn(rx.schedulers.Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());
  }

}
