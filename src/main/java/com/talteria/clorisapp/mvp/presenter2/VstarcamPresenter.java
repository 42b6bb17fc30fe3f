/*
 * Runs a camera screen. The constructor registers this presenter as the BridgeService play and
 * client listener and starts that service, connect dials the camera on an io thread, and
 * onMessageNotify records the link state, starting the live stream on success. Video frames are
 * stored in frameBuffer and drawn through the renderer from setPresetImage, received audio is
 * queued to an AudioBuffer that AudioPlayback plays, and TalkRecorder output goes back to the
 * camera through sendAudio. Each audio toggle first stops the other mode if it is active.
 */
package com.talteria.clorisapp.mvp.presenter2;

import android.content.Intent;

import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.mvp.device.BaseDevicePresenter;
import com.talteria.clorisapp.mvp.device.vstarcam.contract.CameraContract;
import com.talteria.clorisapp.mvp.device.vstarcam.contract.CameraControl;
import com.talteria.clorisapp.mvp.device.vstarcam.model.CameraState;
import com.talteria.clorisapp.mvp.device.vstarcam.presenter.CameraSession;
import com.talteria.clorisapp.service.BridgeService;
import com.talteria.clorisapp.util.common.AppContext;
import com.talteria.clorisapp.util.common.Logger;
import com.talteria.clorisapp.util.media.AudioBuffer;
import com.talteria.clorisapp.util.media.AudioFrame;
import com.talteria.clorisapp.util.media.AudioFrameHeader;
import com.talteria.clorisapp.util.media.AudioPlayback;
import com.talteria.clorisapp.util.media.TalkRecorder;
import com.talteria.clorisapp.util.video.VideoRenderer;
import com.zhhjia.android.R;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class VstarcamPresenter<V extends CameraContract.CameraStatusView> extends BaseDevicePresenter<V>
        implements CameraContract.BasePresenterContract<V>, BridgeService.PlayInterface,
        BridgeService.IpcamClientInterface, TalkRecorder.Callback {
    protected CameraControl camera;
    private CameraState frameBuffer = new CameraState();
    /**
     * Set only by onMessageNotify; it gates frame handling, PTZ commands and the disconnect in
     * onDestroy.
     */
    private boolean videoConnected = false;
    private VideoRenderer videoCallback;
    /**
     * Plays received audio drawn from audioPlayer; its isPlaying state defines listening.
     */
    private AudioPlayback recorder;
    /**
     * Queue of received audio frames, filled by onAudioFrame and emptied by stopListening.
     */
    private AudioBuffer audioPlayer;
    /**
     * Records talkback audio and delivers it through sendAudio; its isRecording state defines
     * talking, and toggleTalkback recreates it if null.
     */
    private TalkRecorder talkHelper;

    public VstarcamPresenter(V view, Item item) {
        super(view, item);
        talkHelper = new TalkRecorder(this);
        audioPlayer = new AudioBuffer();
        recorder = new AudioPlayback(audioPlayer);

        camera = new CameraSession(item);
        BridgeService.setPlayInterface(this);
        BridgeService.setIpcamClientInterface(this);
        AppContext.getContext().startService(new Intent(AppContext.getContext(), BridgeService.class));
    }

    @Override
    public void setPresetImage(VideoRenderer videoRenderer) {
        this.videoCallback = videoRenderer;
    }

    @Override
    public boolean isVideoConnected() {
        return videoConnected;
    }

    @Override
    public void onDestroy() {
        // Stops audio in both directions, and disconnects only if the link came up.
        if (isListening()) {
            stopListening();
        }
        if (isTalking()) {
            stopTalkback();
        }
        if (videoConnected) {
            camera.disconnect();
        }
    }

    @Override
    public void setPtzSpeed(final int action, final int stopAction) {
        if (videoConnected) {
            // On an io thread it sends the move command, waits one second, then sends the stop
            // command, so each call moves the camera for about one second.
            Observable.create(new Observable.OnSubscribe<Object>() {
                @Override
                public void call(Subscriber<? super Object> subscriber) {
                    camera.ptzControl(action);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    camera.ptzControl(stopAction);
                    subscriber.onCompleted();
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .doOnCompleted(new Action0() {
                        @Override
                        public void call() {
                        }
                    }).subscribe();
            // Called right after subscribing, not after the stop command, so subclasses see the
            // action before the move ends.
            onStreamSwitched(action);
        }
    }

    @Override
    public void connect() {
        // camera.connect runs on an io thread and its return value is not used here; the view
        // learns the link state from onMessageNotify.
        Observable.just("1").map(new Func1<String, Integer>() {
            @Override
            public Integer call(String s) {
                return camera.connect();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                    }
                }).subscribe();
    }

    @Override
    public void toggleTalkback() {
        if (talkHelper == null) {
            talkHelper = new TalkRecorder(this);
        }

        // An IllegalStateException from starting or stopping audio is caught and shown as a
        // talkback error toast, possibly after listening has already been stopped.
        try {
            if (isListening()) {
                stopListening();
                getAttachedView().onAudioStatusChanged(isListening());
            }

            if (isTalking()) {
                stopTalkback();
            } else {
                startTalkback();
            }
            getAttachedView().onTalkStatusChanged(isTalking());
        } catch (IllegalStateException e) {
            e.printStackTrace();
            getAttachedView().showToast(AppContext.getContext().getString(R.string.toast_open_talkback_error));
        }
    }

    @Override
    public void toggleListening() {
        // Mirrors toggleTalkback without the exception handling: talkback is stopped and reported
        // before listening is flipped.
        if (isTalking()) {
            stopTalkback();
            getAttachedView().onTalkStatusChanged(isTalking());
        }
        if (isListening()) {
            stopListening();
        } else {
            startListening();
        }
        getAttachedView().onAudioStatusChanged(isListening());
    }

    private void startTalkback() {
        if (talkHelper != null) {
            talkHelper.start();
            camera.startTalk();
        }
    }

    private void stopTalkback() {
        if (talkHelper != null) {
            talkHelper.stop();
            camera.stopTalk();
        }
    }

    private void startListening() {
        if (recorder != null) {
            recorder.start();
            camera.startAudio();
        }
    }

    private void stopListening() {
        if (recorder != null) {
            recorder.stop();
            camera.stopAudio();
        }
        // Clearing the queue drops frames still waiting, so the next listening session starts with
        // fresh audio.
        if (audioPlayer != null) {
            audioPlayer.clear();
        }
    }

    @Override
    public void onStatusChanged(String s, int i) {

    }

    @Override
    public void onDeviceParams(String did, int currentAlarmArea, int alarmStatus, int defenceAreaStatus, int alarmRecord, int number, int p6, int p7) {
    }

    @Override
    public void onVideoData(byte[] arg0, int arg1, int arg2) {
    }

    @Override
    public void onDeviceInfo(String arg0, String arg1, String arg2, String arg3, String arg4, String arg5, String arg6) {
    }

    @Override
    public void onMessageNotify(String did, int msgType, int param) {
        Logger.debug("VstarcamPresenter", "BSMsgNotifyData: did:----" + did + "msgType:----" + msgType + "param:----" + param);
        // Switches on param, not msgType: 2 marks the link up, clears the notice and starts the
        // stream, while 3 to 8 mark it down with a failure notice; other values change nothing.
        switch (param) {
            case 2: // 连接成功，开始取流
                videoConnected = true;
                camera.startLivestream();
                getAttachedView().setVideoNoticeText("");
                onVideoConnected();
                break;
            case 3:
            case 4:
            case 7:
                videoConnected = false;
                getAttachedView().setVideoNoticeText("摄像头连接失败");
                break;
            case 5:
                videoConnected = false;
                getAttachedView().setVideoNoticeText("摄像头参数错误");
                break;
            case 6:
                videoConnected = false;
                getAttachedView().setVideoNoticeText("摄像头不在线");
                break;
            case 8:
                videoConnected = false;
                getAttachedView().setVideoNoticeText(AppContext.getContext().getString(R.string.toast_login_failure));
                break;
            default:
                break;
        }
    }

    public CameraState getFrameBuffer() {
        return frameBuffer;
    }

    @Override
    public void onVideoFrame(byte[] bytes, int width, int height, int renderWidth, int renderHeight) {
        // Frames arriving before the link is up or after it drops are ignored; otherwise the frame
        // and its sizes are stored in frameBuffer and it is rendered at renderWidth by
        // renderHeight.
        if (videoConnected) {
            frameBuffer.setAudioData(bytes);
            frameBuffer.setFrameSize(width);
            frameBuffer.setFrameIndex(height);
            frameBuffer.setChannel(renderWidth);
            frameBuffer.setBitrate(renderHeight);
            videoCallback.render(bytes, renderWidth, renderHeight);
        }
    }

    @Override
    public void onAudioFrame(byte[] bytes, int frameType) {
        // Each received chunk is wrapped in a new frame whose header carries frameType in its
        // length field plus a fixed start code, then queued for playback.
        AudioFrameHeader header = new AudioFrameHeader();
        AudioFrame frameInfo = new AudioFrame();
        header.length = frameType;
        header.startCode = 0x00ff00ff;
        frameInfo.header = header;
        frameInfo.data = bytes;
        audioPlayer.put(frameInfo);
    }

    @Override
    public void sendAudio(byte[] bytes, int length) {
        // Called by TalkRecorder with captured audio, which is forwarded to the camera unchanged.
        camera.sendTalkAudio(bytes, length);
    }

    @Override
    public void onSnapshot(String arg0, byte[] arg1, int arg2) {
    }

    private boolean isListening() {
        return recorder != null && recorder.isPlaying();
    }

    private boolean isTalking() {
        return talkHelper != null && talkHelper.isRecording();
    }

    /**
     * Hook for subclasses, run after the live stream is started on a successful connection.
     */
    protected void onVideoConnected() {
    }

    /**
     * 云台指令发出后的回调
     *
     * @param action 云台指令
     */
    protected void onStreamSwitched(int action) {
    }
}
