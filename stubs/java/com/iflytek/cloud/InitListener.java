package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek MSC speech SDK: only the members this app calls.
 */
public interface InitListener {

    void onInit(int code);
}
