/*
 * Fetches weather for an area through the api WeatherService interface from RestApiClient; the
 * reply is checked by ResponseErrorChecker, the work runs on the io scheduler, and the Weather is
 * delivered on the Android main thread.
 */
package com.talteria.clorisapp.remote.device;

import com.talteria.clorisapp.data.bean.response.RestResponse;

import com.talteria.clorisapp.data.weather.Weather;
import com.talteria.clorisapp.network.RestApiClient;
import com.talteria.clorisapp.response.ResponseErrorChecker;

import rx.Observable;

public class WeatherService {

    public static class Factory {
        public static WeatherService create() {
            return new WeatherService();
        }
    }

    /**
     * 获取天气
     *
     * @param area 区域
     */
    public Observable<Weather> getWeather(final String area) {
        // The first argument comes from RestResponse.setting, given a key and a default value;
        // area is passed through unchanged.
        return getApi()
                .fetchWeather(RestResponse.setting("weather.url", "http://127.0.0.1:18080/weather"), area)
                .map(new ResponseErrorChecker<>())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Fully qualified because this class has the same simple name as the API interface.
     */
    private com.talteria.clorisapp.api.WeatherService getApi() {
        return RestApiClient.getInstance().createService(com.talteria.clorisapp.api.WeatherService.class);
    }
}
