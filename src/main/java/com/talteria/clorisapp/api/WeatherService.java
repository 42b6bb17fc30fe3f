/*
 * Retrofit interface that form-posts a city to a URL given on each call and emits the parsed
 * Weather as an RxJava Observable.
 */
package com.talteria.clorisapp.api;

import com.talteria.clorisapp.data.weather.Weather;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

import rx.Observable;

public interface WeatherService {

    @FormUrlEncoded
    @POST
    Observable<Weather> fetchWeather(@Url String url, @Field("city") String targetCity);
}
