/*
 * Presents a device's custom infrared keys. loadKeys fetches them by getKeyType into the
 * CustomIrHelper store, and renameKey and deleteKey look a key up by list position, call the
 * device repository, then update both the view and the store at that same position. The subclass's
 * isRemote answer picks which half of the store is read and written and which rename call is used,
 * so it must stay constant for one presenter. Every request is bound to the view's lifecycle
 * through bindToLife before subscribing.
 */
package com.talteria.clorisapp.mvp.presenter2;

import com.talteria.clorisapp.data.bean.aux.MultiEntity;
import com.talteria.clorisapp.data.bean.response.BaseResponse;
import com.talteria.clorisapp.data.bean.response.CustomKey;
import com.talteria.clorisapp.data.bean.response.CustomKeysResponse;
import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.data.bean.response.Name;
import com.talteria.clorisapp.exception.TalteriaException;
import com.talteria.clorisapp.mqtt.MqttTopics;
import com.talteria.clorisapp.mvp.device.BaseDevicePresenter;
import com.talteria.clorisapp.mvp.device.customir.contract.CustomIrContract;
import com.talteria.clorisapp.mvp.device.customir.helper.CustomIrHelper;
import com.talteria.clorisapp.net.callback.CallbackSubscriber;
import com.talteria.clorisapp.net.callback.ResultCallback;
import com.talteria.clorisapp.remote.device.DeviceRepository;
import com.talteria.clorisapp.util.common.AppContext;
import com.google.gson.Gson;
import com.zhhjia.android.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public abstract class CustomIrPresenter extends BaseDevicePresenter<CustomIrContract.CustomIrView>
        implements CustomIrContract.CustomIrBaseView {
    /**
     * Created in the constructor and used by every request except loadKeys, which builds its own
     * repository instance.
     */
    protected DeviceRepository deviceService;
    /**
     * Holds loaded keys split by the isRemote flag; the view list is built from getKeys, so view
     * and store positions match only while both are updated together.
     */
    protected CustomIrHelper keyStore;
    /**
     * In this class it serializes only the Name object sent in rename requests.
     */
    protected Gson gson = new Gson();

    public CustomIrPresenter(CustomIrContract.CustomIrView view, Item device, CustomIrHelper helper) {
        super(view, device);
        keyStore = helper;
        deviceService = DeviceRepository.DeviceRepositoryFactory.create();
    }

    /**
     * 删除按键
     */
    public void deleteRemoteKey(String data) {
        // Sends the raw data string to the device and on success tells the view to clear its keys;
        // failures are ignored, and no schedulers are set here, unlike rename and delete.
        requestDelete(data)
                .compose(getAttachedView().<BaseResponse>bindToLife())
                .subscribe(new CallbackSubscriber<>(new ResultCallback<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse result) {
                        getAttachedView().clearKeys();
                    }

                    @Override
                    public void onFailure(Throwable e) {
                    }
                }));
    }

    /**
     * 按键重命名
     */
    public void renameKey(final String name, final int position) {
        // A null key from the store ends the call with no request and no message.
        final CustomKey key = findKey(position);
        if (key == null) {
            return;
        }

        requestRenameKey(key.getCustomKeyId(), key.getCode(), key.getCodeType(), name)
                .compose(getAttachedView().<Map<String, CustomKey>>bindToLife())
                .map(new Func1<Map<String, CustomKey>, CustomKey>() {
                    @Override
                    public CustomKey call(Map<String, CustomKey> keysResult) {
                        // A null or empty reply becomes a TalteriaException, which reaches
                        // onFailure and shows the generic rename-failure message.
                        if (keysResult == null || keysResult.size() <= 0) {
                            throw new TalteriaException(AppContext.getContext().getString(R.string.toast_failure_rename_key));
                        }

                        String id;
                        CustomKey result = null;
                        // The reply maps a key id to a key; only the first entry in iteration
                        // order is used and its id is copied into the key, so a reply of {"k9":
                        // key} yields that key with customKeyId k9.
                        Iterator<String> iterator = keysResult.keySet().iterator();
                        if (iterator.hasNext()) {
                            id = iterator.next();
                            result = keysResult.get(id);
                            result.setCustomKeyId(id);
                        }
                        return result;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CallbackSubscriber<>(new ResultCallback<CustomKey>() {
                    @Override
                    public void onSuccess(CustomKey result) {
                        onKeyRenamed(position, result);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        getAttachedView().showMessage(AppContext.getContext().getString(R.string.toast_failure_rename));
                    }
                }));
    }

    /**
     * 删除指定位置的按键
     *
     * @param position 按键位置
     */
    public void deleteKey(final int position) {
        final CustomKey key = findKey(position);
        if (key == null) {
            return;
        }

        // The delete goes out through sendCommandWithKey with the key's id, and the view row and
        // store entry are removed only after success, through onKeyDeleted.
        deviceService.sendCommandWithKey(mItem.getDeviceId(), key.getCustomKeyId())
                .compose(getAttachedView().<BaseResponse>bindToLife())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CallbackSubscriber<>(new ResultCallback<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse result) {
                        onKeyDeleted(position, key);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        getAttachedView().showMessage(AppContext.getContext().getString(R.string.toast_failure_delete));
                    }
                }));
    }

    /**
     * Tags every key with the same item type and keeps input order, so list positions stay aligned
     * with the store.
     */
    protected List<MultiEntity<CustomKey>> toMultiEntities(List<CustomKey> labels, int itemType) {
        List<MultiEntity<CustomKey>> entities = new ArrayList<>();
        for (CustomKey label : labels) {
            MultiEntity<CustomKey> item = new MultiEntity<>();
            item.setData(label);
            item.setItemType(itemType);
            entities.add(item);
        }
        return entities;
    }

    protected MultiEntity<CustomKey> toMultiEntity(CustomKey key, int itemType) {
        MultiEntity<CustomKey> entity = new MultiEntity<>();
        entity.setData(key);
        entity.setItemType(itemType);
        return entity;
    }


    /**
     * Reads from the remote or local half of the store according to isRemote.
     */
    protected CustomKey findKey(int position) {
        return keyStore.getKey(position, isRemote());
    }

    /**
     * Key category sent to fetchCustomKeys when loading.
     */
    protected abstract String getKeyType();

    protected abstract int getItemType();

    protected abstract boolean isRemote();

    /**
     * Wraps the new name as a Name with only the zh field set and serializes it to JSON; isRemote
     * selects fetchComboKeys, which does not take codeType, otherwise fetchKeys, which does.
     */
    protected Observable<Map<String, CustomKey>> requestRenameKey(String customKeyId, String code, String codeType, String name) {
        Name keyName = new Name();
        keyName.setZh(name);
        String nameJson = gson.toJson(keyName);
        if (isRemote()) {
            return deviceService.fetchComboKeys(mItem.getDeviceId(), customKeyId, code, nameJson);
        }
        return deviceService.fetchKeys(mItem.getDeviceId(), customKeyId, code, codeType, nameJson);
    }

    private Observable<BaseResponse> requestDelete(String data) {
        return deviceService.sendCommandWithParam(mItem.getDeviceId(), data);
    }

    /**
     * 读取自定义按键列表
     */
    public void loadKeys() {
        // A null or empty key map shows the empty state and leaves the store untouched. Otherwise
        // keys are stored first and the view list is rebuilt from the store, so the view shows the
        // store's order rather than the map's. markReady runs after either branch but not on
        // failure.
        DeviceRepository.DeviceRepositoryFactory.create().fetchCustomKeys(mItem.getDeviceId(), getKeyType())
                .compose(getAttachedView().<CustomKeysResponse>bindToLife())
                .subscribe(new CallbackSubscriber<>(new ResultCallback<CustomKeysResponse>() {
                    @Override
                    public void onSuccess(CustomKeysResponse result) {
                        Map<String, CustomKey> labels = result.getKeys();
                        if (labels == null || labels.size() <= 0) {
                            getAttachedView().showEmpty();
                        } else {
                            getAttachedView().hideEmpty();
                            keyStore.putKeys(labels, isRemote());
                            getAttachedView().setKeys(toMultiEntities(keyStore.getKeys(isRemote()), getItemType()));
                        }
                        getAttachedView().markReady();
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        getAttachedView().showError();
                    }
                }));
    }

    /**
     * The view is updated before the store, both at the same position, so the two lists must still
     * match when the reply arrives.
     */
    protected void onKeyRenamed(int position, CustomKey customKey) {
        getAttachedView().replaceKey(position, toMultiEntity(customKey, getItemType()));
        keyStore.setKey(position, customKey, isRemote());
    }

    protected void onKeyDeleted(int position, CustomKey customKey) {
        getAttachedView().removeKey(position);
        keyStore.removeKey(position, isRemote());
    }

    @Override
    protected String getDeviceTopic() {
        // Uses the IR controller's id for the topic rather than the device's own id.
        return MqttTopics.devicePath(mItem.getIrControllerId());
    }
}
