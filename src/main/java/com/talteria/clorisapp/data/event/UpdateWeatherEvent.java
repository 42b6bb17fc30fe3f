/*
 * Event carrying the newly chosen weather city's name to its subscribers.
 */
package com.talteria.clorisapp.data.event;

/**
 * 天气城市已更换
 */
public class UpdateWeatherEvent extends BaseEvent {

    private String city;

    public UpdateWeatherEvent(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }
}
