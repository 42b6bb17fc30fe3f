/*
 * Parses a balance response from JSON, fills in default MQTT and REST parts, stamps it with the
 * current time and caches it under key "106". isValid accepts the cached copy only while the stamp
 * is recent and both parts are present.
 */
package com.talteria.clorisapp.data.model;

import android.text.TextUtils;

import com.talteria.clorisapp.data.bean.response.BalanceResponse;
import com.talteria.clorisapp.data.bean.response.MqttResponse;
import com.talteria.clorisapp.data.bean.response.RestResponse;
import com.talteria.clorisapp.util.common.CacheStore;
import com.talteria.clorisapp.util.common.TimeUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class DynamicModel {

    private final Gson mGson = new Gson();
    private final CacheStore mSpUtils = new CacheStore();

    public DynamicModel() {
    }

    public BalanceResponse save(String response) {
        try {
            // Gson returns null for empty input, and malformed JSON is caught below; in both cases
            // nothing is stored.
            BalanceResponse balanceResponse = mGson.fromJson(response, BalanceResponse.class);
            if (balanceResponse == null) {
                return null;
            }
            if (balanceResponse.getMqtt() == null) {
                balanceResponse.setMqtt(MqttResponse.createDefault());
            }
            if (balanceResponse.getRest() == null) {
                balanceResponse.setRest(RestResponse.createDefault());
            }
            // The stamp is set at save time, so the freshness window counts from when the response
            // was cached.
            balanceResponse.setTimeStamp(TimeUtil.now());
            mSpUtils.put("106", mGson.toJson(balanceResponse));
            return balanceResponse;

        } catch (JsonSyntaxException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public boolean isValid() {
        BalanceResponse bean = getBalance();
        return bean != null
                && isTimeValid(bean.getTimeStamp())
                && bean.getRest() != null
                && bean.getMqtt() != null;
    }

    private boolean isTimeValid(long timeStamp) {
        long currentTime = TimeUtil.now();
        // A copy saved at T is still valid at T + 3,600,000 (in TimeUtil.now() units) but not one
        // unit later.
        return (currentTime - timeStamp) <= 3600000L;
    }

    public BalanceResponse getBalance() {
        // An absent key reads as the empty default, and the method returns null.
        String json = mSpUtils.get("106", "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return mGson.fromJson(json, BalanceResponse.class);
    }
}
