/*
 * Weather reply for the chosen city: condition text, current temperature as a string, the day's
 * low and high as ints, and air quality text.
 */
package com.talteria.clorisapp.data.weather;

import com.talteria.clorisapp.data.bean.response.BaseResponse;

/**
 * 天气接口的返回。JSON: {"type":"晴","temp":"26","tempLow":18,"tempHigh":28,"quality":"良"}，
 * tempLow 和 tempHigh 都为 0 表示未知。
 */
public class Weather extends BaseResponse {

    private String type;
    private String temp;
    /**
     * An int stays 0 when its key is missing, which matches the rule that 0 for both bounds means
     * unknown.
     */
    private int tempLow;
    private int tempHigh;
    private String quality;

    public Weather() {
    }

    public String getType() {
        return type;
    }

    public String getTemp() {
        return temp;
    }

    public int getTempLow() {
        return tempLow;
    }

    public int getTempHigh() {
        return tempHigh;
    }

    public String getQuality() {
        return quality;
    }
}
