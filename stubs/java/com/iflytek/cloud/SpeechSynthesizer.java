package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the iFlytek MSC speech SDK: only the members this app calls. There is no cloud
 * voice or loudspeaker here: each text spoken is written as a line to the file "spoken.txt" in the
 * app's files folder, and begin and completion are reported at once.
 */
public class SpeechSynthesizer {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private SynthesizerListener speaking;
    private java.io.File spoken;

    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener initListener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        synthesizer.spoken = new java.io.File(context.getFilesDir(), "spoken.txt");
        if (initListener != null) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    initListener.onInit(0);
                }
            });
        }
        return synthesizer;
    }

    /**
     * 没有引擎可配置，参数不起作用
     */
    public boolean setParameter(String key, String value) {
        return true;
    }

    public int startSpeaking(String text, final SynthesizerListener listener) {
        speaking = listener;
        try (java.io.Writer out = new java.io.OutputStreamWriter(new java.io.FileOutputStream(spoken, true), "UTF-8")) {
            out.write(text + "\n");
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                // stopSpeaking 之后不再回调
                if (speaking == listener && listener != null) {
                    speaking = null;
                    listener.onSpeakBegin();
                    listener.onCompleted(null);
                }
            }
        });
        return 0;
    }

    public void stopSpeaking() {
        speaking = null;
    }

    public boolean destroy() {
        speaking = null;
        return true;
    }
}
