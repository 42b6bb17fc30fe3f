/*
 * Voice-control screen that listens through the iFlytek speech recognizer, turns the recognized
 * text into a scene or device command, publishes that command over MQTT and speaks a short reply
 * through the speech synthesizer. loadDevices fills the scene names, scene modes, device controls,
 * infrared controls and filter phrases from the server once, on creation. A countdown started in
 * initView ends in onFinish, which starts listening without a tap. The start button also toggles
 * listening by hand. Partial results accumulate in resultMap and are shown in inputText. When the
 * last result arrives, handleRecognitionEnd reads that text back, matches it against the loaded
 * lists and picks the spoken reply.
 */
package com.talteria.clorisapp.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talteria.clorisapp.base.BaseActivity;
import com.talteria.clorisapp.data.bean.response.SmallZhiDataResponse;
import com.talteria.clorisapp.manager.AccountManager;
import com.talteria.clorisapp.mqtt.MqttClient;
import com.talteria.clorisapp.remote.device.DeviceRepository;
import com.talteria.clorisapp.remote.device.ShareService;
import com.talteria.clorisapp.net.callback.CallbackSubscriber;
import com.talteria.clorisapp.net.callback.ResultCallback;
import com.talteria.clorisapp.util.ChineseNumberConverter;
import com.talteria.clorisapp.util.Countdown;
import com.talteria.clorisapp.util.JsonTextFormatter;
import com.talteria.clorisapp.util.MiscUtils;
import com.talteria.clorisapp.util.common.Logger;
import com.talteria.clorisapp.widget.DiffuseWaveView;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.talteria.clorisapp.mqtt.MqttTopics;
import com.talteria.clorisapp.exception.TalteriaException;
import com.zhhjia.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;

public class SpeechActivity extends BaseActivity implements Countdown.CountdownListener {
    private ImageView startListenButton;
    private ImageView quitButton;
    private TextView inputText;
    private TextView replyText;
    private TextView processText;
    private TextView recognizeDesc;
    private DiffuseWaveView waveView;

    // 语音识别对象
    private SpeechRecognizer recognizer;
    // 合成器对象
    private SpeechSynthesizer synthesizer;

    // 存储识别的结果
    private HashMap<String, String> resultMap;
    /**
     * Applied to the joined partial results before they are shown; handleRecognitionEnd matches
     * against this converted text, not the raw results.
     */
    private ChineseNumberConverter textFormatter;

    /**
     * Started in initView, its finish starts listening; a manual start cancels it first so a
     * second session is not opened.
     */
    private Countdown wakeHelper;

    /**
     * Non-infrared controls, one entry per operation phrase; searched after scenes and before
     * irControls.
     */
    private List<DeviceControl> deviceControls;
    /**
     * Controls from server entries whose id is "custom-ir"; searched last.
     */
    private List<DeviceControl> irControls;
    /**
     * Filled from the same response list, in the same order, as sceneModes, so index i in both
     * refers to the same scene.
     */
    private List<String> sceneNames;
    private List<SmallZhiDataResponse.SceneMode> sceneModes;
    /**
     * Phrases from non-infrared entries; a recognized text found in this set is never matched
     * against device or infrared controls.
     */
    private Set<String> filterOperations;

    // 指令发送客户端
    private MqttClient commandSender;

