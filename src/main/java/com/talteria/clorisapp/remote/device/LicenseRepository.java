/*
 * Wraps three DeviceApi calls for checking and registering licensed devices as RxJava 1
 * Observables, subscribed on io and delivered on the Android main thread. Unlike the other
 * repositories here, api() takes DeviceApi from RestApiClient rather than LegacyRestApiClient.
 * Name arguments are sent as Gson JSON strings, and the account id comes from AccountManager.
 */
package com.talteria.clorisapp.remote.device;

import com.talteria.clorisapp.data.bean.response.BaseResponse;
import com.talteria.clorisapp.data.bean.response.LicensedDevice;
import com.talteria.clorisapp.data.bean.response.Name;
import com.talteria.clorisapp.manager.AccountManager;
import com.talteria.clorisapp.network.RestApiClient;
import com.talteria.clorisapp.api.DeviceApi;
import com.talteria.clorisapp.response.ResponseErrorChecker;
import com.google.gson.Gson;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LicenseRepository {

    private LicenseRepository() {
    }

    /**
     * Emits the LicensedDevice as received, without ResponseErrorChecker.
     */
    public Observable<LicensedDevice> fetchLicensedDevice(String code, String name) {
        return api()
                .isLicensedDevice(code, name)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The Name object is serialized to a JSON string and sent with the current account id.
     */
    public Observable<BaseResponse> sendLicenseName(Name n, String code, String name, String keyCode) {
        return api()
                .createDevice(AccountManager.getInstance().getAccountId(), new Gson().toJson(n), code, name, keyCode)
                .map(new ResponseErrorChecker<BaseResponse>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * isDev is sent as 1 for true and 0 for false. The Name object and account id are added as in
     * sendLicenseName.
     */
    public Observable<BaseResponse> sendLicenseNameWithFlag(String deviceId, Name n, String name, String pw, boolean isDev) {
        return api()
                .checkDevice(deviceId, AccountManager.getInstance().getAccountId(), new Gson().toJson(n), name, pw, isDev ? 1 : 0)
                .map(new ResponseErrorChecker<BaseResponse>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private DeviceApi api() {
        return RestApiClient.getInstance().createService(DeviceApi.class);
    }

    /**
     * The only way to get an instance; each create call returns a new one.
     */
    public static class LicenseRepositoryFactory {

        public static LicenseRepository create() {
            return new LicenseRepository();
        }
    }
}
