/*
 * Checks a device's firmware version against a remote server and reports the outcome to an
 * UpdateCallback, remembering per account which device version was last recorded. The constructor
 * loads these records from CacheStore under the device id. checkVersion starts an asynchronous
 * fetch whose result calls onResult and then handleCheck, which raises onNewVersion only on the
 * first result and only when the account's record does not match. pending stays true until the
 * first fetch succeeds or fails.
 */
package com.talteria.clorisapp.util.cache;

import com.talteria.clorisapp.data.bean.response.RestResponse;

import android.text.TextUtils;

import com.talteria.clorisapp.protocol.json.SystemCommands;
import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.manager.AccountManager;
import com.talteria.clorisapp.net.callback.CallbackSubscriber;
import com.talteria.clorisapp.net.callback.ResultCallback;
import com.talteria.clorisapp.util.common.CacheStore;
import com.talteria.clorisapp.util.HttpUtil;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class VersionUpdater {
    private UpdateCallback callback;
    private Item item;
    private String remoteVersion;
    private boolean pending;
    private Subscription subscription;
    private CacheStore store;
    private Gson gson;
    private List<VersionRecord> records;
    private boolean loading;

    public VersionUpdater(Item device) {

        item = device;
        // loading starts true, so isLoading reports true until checkVersion or a fetch result
        // clears it.
        loading = true;
        loadRecords();
    }

    private void loadRecords() {
        store = new CacheStore();
        gson = new Gson();
        pending = true;
        String v = store.get(item.getId(), "");

        // An empty stored value parses to null and is replaced by an empty list.
        records = gson.fromJson(v, new TypeToken<List<VersionRecord>>() {
        }.getType());
        if (records == null) {
            records = new ArrayList<>();
        }
    }

    public void checkVersion() {
        String version = item.getDeviceProp("version");
        // Versions shorter than three characters skip the fetch and make no callback.
        if (TextUtils.isEmpty(version) || version.length() <= 2) {
            loading = false;
            return;
        }
        loading = true;
        fetchVersion(version);

    }

    public String downloadUrl() {
        String ver = item.getDeviceProp("version");
        // Builds the upgrade command for the path zhhjia/<first character of device
        // version>/<remoteVersion>.bin under the firmware.files setting; remoteVersion is set only
        // by a successful fetch.
        return SystemCommands.buildUpgradeCommand(String.format(RestResponse.setting("firmware.files", "http://127.0.0.1:18080/") + "%s/%s/%s", "zhhjia", ver.substring(0, 1), remoteVersion + ".bin"));
    }

    public void handleCheck(boolean needUpdate, String originVersion) {
        if (needUpdate && pending) {
            VersionRecord record = findRecord();
            // A record for this account whose version equals the full device version string
            // suppresses the prompt; a missing record or a different version triggers it.
            if (record == null || !TextUtils.equals(originVersion, record.getVersion())) {
                callback.onNewVersion();
            }

        }
    }

    public void setCallback(UpdateCallback callback) {
        this.callback = callback;
    }

    /**
     * Replaces this account's record with the current device version, appending it at the end,
     * then rewrites the whole list for this device.
     */
    public void saveRecord() {
        VersionRecord r = new VersionRecord();
        r.setKey(AccountManager.getInstance().getAccountId());
        r.setVersion(item.getDeviceProp("version"));
        for (int i = 0; i < records.size(); i++) {
            if (TextUtils.equals(r.getKey(), records.get(i).getKey())) {
                records.remove(i);
                break;
            }
        }
        records.add(r);
        store.put(item.getId(), gson.toJson(records));

    }

    /*
    取消版本检测
     */
    public void cancelCheck() {
        // loading is cleared only when a live subscription was cancelled, and pending is left
        // unchanged.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            loading = false;
        }
    }


    /*
    是否正在获取版本信息
     */
    public boolean isLoading() {
        return loading;
    }

    public boolean isPending() {
        return pending;
    }

    private void fetchVersion(String version) {
        // For example, version "A123_b" gives prefix "A" and ver "123", so the query sends
        // edi=zhhjia.A, ver=123 and the device id.
        final String prefix = version.substring(0, 1);
        final String ver = version.substring(1).split("_")[0];//获取当前版本号

        String url = String.format(RestResponse.setting("firmware.address", "http://127.0.0.1:18080/") + "host/ver.php?edi=%s&ver=%s&host=%s", String.format("%s.%s", "zhhjia", prefix), ver, item.getDeviceId());
        // The HTTP fetch runs on an IO thread and the result arrives on the main thread.
        // setCallback must be called before it arrives, since both handlers call the callback
        // directly.
        subscription = Observable.just(url)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String s) {
                        return HttpUtil.fetchText(s);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CallbackSubscriber<>(new ResultCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        remoteVersion = result;
                        //判断新版本和历史信息
                        boolean need = !TextUtils.equals(remoteVersion, ver);
                        // pending is read here and in handleCheck before being cleared, so only
                        // the first result can prompt.
                        callback.onResult(need, pending);
                        handleCheck(need, version);
                        pending = false;
                        loading = false;
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        callback.onError();
                        pending = false;
                        loading = false;
                    }
                }));
    }

    private VersionRecord findRecord() {
        for (VersionRecord e : records) {
            if (TextUtils.equals(e.getKey(), AccountManager.getInstance().getAccountId())) {
                return e;
            }
        }
        return null;
    }


    private class VersionRecord {
        /**
         * The record is stored under the JSON keys b and c, so saved data depends on these names
         * rather than the field names.
         */
        @SerializedName("b")
        private String key;
        @SerializedName("c")
        private String version;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }

    public interface UpdateCallback {
        void onResult(boolean needUpdate, boolean pending);

        void onError();

        void onNewVersion();

    }

}
