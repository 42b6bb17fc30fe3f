package com.iflytek.cloud;

import android.os.Bundle;

/**
 * Stand-in for the iFlytek MSC speech SDK: only the members this app calls.
 */
public interface SynthesizerListener {

    void onSpeakBegin();

    void onSpeakPaused();

    void onSpeakResumed();

    void onBufferProgress(int percent, int beginPos, int endPos, String info);

    void onCompleted(SpeechError error);

    void onSpeakProgress(int percent, int beginPos, int endPos);

    void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
