/*
 * Reports the outcome as a message string, through either success or error.
 */
package com.talteria.clorisapp.util.smallzhi;

/**
 * 小智音箱配网结果回调
 */
public interface SmallZhiCallback {
    void success(String message);

    void error(String message);
}
