/*
 * Wraps the sharing endpoints of ShareApi as RxJava Observables that run on the io scheduler and
 * deliver results on the Android main thread. Most requests carry the current account id from
 * AccountManager, read when the method is called, plus the other party's id. Sets of item ids are
 * sent as one JSON array string built by Gson. Requests that change sharing pass their reply
 * through ResponseErrorChecker, while list queries emit the server's lists directly. The default
 * constructor is public, alongside Factory.create.
 */
package com.talteria.clorisapp.remote.device;

import com.talteria.clorisapp.data.bean.response.BaseResponse;
import com.talteria.clorisapp.data.bean.response.Column;
import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.data.bean.response.ReceiveItemResponse;
import com.talteria.clorisapp.data.bean.response.Receiver;
import com.talteria.clorisapp.data.bean.response.Sharer;
import com.talteria.clorisapp.data.bean.response.SmallZhiDataResponse;
import com.talteria.clorisapp.data.bean.response.Zone;
import com.talteria.clorisapp.manager.AccountManager;
import com.talteria.clorisapp.network.LegacyRestApiClient;
import com.talteria.clorisapp.api.ShareApi;
import com.talteria.clorisapp.response.ResponseErrorChecker;
import com.google.gson.Gson;

import java.util.List;

import rx.Observable;

public class ShareService {

    public static class Factory {
        public static ShareService create() {
            return new ShareService();
        }
    }

    /**
     * 分享给接收者
     *
     * @param receiver 接收者aid
     * @param itemIds  item aid的集合
     */
    public Observable<BaseResponse> sendToReceivers(String receiver, String... itemIds) {
        // Sends the receiver id and the item ids as a JSON array, e.g. ["i1","i2"]; the current
        // account id is not part of this request.
        return getApi()
                .shareItems(receiver, new Gson().toJson(itemIds))
                .map(new ResponseErrorChecker<>())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * 把分享的item分享给其他分享者
     *
     * @param itemId item aid
     * @param sharer 分享者aid
     */
    public Observable<BaseResponse> sendToSharer(String itemId, String sharer) {
        // Passes the current account, the sharer, the single item id and a fixed flag of 1 to
        // setSharedItem.
        return getApi()
                .setSharedItem(AccountManager.getInstance().getAccountId(), sharer, itemId, 1)
                .map(new ResponseErrorChecker<>())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * 全部分享给接收者
     *
     * @param receiver 接收者aid
     * @param itemIds  item aid的集合
     */
    public Observable<BaseResponse> sendToAll(String receiver, String... itemIds) {
        // Sends the current account, the receiver and the JSON array of item ids to
        // removeSharedItems.
        return getApi()
                .removeSharedItems(AccountManager.getInstance().getAccountId(), receiver, new Gson().toJson(itemIds))
                .map(new ResponseErrorChecker<>())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * 获取共享zones
     *
     * @param sharerId 分享者
     * @param isShared 是否有item分享
     */
    public Observable<List<Zone>> getSharedZonesOf(String sharerId, boolean isShared) {
        // isShared is sent as 1 or 0, while getSharedColumnsOf below always sends 1 in the same
        // position.
        return getApi()
                .getSharedZones(AccountManager.getInstance().getAccountId(), sharerId, isShared ? 1 : 0)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * 获取分享的item column集合
     *
     * @param targetAccountId 分享者aid
     */
    public Observable<List<Column>> getSharedColumnsOf(String targetAccountId) {
        return getApi()
                .getSharedColumns(AccountManager.getInstance().getAccountId(), targetAccountId, 1)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * 获取分享者列表
     */
    public Observable<List<Sharer>> getSharers() {
        // getSharers and getReceivers take only the current account id and emit the lists without
        // ResponseErrorChecker.
        return getApi()
                .getSharers(AccountManager.getInstance().getAccountId())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * 获取接收者列表
     */
    public Observable<List<Receiver>> getReceivers() {
        return getApi()
                .getReceivers(AccountManager.getInstance().getAccountId())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * 获取接收者分享的item
     *
     * @param targetAccountId 接收者aid
     */
    public Observable<List<ReceiveItemResponse>> getReceivedItems(String targetAccountId) {
        // Lists the items between the current account and targetAccountId, with no
        // ResponseErrorChecker step.
        return getApi()
                .getSharedItems(AccountManager.getInstance().getAccountId(), targetAccountId)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * 更新分享item
     *
     * @param targetAccountId 接收者aid
     * @param items           分享的item id array
     */
    public Observable<BaseResponse> updateShareItems(String targetAccountId, String... items) {
        // Sends both account ids and the item ids as a JSON array to revokeSharings; a call with
        // no items sends [].
        return getApi()
                .revokeSharings(AccountManager.getInstance().getAccountId(), targetAccountId, new Gson().toJson(items))
                .map(new ResponseErrorChecker<>())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * 取消分享
     *
     * @param targetAccountId 分享者aid
     */
    public Observable<BaseResponse> cancelShare(String targetAccountId) {
        // Calls removeSharer with the current account and targetAccountId.
        return getApi()
                .removeSharer(AccountManager.getInstance().getAccountId(), targetAccountId)
                .map(new ResponseErrorChecker<>())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * 获取小智的信息
     */
    public Observable<SmallZhiDataResponse> getSmallZhiData(String accountId, String lang) {
        // Takes the account id and language from the caller instead of from AccountManager and
        // LanguageHelper.
        return getApi()
                .getSharedSmallZhiData(accountId, lang)
                .map(new ResponseErrorChecker<>())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * 获取分享的所有设备
     */
    public Observable<List<Item>> getSharedItems() {
        // Both ids are read from AccountManager when this method runs, so a sharer must already be
        // set there; if getSharer() returns null, the call throws at once instead of reaching
        // onError. The request goes to getSharedCameras.
        return getApi().getSharedCameras(AccountManager.getInstance().getAccountId(), AccountManager.getInstance().getSharer().getSharer())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * A ShareApi is requested from LegacyRestApiClient on each call.
     */
    private ShareApi getApi() {
        return LegacyRestApiClient.getInstance().createService(ShareApi.class);
    }
}