    private InitListener recognizerInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            Logger.log("BaseActivity", "SpeechRecognizer init() code = " + code);
            // A non-zero code means initialization failed; recognizer parameters are applied only
            // after a zero code.
            if (code != 0) {
                SpeechActivity.this.showShortToast("语音识别初始化失败，错误码：" + code);
            } else {
                configureRecognizer();
            }
        }
    };

    private InitListener synthesizerInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            Logger.log("BaseActivity", "InitListener init() code = " + code);
            if (code != 0) {
                SpeechActivity.this.showShortToast("语音合成初始化失败,错误码：" + code);
            } else {
                // 初始化成功，设置合成参数
                configureSynthesizer();
            }
        }
    };

    private RecognizerListener recognizerListener = new RecognizerListener() {
        @Override
        public void onVolumeChanged(int i, byte[] bytes) {

        }

        @Override
        public void onBeginOfSpeech() {
        }

        @Override
        public void onEndOfSpeech() {
            // Matching waits for the last result of the session.
        }

        @Override
        public void onResult(RecognizerResult recognizerResult, boolean islast) {
            Logger.log("BaseActivity", recognizerResult.getResultString());
            showRecognitionResult(recognizerResult);
            // islast marks the final chunk of a session; only then is the accumulated text matched
            // and answered.
            if (islast) {
                handleRecognitionEnd();
            }
        }

        @Override
        public void onError(SpeechError speechError) {
            Logger.log("BaseActivity", "iflyIatErrorCode:" + speechError.getErrorCode());
            // Restores the idle layout and stops the wave so the screen leaves the listening state
            // after an error.
            showIdleState();
            stopWaveAnimation();
            showShortToast(speechError.getPlainDescription(true));
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }
    };

    private SynthesizerListener synthesizerListener = new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {
            Logger.log("BaseActivity", "开始播放");
        }

        @Override
        public void onSpeakPaused() {
            Logger.log("BaseActivity", "暂停播放");
        }

        @Override
        public void onSpeakResumed() {
            Logger.log("BaseActivity", "继续播放");
        }

        @Override
        public void onBufferProgress(int i, int i1, int i2, String s) {
        }

        @Override
        public void onCompleted(SpeechError speechError) {
            // A null error marks normal completion; otherwise the error's description is logged.
            if (speechError == null) {
                Logger.log("BaseActivity", "播放完成");
            } else {
                Logger.log("BaseActivity", speechError.getPlainDescription(true));
            }
        }

        @Override
        public void onSpeakProgress(int i, int i1, int i2) {
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {
        }
    };

    @Override
    protected int provideContentView() {
        return R.layout.activity_speech;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadDevices();
    }

    private Observable<SmallZhiDataResponse> fetchSceneData() {
        // When a sharer is set, data is requested through the share service with both the account
        // id and the sharer's id; otherwise the device repository is queried with the account id
        // alone.
        if (AccountManager.getInstance().hasSharer()) {
            return ShareService.Factory.create().getSmallZhiData(
                    AccountManager.getInstance().getAccountId(),
                    AccountManager.getInstance().getSharer().getSharer());
        } else {
            DeviceRepository deviceRepository = DeviceRepository.DeviceRepositoryFactory.create();
            return deviceRepository.fetchSmallZhiData(AccountManager.getInstance().getAccountId());
        }
    }

    private void loadDevices() {
        fetchSceneData().compose(this.<SmallZhiDataResponse>bindToLifecycle())
                .subscribe(new CallbackSubscriber<SmallZhiDataResponse>(new ResultCallback<SmallZhiDataResponse>() {
                    @Override
                    public void onSuccess(SmallZhiDataResponse data) {
                        // Each entry expands to one control per order string, all sharing its host
                        // and code; for example, an entry with three orders adds three controls.
                        for (SmallZhiDataResponse.DeviceCtrl ctrl : data.getDeviceCtrlList()) {
                            if (TextUtils.equals(ctrl.getId(), "custom-ir")) {
                                irControls.addAll(createControls(
                                        ctrl.getOrders(), ctrl.getHost(), ctrl.getCode()));
                            } else {
                                deviceControls.addAll(createControls(
                                        ctrl.getOrders(), ctrl.getHost(), ctrl.getCode()));
                                // Only non-infrared entries contribute filter phrases.
                                filterOperations.add(ctrl.getFilterOperation());
                            }
                        }
                        for (SmallZhiDataResponse.SceneMode mode : data.getSceneModeList()) {
                            sceneNames.add(mode.getModel());
                        }
                        // Same list as the loop above, so sceneNames and sceneModes stay
                        // index-aligned.
                        sceneModes.addAll(data.getSceneModeList());
                    }

                    @Override
                    public void onFailure(Throwable th) {
                        if (!(th instanceof TalteriaException)) SpeechActivity.this.showShortToast("设备数据加载失败");
                    }
                }));
    }

    @Override
    protected void initAdapter() {

    }

    @Override
    protected void initData() {
        textFormatter = new ChineseNumberConverter();
        deviceControls = new ArrayList<>();
        irControls = new ArrayList<>();
        sceneNames = new ArrayList<>();
        sceneModes = new ArrayList<>();
        resultMap = new LinkedHashMap<>();
        filterOperations = new HashSet<>();
        wakeHelper = new Countdown();
        // The recognizer and synthesizer report readiness through their init listeners, which
        // apply the parameters once initialization succeeds.
        recognizer = SpeechRecognizer.createRecognizer(this, recognizerInitListener);
        synthesizer = SpeechSynthesizer.createSynthesizer(this, synthesizerInitListener);
        wakeHelper.setListener(this);
        commandSender = MqttClient.getInstance(this);
    }

    @Override
    protected void initView() {
        inputText = (TextView) findViewById(R.id.tv_speech_input);
        replyText = (TextView) findViewById(R.id.tv_speech_reply);
        quitButton = (ImageView) findViewById(R.id.iv_quit);
        recognizeDesc = (TextView) findViewById(R.id.tv_recognize_des);
        startListenButton = (ImageView) findViewById(R.id.iv_start_listen);
        waveView = (DiffuseWaveView) findViewById(R.id.diffuse_view);
        processText = (TextView) findViewById(R.id.tv_recognize_process);
        startWakeTimer();
    }

    private void showRecognizingState() {
        inputText.setVisibility(View.GONE);
        replyText.setVisibility(View.GONE);
        processText.setVisibility(View.VISIBLE);
        recognizeDesc.setVisibility(View.VISIBLE);
    }

    private void showIdleState() {
        inputText.setVisibility(View.VISIBLE);
        replyText.setVisibility(View.VISIBLE);
        processText.setVisibility(View.GONE);
        recognizeDesc.setVisibility(View.GONE);
    }

    private void startWakeTimer() {
        // When this countdown finishes, onFinish starts a listening session without user input.
        wakeHelper.startCountdown(1L);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initListener() {
        super.initListener();
        quitButton.setOnClickListener(this);
        startListenButton.setOnClickListener(this);
    }

    @Override
    protected void onWidgetClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_start_listen) {
            // A tap during a session stops it and hides the progress views; otherwise any pending
            // auto-start is cancelled and a new session begins.
            if (recognizer != null && recognizer.isListening()) {
                recognizer.stopListening();
                stopWaveAnimation();
                processText.setVisibility(View.GONE);
                recognizeDesc.setVisibility(View.GONE);
            } else {
                wakeHelper.cancel();
                startListening();
            }
        } else if (id == R.id.iv_quit) {
            finish();
        }
    }

    private void stopWaveAnimation() {
        waveView.stop();
    }

    private void startWaveAnimation() {
        waveView.start();
    }

    private void startListening() {
        waveView.setTargetView(startListenButton);
        showRecognizingState();
        startWaveAnimation();
        inputText.setText(null);
        replyText.setText(null);
        // Drops partial results from the previous session so the new text is not joined to old
        // text.
        resultMap.clear();
        int ret = recognizer.startListening(recognizerListener);
        // A non-zero return code is only reported through a toast.
        if (ret != 0) {
            showShortToast("听写失败,错误码：" + ret);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the countdown keeps onFinish from starting a session after destruction; the
        // recognizer and synthesizer are stopped before they are destroyed.
        wakeHelper.cancel();
        if (recognizer != null) {
            recognizer.cancel();
            recognizer.destroy();
        }
        if (synthesizer != null) {
            synthesizer.stopSpeaking();
            synthesizer.destroy();
        }
    }

    private void showRecognitionResult(RecognizerResult recognizerResult) {
        // text is the readable form of the JSON chunk; the raw string is parsed again only to read
        // sn.
        final String text = JsonTextFormatter.format(recognizerResult.getResultString());
        Log.d("BaseActivity", text);
        String sn = null;
        // 读取json结果中的sn字段
        try {
            JSONObject resultJson = new JSONObject(recognizerResult.getResultString());
            // sn keys the chunk in resultMap, so a later chunk with the same sn replaces the
            // earlier text instead of being appended.
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // LinkedHashMap keeps first-insertion order, so chunks are joined in arrival order even
        // when one is replaced; for example, sn 1 "A" and sn 2 "B" join to "AB".
        resultMap.put(sn, text);
        StringBuilder resultBuffer = new StringBuilder();
        for (String key : resultMap.keySet()) {
            resultBuffer.append(resultMap.get(key));
        }
        inputText.setText(textFormatter.convert(String.valueOf(resultBuffer)));
    }

    private void configureRecognizer() {
        // Clears earlier parameters before each setting below is applied.
        recognizer.setParameter("params", null);
        // 使用云端引擎
        recognizer.setParameter("engine_type", "cloud");
        // 设置结果返回格式
        recognizer.setParameter("result_type", "json");
        // 设置语言
        recognizer.setParameter("language", "zh_cn");
        // 设置语言区域
        recognizer.setParameter("accent", "mandarin");
        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        recognizer.setParameter("vad_bos", "6000");
        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入，
        // 自动停止录音
        recognizer.setParameter("vad_eos", "2000");
        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        recognizer.setParameter("asr_ptt", "0");
    }

    private void handleRecognitionEnd() {
        showIdleState();
        boolean found = false;
        boolean filtered = false;
        // Reads back the converted text shown in inputText, with double quotes removed; a leading
        // two-character "执行" is stripped, so "执行X" becomes "X".
        String recognizedText = String.valueOf(inputText.getText()).replace("\"", "");
        if (recognizedText.startsWith("执行")) {
            recognizedText = recognizedText.substring(2);
        }
        // Scenes are tried first; a code such as scn_12_a splits into three parts, and id 12 is
        // sent as a run command to the scene host's topic.
        for (int i = 0; i < sceneNames.size(); i++) {
            if (TextUtils.equals(sceneNames.get(i), recognizedText)) {
                SmallZhiDataResponse.SceneMode mode = sceneModes.get(i);
                String[] parts = mode.getCode().split("_");
                // scn, id, ...
                if (parts.length >= 3 && TextUtils.equals(parts[0], "scn")) {
                    commandSender.publish(MqttTopics.hostPath(mode.getHost()),
                            buildSceneCommand(parts[1]));
                    found = true;
                    break;
                }
                // found is set by the name match alone; the loop continues, so a later scene with
                // the same name and a valid code can still be published.
                found = true;
            }
        }

        // Computed whatever found is; it only gates the device and infrared searches below.
        filtered = filterOperations.contains(recognizedText);
        if (!found && !filtered) {
            // Device codes need four parts: dev_5_power_1 yields id 5, field power and value 1,
            // giving {"type":"device","cmd":"set","id":"5","pvs":{"power":"1"}}.
            for (int i = 0; i < deviceControls.size(); i++) {
                if (TextUtils.equals(deviceControls.get(i).getOperation(), recognizedText)) {
                    DeviceControl control = deviceControls.get(i);
                    String[] parts = control.getCode().split("_");
                    // dev, id, key, value
                    if (parts.length >= 4 && TextUtils.equals(parts[0], "dev")) {
                        commandSender.publish(MqttTopics.hostPath(control.getHost()),
                                buildDeviceCommand(parts[1], parts[2], parts[3]));
                        found = true;
                        break;
                    }
                    found = true;
                }
            }
        }

        if (!found && !filtered) {
            // Infrared controls are tried only when neither scenes nor device controls matched,
            // and they use the same dev code layout.
            for (int i = 0; i < irControls.size(); i++) {
                if (TextUtils.equals(irControls.get(i).getOperation(), recognizedText)) {
                    DeviceControl control = irControls.get(i);
                    String[] parts = control.getCode().split("_");
                    // dev, id, key, value
                    if (parts.length >= 4 && TextUtils.equals(parts[0], "dev")) {
                        commandSender.publish(MqttTopics.hostPath(control.getHost()),
                                buildDeviceCommand(parts[1], parts[2], parts[3]));
                        found = true;
                        break;
                    }
                    found = true;
                }
            }
        }

        // Empty text gets the no-speech message and hides inputText; no match gets the not-found
        // message; otherwise the success message. In each case the same string resource is both
        // spoken and shown.
        if (TextUtils.isEmpty(recognizedText)) {
            synthesizer.startSpeaking(getResources().getString(R.string.voice_no_speak), synthesizerListener);
            replyText.setText(R.string.voice_no_speak);
            inputText.setVisibility(View.GONE);
        } else if (!found) {
            synthesizer.startSpeaking(getResources().getString(R.string.label_device_scene_none), synthesizerListener);
            replyText.setText(R.string.label_device_scene_none);
        } else {
            synthesizer.startSpeaking(getResources().getString(R.string.label_success_carry), synthesizerListener);
            replyText.setText(R.string.label_success_carry);
        }
        stopWaveAnimation();
    }

    private void configureSynthesizer() {
        // 设置参数
        //1.清空参数
        synthesizer.setParameter("params", null);
        //2.使用在线合成
        synthesizer.setParameter("engine_type", "cloud");
        //3.设置发音人
        synthesizer.setParameter("voice_name", "xiaoyan");
        //4.设置语速
        synthesizer.setParameter("speed", "50");
        //5.设置音调
        synthesizer.setParameter("pitch", "50");
        //6.设置音量
        synthesizer.setParameter("volume", "50");
        //7.设置播放器音频流类型
        synthesizer.setParameter("stream_type", "3");
        // 设置播放合成音频打断音乐播放
        synthesizer.setParameter("request_audio_focus", "true");
    }

    /**
     * Builds one control per operation phrase, all carrying the same host and code; an empty list
     * yields no controls.
     */
    private List<DeviceControl> createControls(List<String> operations, String host, String code) {
        List<DeviceControl> ctrls = new ArrayList<>();
        for (String operation : operations) {
            DeviceControl control = new DeviceControl();
            control.setOperation(operation);
            control.setHost(host);
            control.setCode(code);
            ctrls.add(control);
        }
        return ctrls;
    }

    /**
     * For example, id 12 gives {"type":"scene","cmd":"run","id":"12"}.
     */
    private String buildSceneCommand(String sceneId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "scene");
            jsonObject.put("cmd", "run");
            jsonObject.put("id", sceneId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    private String buildDeviceCommand(String deviceId, String field, String value) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "device");
            jsonObject.put("cmd", "set");
            jsonObject.put("id", deviceId);

            JSONObject pvs = new JSONObject();
            pvs.put(field, value);
            jsonObject.put("pvs", pvs);

            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returned only if building the JSON throws, so the publisher is never handed null.
        return " ";
    }

    @Override
    public void onTick(long millisUntilFinish) {

    }

    @Override
    public void onFinish() {
        // Auto-start path: the countdown begun in initView ends here and opens the first session.
        startListening();
    }

    @Override
    protected int getStatusColor() {
        return R.color.white;
    }

    /**
     * One spoken phrase bound to a host and a command code; several instances can share the same
     * host and code.
     */
    private class DeviceControl {
        private String operation;
        private String host;
        private String code;

        public String getOperation() {
            return operation;
        }

        public void setOperation(String operation) {
            this.operation = operation;
        }

        public String getHost() {
            return host;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        @Override
        public String toString() {
            return "DeviceCtrlModel{" +
                    "mOperation='" + operation + '\'' +
                    ", mHost='" + host + '\'' +
                    ", mCode='" + code + '\'' +
                    '}';
        }
    }
}
