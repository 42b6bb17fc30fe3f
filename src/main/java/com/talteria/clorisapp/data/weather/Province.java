/*
 * A province with its cities, read from a JSON asset and parcelled as a whole, with each city
 * written through its own Parcelable code.
 */
package com.talteria.clorisapp.data.weather;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 省份，读自 assets/province.json：{"name":"广东省","city":[City]}
 */
public class Province implements Parcelable {

    private String name;
    /**
     * Named after the JSON key, though it holds a list of cities.
     */
    private List<City> city;

    public String getName() {
        return name;
    }

    public List<City> getCity() {
        return city;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        // Cities are written with writeTypedList and read back through City.CREATOR; name must
        // come before the list, as in the constructor.
        dest.writeTypedList(this.city);
    }

    protected Province(Parcel in) {
        this.name = in.readString();
        this.city = in.createTypedArrayList(City.CREATOR);
    }

    public static final Creator<Province> CREATOR = new Creator<Province>() {
        @Override
        public Province createFromParcel(Parcel source) {
            return new Province(source);
        }

        @Override
        public Province[] newArray(int size) {
            return new Province[size];
        }
    };
}
