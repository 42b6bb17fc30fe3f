package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the iFlytek MSC speech SDK: only the members this app calls. There is no cloud
 * dictation here: a session hears nothing until a test hands it a sentence through
 * {@link #hearForTest(String)}; that sentence comes back as one dictation result in the JSON form
 * the app reads (sn, ws[].cw[].w).
 */
public class SpeechRecognizer {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static SpeechRecognizer listeningRecognizer;

    private RecognizerListener listener;

    public static SpeechRecognizer createRecognizer(Context context, final InitListener initListener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (initListener != null) {
            // 与真实 SDK 一样异步回调，调用方先拿到返回的对象
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    initListener.onInit(0);
                }
            });
        }
        return recognizer;
    }

    /**
     * 没有引擎可配置，参数不起作用
     */
    public boolean setParameter(String key, String value) {
        return true;
    }

    public int startListening(RecognizerListener listener) {
        this.listener = listener;
        listeningRecognizer = this;
        return 0;
    }

    public boolean isListening() {
        return listeningRecognizer == this;
    }

    public void stopListening() {
        cancel();
    }

    public void cancel() {
        if (listeningRecognizer == this) {
            listeningRecognizer = null;
        }
    }

    public boolean destroy() {
        cancel();
        listener = null;
        return true;
    }

    /**
     * 测试钩子：当前会话“听到”一句话。没有会话在听时返回 false
     */
    public static boolean hearForTest(String text) {
        final SpeechRecognizer recognizer = listeningRecognizer;
        if (recognizer == null) {
            return false;
        }
        final RecognizerResult result;
        try {
            JSONObject json = new JSONObject();
            json.put("sn", 1);
            json.put("ls", true);
            json.put("ws", new JSONArray().put(new JSONObject()
                    .put("cw", new JSONArray().put(new JSONObject().put("w", text)))));
            result = new RecognizerResult(json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        recognizer.cancel();
        final RecognizerListener l = recognizer.listener;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                l.onBeginOfSpeech();
                l.onResult(result, true);
                l.onEndOfSpeech();
            }
        });
        return true;
    }
}
