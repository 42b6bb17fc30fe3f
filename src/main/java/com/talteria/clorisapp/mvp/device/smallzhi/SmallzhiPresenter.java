/*
 * Uploads the account's devices and scenes to a Smallzhi host as an exchange driven by the host's
 * replies on its device topic. startUpload fetches the data, subscribes, and sends the device
 * count; after that, each ok reply triggers the next send from onReceive. Devices go first in
 * pages of two, then the scene count, then the scenes in pages of two. After the last scene the
 * topic is dropped and the button is re-enabled. sentIndex is one cursor shared by both phases and
 * is reset whenever a phase ends.
 */
package com.talteria.clorisapp.mvp.device.smallzhi;

import android.text.TextUtils;

import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.data.bean.response.SmallZhiDataResponse;
import com.talteria.clorisapp.manager.AccountManager;
import com.talteria.clorisapp.mvp.device.BaseDevicePresenter;
import com.talteria.clorisapp.mqtt.MqttTopics;
import com.talteria.clorisapp.net.callback.CallbackSubscriber;
import com.talteria.clorisapp.net.callback.ResultCallback;
import com.talteria.clorisapp.protocol.json.SmallzhiCommands;
import com.talteria.clorisapp.remote.device.DeviceRepository;
import com.talteria.clorisapp.util.LanguageHelper;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SmallzhiPresenter extends BaseDevicePresenter<SmallzhiContract.SmallzhiView> {

    private DeviceRepository configManager;
    /**
     * Fetched data kept for the whole exchange; onReceive pages through its lists, so it must be
     * set before the first reply is handled.
     */
    private SmallZhiDataResponse response;
    /**
     * Index of the next unsent item in whichever list is currently being uploaded.
     */
    private int sentIndex = 0;
    private String hostId;

    public SmallzhiPresenter(SmallzhiContract.SmallzhiView smallzhiView, Item item) {
        super(smallzhiView, item);
        configManager = DeviceRepository.DeviceRepositoryFactory.create();
    }

    /**
     * 学习：取帐号的设备与情景数据，订阅主机回复，先发设备数量，之后按确认分页上传
     */
    public void startUpload() {
        // The host id is captured once, so every message of one run goes to the same host.
        hostId = mItem.getHostId();
        sentIndex = 0;
        // The button stays off until a failure, completion, or a non-upload reply turns it back
        // on.
        getAttachedView().setStudyEnabled(false);
        configManager.fetchSmallZhiData(AccountManager.getInstance().getAccountId())
                .compose(getAttachedView().<SmallZhiDataResponse>bindToLife())
                .subscribe(new CallbackSubscriber<>(new ResultCallback<SmallZhiDataResponse>() {
                    @Override
                    public void onSuccess(SmallZhiDataResponse data) {
                        response = data;
                        subscribeDeviceTopic();
                        // Subscribing before sending ensures the host's reply to this first
                        // command is received.
                        sendToHost(SmallzhiCommands.buildSendDeviceCommand(data.getDeviceCtrlList().size(), hostId));
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        getAttachedView().setStudyEnabled(true);
                    }
                }));
    }

    @Override
    protected void onReceive(String topic, String data) {
        super.onReceive(topic, data);
        try{
            JSONObject json = new JSONObject(data);
            if(TextUtils.equals(json.optString("type"), "smallzhi")){
                if(TextUtils.equals(json.optString("result"), "ok") || json.optBoolean("smallzhi")){
                    if((TextUtils.equals(json.optString("cmd"), "senddev")||
                            TextUtils.equals(json.optString("cmd"), "uploaddev") )&&
                            TextUtils.equals(json.optString("result"), "ok")){
                        // device upload acknowledged: send the next page of devices, then the scenes
                        if(sentIndex < response.getDeviceCtrlList().size()){
                            // Progress shows the items still to send over the total. With 5
                            // devices the replies show 5/5, 3/5, then 1/5 while pages [0,2), [2,4)
                            // and [4,5) go out. The next reply finds sentIndex 6, which is not
                            // below 5, and moves on to scenes.
                            getAttachedView().showProcess(String.format("正在加载设备...%s/%s", response.getDeviceCtrlList().size() - sentIndex, response.getDeviceCtrlList().size()));
                            //page through device list...
                            sendToHost(buildDeviceUploadJson(
                                    response.getDeviceCtrlList().subList(sentIndex, sentIndex + 2 > response.getDeviceCtrlList().size() ? response.getDeviceCtrlList().size(): sentIndex+2), hostId));
                            // Steps by the page size even on a short last page, so the cursor can
                            // pass the list size; the less-than check above still ends the phase.
                            sentIndex += 2;
                        } else {
                            //send scenes and reset index
                            sendToHost(SmallzhiCommands.buildSendSceneCommand(response.getSceneModeList().size(), hostId));
                            // Reset so the scene phase starts paging from the first scene.
                            sentIndex = 0;
                        }

                    } else if ((TextUtils.equals(json.optString("cmd"), "sendscn")||
                            TextUtils.equals(json.optString("cmd"), "uploadscn") )&&
                            TextUtils.equals(json.optString("result"), "ok")){
                        // scene upload acknowledged: send the next page of scenes or finish
                        if(sentIndex < response.getSceneModeList().size()){
                            getAttachedView().showProcess(String.format("正在加载情景...%s/%s", response.getSceneModeList().size() - sentIndex, response.getSceneModeList().size()));
                            //page through scenes...
                            sendToHost(buildSceneUploadJson(
                                    response.getSceneModeList().subList(sentIndex, sentIndex + 2 > response.getSceneModeList().size() ? response.getSceneModeList().size(): sentIndex+2), hostId));
                            sentIndex += 2;
                        } else {
                            getAttachedView().showToast("上传成功");
                            getAttachedView().showProcess("");
                            sentIndex = 0;
                            // Nothing more is expected from the host, so the topic subscription
                            // ends here.
                            unsubscribeDeviceTopic();
                            getAttachedView().setStudyEnabled(true);
                        }
                    } else {
                        // Any other acknowledged smallzhi reply is shown as the assistant being
                        // busy learning, and the button is freed so the user can retry.
                        getAttachedView().showProcess("小智正在学习中");
                        getAttachedView().setStudyEnabled(true);
                    }
                } else {
                    // Neither result ok nor the smallzhi flag is set: reports that the assistant
                    // is off on this host, with the host name localized.
                    getAttachedView().showProcess(String.format("%s未开启语音助手", LanguageHelper.localize(mItem.getHostName())));
                }
            }
        } catch (JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    protected String getDeviceTopic() {
        // The topic is derived from the host id, and the host's replies arrive on it.
        return MqttTopics.devicePath(mItem.getHostId());
    }


    private String buildDeviceUploadJson(List<SmallZhiDataResponse.DeviceCtrl> data, String hostId){
        SmallzhiRequests.DeviceUploadRequest request = SmallzhiRequests.DeviceUploadRequest.createUpload(data, hostId);
        return new Gson().toJson(request);
    }

    private String buildSceneUploadJson(List<SmallZhiDataResponse.SceneMode> data, String hostId){
        SmallzhiRequests.SceneUploadRequest request = SmallzhiRequests.SceneUploadRequest.createUpload(data, hostId);
        return new Gson().toJson(request);
    }

}
