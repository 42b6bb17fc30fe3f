/*
 * Holds the weather shown for the default area in a singleton field, which is lost when the
 * process ends. The city is stored through CacheStore under one key, so it persists.
 * getCityDisplay gives placeholder text when no city is stored.
 */
package com.talteria.clorisapp.manager;

import android.text.TextUtils;

import com.talteria.clorisapp.data.weather.Weather;
import com.talteria.clorisapp.util.common.CacheStore;

/**
 * 默认区域显示的天气。城市保存下来，重启后仍然有效；天气只在内存中
 */
public class WeatherManager {

    private static final String KEY_CITY = "weather_city";
    private static final WeatherManager instance = new WeatherManager();

    private Weather weather;

    private WeatherManager() {
    }

    public static WeatherManager getInstance() {
        return instance;
    }

    public boolean hasWeather() {
        return weather != null;
    }

    public Weather getWeather() {
        return weather;
    }

    public void setWeather(Weather weather) {
        this.weather = weather;
    }

    public String getCity() {
        return new CacheStore().get(KEY_CITY);
    }

    /**
     * 空串也会保存
     */
    public void setCity(String city) {
        new CacheStore().put(KEY_CITY, city);
    }

    /**
     * 显示用的城市名，没有城市时为 "暂无数据"
     */
    public String getCityDisplay() {
        String city = getCity();
        // TextUtils.isEmpty covers both null (never stored) and an empty string saved through
        // setCity.
        return TextUtils.isEmpty(city) ? "暂无数据" : city;
    }
}
