/*
 * getKeys creates and stores an empty HashMap when none was received. Callers never get null, and
 * their changes stay in this response.
 */
package com.talteria.clorisapp.data.bean.response;

import java.util.HashMap;
import java.util.Map;

/**
 * customKeys 的返回。JSON: {"keys":{"<customKeyId>":CustomKey}}。
 */
public class CustomKeysResponse extends BaseResponse {

    private Map<String, CustomKey> keys;

    public Map<String, CustomKey> getKeys() {
        if (keys == null) {
            keys = new HashMap<>();
        }
        return keys;
    }
}
