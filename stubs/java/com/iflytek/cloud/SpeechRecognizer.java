package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the iFlytek MSC speech SDK: only the members this app calls. There is no microphone
 * or cloud dictation here: what the microphone hears is the text of the file "heard.txt" in the
 * app's files folder. A listening session takes that text (and removes the file) and gives it back
 * as one dictation result in the JSON form the app reads (sn, ws[].cw[].w); with no file it hears
 * nothing.
 */
public class SpeechRecognizer {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static SpeechRecognizer listeningRecognizer;

    private RecognizerListener listener;
    private java.io.File heard;

    public static SpeechRecognizer createRecognizer(Context context, final InitListener initListener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        recognizer.heard = new java.io.File(context.getFilesDir(), "heard.txt");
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
        if (heard.exists()) {
            try {
                String text = new String(java.nio.file.Files.readAllBytes(heard.toPath()), "UTF-8").trim();
                heard.delete();
                hear(text);
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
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
     * 当前会话“听到”一句话
     */
    private static void hear(String text) {
        final SpeechRecognizer recognizer = listeningRecognizer;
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
    }
}
