package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek MSC speech SDK: only the members this app calls. Holds one dictation
 * result as JSON text.
 */
public class RecognizerResult {

    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
