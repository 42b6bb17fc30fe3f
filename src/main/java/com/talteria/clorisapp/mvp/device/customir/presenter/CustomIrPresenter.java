/*
 * Presenter for the page of learned custom IR keys. Loading keys also subscribes to the device
 * topic. Study and restudy commands go to the host, and onReceive turns each study reply into a
 * server request. The first key in that request's result is either added to, or replaced in, both
 * the grid and keyStore. The restudying flag and editIndex, set by startRestudy or cleared by
 * requestDelete, choose the path, so a command must be sent before its reply arrives. Tapping a
 * key sends its code back out, and a cover chosen for request 201 replaces a key in place.
 */
package com.talteria.clorisapp.mvp.device.customir.presenter;

import android.content.Intent;
import android.text.TextUtils;

import com.talteria.clorisapp.data.bean.response.CustomKey;
import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.exception.TalteriaException;
import com.talteria.clorisapp.mvp.device.customir.contract.CustomIrContract;
import com.talteria.clorisapp.mvp.device.customir.helper.CustomIrHelper;
import com.talteria.clorisapp.net.callback.CallbackSubscriber;
import com.talteria.clorisapp.net.callback.ResultCallback;
import com.talteria.clorisapp.protocol.json.IrStudyCommands;
import com.talteria.clorisapp.util.common.AppContext;
import com.talteria.clorisapp.util.common.Logger;
import com.zhhjia.android.R;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class CustomIrPresenter extends com.talteria.clorisapp.mvp.presenter2.CustomIrPresenter implements CustomIrContract.CustomIrCallback {

    /**
     * True from startRestudy until the next requestDelete. While true, a successful study reply
     * replaces the key at editIndex instead of adding a new one.
     */
    private boolean restudying;
    /**
     * Position, in the grid and in keyStore, of the key being restudied. It is checked against the
     * custom key count before use.
     */
    private int editIndex;

    public CustomIrPresenter(CustomIrContract.CustomIrView view, Item item, CustomIrHelper model) {
        super(view, item, model);
    }

    @Override
    protected void onReceive(String topic, String message) {
        super.onReceive(topic, message);
        try {
            JSONObject res = new JSONObject(message);
            // Study replies are handled only while the view shows progress, which the fragment
            // shows just before it sends a study command. Other messages, and study replies that
            // arrive with no progress showing, stop here after the base class has seen them.
            if (res.has("study") && getAttachedView().isProgressShowing()) {
                String study = res.getString("study");
                String[] separated = study.split(",");
                // The value needs at least three comma-separated parts. For "a,b,0" the state is
                // "0" and the success branch runs. For "a,b,1" the failure message is shown.
                String studyState = separated[2];
                //array 约定：
                // 0：study index 学习码索引
                // 1:code_type  学习码类型
                // 2:study_state 学习状态
                if (TextUtils.equals(studyState, "0")) {//如果进行学习成功
                    CustomKey customKey = new CustomKey("", separated[0], separated[1], "自定义红外按键", "", -1);
                    Logger.log("CustomIrPresenter", "customKey:" + customKey);
                    if (!restudying) {
                        loadNewKey(customKey.getCode(), customKey.getCodeType(), customKey.getName());
                    } else if (editIndex >= 0 && editIndex < keyStore.getCustomKeys().size()) {
                        CustomKey oriKey = (CustomKey) keyStore.getCustomKeys().get(editIndex);
                        // Code and type come from the reply, while name, id and order are copied
                        // from the key being restudied. The existing id is then passed on to the
                        // rename request.
                        customKey.setName(oriKey.getName());
                        customKey.setCustomKeyId(oriKey.getCustomKeyId());
                        customKey.setOrder(oriKey.getOrder());
                        loadRestudiedKey(customKey.getCustomKeyId(), customKey.getCode(), customKey.getCodeType(), customKey.getName(), editIndex);
                    }
                } else { //如果进行学习失败
                    if (!restudying) {
                        getAttachedView().showMessage(AppContext.getContext().getString(R.string.toast_failure_study_custom_ir));
                    } else {
                        getAttachedView().showMessage(AppContext.getContext().getString(R.string.toast_failure_restudy));
                    }
                }
                // Runs after both outcomes. Later study replies are then ignored until progress is
                // shown again.
                getAttachedView().hideProgress();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onCoverChosen(int requestCode, Intent data, int index) {
        // 201 is the request code the list fragment uses to open the cover chooser. resultCode is
        // not checked, so only a null Intent skips the update.
        if (requestCode == 201) {
            if (data != null) {
                // The chosen key comes back as the Serializable extra "data". It replaces the
                // entry at index in the grid, as item type 100, and in keyStore.
                CustomKey key = (CustomKey) data.getSerializableExtra("data");
                ((CustomIrContract.CustomIrView) getAttachedView()).replaceKey(index, toMultiEntity(key, 100));
                keyStore.setKey(index, key, isRemote());
            }
        }
    }

    public void requestDelete(String deleteCmd) {
        // Clearing the flag makes the coming study reply add a new key.
        restudying = false;
        sendToHost(IrStudyCommands.buildStudyCommand(mItem.getIrControllerId(), new String[]{deleteCmd}));
    }

    public void startRestudy(String codeType, String code, int index) {
        // Both fields are set before the command goes out so that the reply handler can read them.
        editIndex = index;
        restudying = true;
        sendToHost(IrStudyCommands.buildStudyCommand(mItem.getIrControllerId(), codeType, code));

    }

    public void updateKey(String code, String codeType) {
        sendToHost(IrStudyCommands.buildKeyCommand(mItem.getIrControllerId(), codeType, code));
    }

    @Override
    public void loadKeys() {
        super.loadKeys();
        // Subscribing after the base load is what lets onReceive get the controller's study
        // replies.
        subscribeDeviceTopic();
    }

    /**
     * 添加学习到的新按钮
     */
    private void loadNewKey(String code, String codeType, String name) {
        // Passes a null id, where loadRestudiedKey passes the existing one. The map step keeps the
        // first entry the map's iterator yields and copies its map key into the key's id. A null
        // or empty map throws TalteriaException, which goes to the subscriber's error path. The
        // request runs on the io scheduler, delivers on the main thread and is bound to the view's
        // lifecycle.
        requestRenameKey(null, code, codeType, name)
                .compose(((CustomIrContract.CustomIrView) getAttachedView()).bindToLife())
                .map(new Func1<Map<String, CustomKey>, CustomKey>() {
                    @Override
                    public CustomKey call(Map<String, CustomKey> keys) {
                        if (keys == null || keys.size() <= 0) {
                            throw new TalteriaException(AppContext.getContext().getString(R.string.toast_failure_study_custom_ir));
                        }
                        // 只取第一个返回的按键
                        Iterator<String> iterator = keys.keySet().iterator();
                        CustomKey key = null;
                        if (iterator.hasNext()) {
                            String id = iterator.next();
                            key = keys.get(id);
                            key.setCustomKeyId(id);
                        }
                        return key;
                    }
                })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CallbackSubscriber(new ResultCallback<CustomKey>() {
                    @Override
                    public void onSuccess(CustomKey result) {
                        ((CustomIrContract.CustomIrView) getAttachedView()).addKey(toMultiEntity(result, 100));
                        // Grid and keyStore both get the key appended, so their positions stay in
                        // step.
                        keyStore.addCustomKey(result);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                    }
                }));
    }

    /**
     * 加载已经学习过的新按钮
     */
    private void loadRestudiedKey(String index, String code, String codeType, String name, int position) {
        // Same pipeline as loadNewKey, but with the restudied key's id. On success keyStore is
        // updated at position before the grid, and then a success message is shown.
        requestRenameKey(index, code, codeType, name)
                .compose(((CustomIrContract.CustomIrView) getAttachedView()).bindToLife())
                .map(new Func1<Map<String, CustomKey>, CustomKey>() {
                    @Override
                    public CustomKey call(Map<String, CustomKey> keys) {
                        if (keys == null || keys.size() <= 0) {
                            throw new TalteriaException(AppContext.getContext().getString(R.string.toast_failure_restudy));
                        }
                        // 只取第一个返回的按键
                        Iterator<String> iterator = keys.keySet().iterator();
                        CustomKey key = null;
                        if (iterator.hasNext()) {
                            String id = iterator.next();
                            key = keys.get(id);
                            key.setCustomKeyId(id);
                        }
                        return key;
                    }
                })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CallbackSubscriber(new ResultCallback<CustomKey>() {
                    @Override
                    public void onSuccess(CustomKey result) {
                        keyStore.setKey(position, result, isRemote());
                        ((CustomIrContract.CustomIrView) getAttachedView()).replaceKey(position, toMultiEntity(result, 100));
                        ((CustomIrContract.CustomIrView) getAttachedView()).showMessage(AppContext.getContext().getString(R.string.toast_success_restudy));
                    }

                    @Override
                    public void onFailure(Throwable error) {
                    }
                }));
    }

    @Override
    protected String getKeyType() {
        // Hooks for the base presenter: key type "custom", grid item type 100, and local rather
        // than remote keys.
        return "custom";
    }

    @Override
    protected int getItemType() {
        return 100;
    }

    @Override
    protected boolean isRemote() {
        return false;
    }
}
