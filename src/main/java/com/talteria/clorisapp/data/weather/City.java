/*
 * A city with the names of its districts, loaded from JSON and passed between components as a
 * Parcelable.
 */
package com.talteria.clorisapp.data.weather;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 城市：{"name":"广州市","area":["天河区",...]}
 */
public class City implements Parcelable {

    private String name;
    private List<String> area;

    public String getName() {
        return name;
    }

    public List<String> getArea() {
        return area;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        // writeStringList accepts null and createStringArrayList then returns null, so a city
        // without areas still has null areas after parcelling.
        dest.writeStringList(this.area);
    }

    protected City(Parcel in) {
        this.name = in.readString();
        this.area = in.createStringArrayList();
    }

    /**
     * The framework uses CREATOR to rebuild cities, including inside Province's typed list.
     */
    public static final Creator<City> CREATOR = new Creator<City>() {
        @Override
        public City createFromParcel(Parcel source) {
            return new City(source);
        }

        @Override
        public City[] newArray(int size) {
            return new City[size];
        }
    };
}
