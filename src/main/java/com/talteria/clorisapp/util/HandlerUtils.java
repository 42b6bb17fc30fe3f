/*
 * Handler subclass that passes each message to a callback reachable only through a WeakReference,
 * so pending messages don't keep the callback alive; once the callback is collected, messages are
 * dropped.
 */
package com.talteria.clorisapp.util;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 消息处理的工具类
 */
public final class HandlerUtils {

    public static class WeakHandler extends Handler {
        WeakReference<MessageCallback> callbackRef;

        public WeakHandler(MessageCallback callback) {
            this.callbackRef = new WeakReference<>(callback);
        }

        @Override
        public void handleMessage(Message msg) {
            if (callbackRef != null && callbackRef.get() != null) {
                callbackRef.get().handlerMessage(msg);
            }
        }
    }

    public interface MessageCallback {
        void handlerMessage(Message msg);
    }
}
