package com.talteria.clorisapp.remote.device;

import com.talteria.clorisapp.data.weather.Weather;
import com.talteria.clorisapp.network.RestApiClient;
import com.talteria.clorisapp.remote.api.WeatherApi;
import com.talteria.clorisapp.response.ResponseErrorChecker;

import rx.f_2;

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
    public f_2<Weather> getWeather(final String area) {
        // The endpoint is passed with each request instead of coming from the client. This service
        // uses RestApiClient rather than LegacyRestApiClient.
        return getApi()
                .fetchWeather("https://203.0.113.13:8800/weather", area)
                .map(new ResponseErrorChecker<>())
                .subscribeOn(rx.g.a_2.d())
                .observeOn(rx.a.b.a_2.a());
    }

    private WeatherApi getApi() {
        return RestApiClient.getInstance().createService(WeatherApi.class);
    }
}
