/*
 * Wraps item operations of ItemApi as RxJava 1 Observables, one public method per endpoint. Each
 * method gathers its arguments and adds the account id from AccountManager or the language code
 * from LanguageHelper where the endpoint takes them. Id lists are serialized to a JSON array
 * string with Gson. Most methods pass the reply through ResponseErrorChecker before scheduling.
 * Nothing is stored between calls, so any instance behaves like any other.
 */
package com.talteria.clorisapp.remote.device;

import android.text.TextUtils;

import com.talteria.clorisapp.data.bean.response.BaseResponse;
import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.manager.AccountManager;
import com.talteria.clorisapp.network.LegacyRestApiClient;
import com.talteria.clorisapp.api.ItemApi;
import com.talteria.clorisapp.response.ResponseErrorChecker;
import com.talteria.clorisapp.util.LanguageHelper;
import com.google.gson.Gson;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Item calls against ItemApi. Every chain subscribes on Schedulers.io() and observes on
 * AndroidSchedulers.mainThread().
 */
public class DeviceCommandRepository {

    /**
     * Private so instances come only from DeviceCommandRepositoryFactory.create.
     */
    private DeviceCommandRepository() {
    }

    /**
     * Passes its three strings positionally to reorderItems. The two public wrappers differ only
     * in which slot they leave null, so changing the order here changes both requests.
     */
    private Observable<BaseResponse> requestCommand(String first, String second, String third) {
        return api()
                .reorderItems(first, second, third)
                .map(new ResponseErrorChecker<BaseResponse>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<BaseResponse> sendCommand(String name, String id) {
        return requestCommand(name, id, null);
    }

    // 参考 requestCommand 方法
    public Observable<BaseResponse> sendCommandWithKey(String id, String collapsed) {
        return requestCommand(id, null, collapsed);
    }

    /**
     * Gson turns the varargs into one JSON array string: ids "a" and "b" become ["a","b"], and no
     * ids gives "[]". The current account id is sent alongside.
     */
    public Observable<BaseResponse> sendCommands(String... ids) {
        return api()
                .removeItems(AccountManager.getInstance().getAccountId(), new Gson().toJson(ids))
                .map(new ResponseErrorChecker<BaseResponse>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * isHide is sent as the integer 1 for true and 0 for false.
     */
    public Observable<BaseResponse> sendRepeatedCommands(boolean isHide, String... ids) {
        return api()
                .setItemsHidden(new Gson().toJson(ids), isHide ? 1 : 0)
                .map(new ResponseErrorChecker<BaseResponse>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<BaseResponse> sendCommandWithLanguage(String id, String s) {
        return api()
                .setItemName(id, s, LanguageHelper.getLanguageCode())
                .map(new ResponseErrorChecker<BaseResponse>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends the flag 1 and, unlike the other calls here, skips ResponseErrorChecker, so the
     * BaseResponse is emitted unchecked.
     */
    public Observable<BaseResponse> sendCommandById(String id) {
        return api()
                .setItemViewed(id, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<BaseResponse> sendItemCommand(List<Item> items, String idString, String colId) {
        // Copies each Item's id into an array of the same size and order. A null list or null
        // element throws here, synchronously, before any request is built.
        String[] items_ = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            items_[i] = items.get(i).getId();
        }
        // Item ids go in the slot after the account id and the device-id slot is null.
        // sendDeviceCommand fills these two the other way round.
        return api()
                .moveItems(AccountManager.getInstance().getAccountId(), new Gson().toJson(items_), null, idString, colId, LanguageHelper.getLanguageCode())
                .map(new ResponseErrorChecker<BaseResponse>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<BaseResponse> sendItemIds(List<Item> items, String oldHexId, String newHexId) {
        String[] items_ = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            items_[i] = items.get(i).getId();
        }
        return api()
                .copyItems(new Gson().toJson(items_), oldHexId, newHexId, LanguageHelper.getLanguageCode())
                .map(new ResponseErrorChecker<BaseResponse>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<BaseResponse> sendDeviceCommand(List<Item> items, String oldDeviceId, String newDeviceId) {
        String[] items_ = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            // An Item with an empty device id leaves its slot null, so the array keeps
            // items.size() entries and positions still match the list.
            if (!TextUtils.isEmpty(items.get(i).getDeviceId())) {
                items_[i] = items.get(i).getDeviceId();
            }
        }
        return api()
                .moveItems(AccountManager.getInstance().getAccountId(), null, new Gson().toJson(items_), oldDeviceId, newDeviceId, LanguageHelper.getLanguageCode())
                .map(new ResponseErrorChecker<BaseResponse>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<BaseResponse> sendLocalizedCommands(String... ids) {
        // Same JSON-array encoding as sendCommands, sent together with the current language code.
        String params = new Gson().toJson(ids);
        return api()
                .moveItemsToCommon(params, LanguageHelper.getLanguageCode())
                .map(new ResponseErrorChecker<BaseResponse>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Asks the LegacyRestApiClient singleton for an ItemApi on every call; no service is kept in a
     * field.
     */
    private ItemApi api() {
        return LegacyRestApiClient.getInstance().createService(ItemApi.class);
    }

    /**
     * The only way to get an instance; each create call returns a new one.
     */
    public static class DeviceCommandRepositoryFactory {

        public static DeviceCommandRepository create() {
            return new DeviceCommandRepository();
        }
    }
}
