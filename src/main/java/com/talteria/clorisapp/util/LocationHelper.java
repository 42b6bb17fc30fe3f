/*
 * Static helpers that turn the device's last known location into a city name. getCurrentCity first
 * checks that the network or GPS provider is on. It then asks for the best enabled provider that
 * matches a fine-accuracy, low-power criteria, and falls back to the last fix from GPS and then
 * from the network provider. The coordinates are reverse-geocoded with the platform Geocoder to
 * the locality of the first address. A disabled provider, a missing fix or a missing address each
 * returns the default city.
 */
package com.talteria.clorisapp.util;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.talteria.clorisapp.util.common.AppContext;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public final class LocationHelper {

    private static String defaultCity = "深圳";

    /**
     * getCurrentCity sets this before use. isLocationEnabled looks up its own local manager
     * instead.
     */
    private static LocationManager locationManager;

    /**
     * 判断是否打开了定位设置
     */
    public static boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) AppContext.getContext()
                .getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * 尝试获取地理位置，再通过经纬度转换为城市名
     *
     * @return 获取不到位置信息默认返回 "深圳"
     */
    public static String getCurrentCity() {
        locationManager = (LocationManager) AppContext.getContext()
                .getSystemService(Context.LOCATION_SERVICE);

        if (!isLocationEnabled()) {
            return defaultCity;
        }

        String bestProvider = locationManager.getBestProvider(createCriteria(), true);
        // This reads a cached fix without asking for updates, so it can be null. The next two
        // steps try other providers.
        Location location = locationManager.getLastKnownLocation(bestProvider);

        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }

        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }

        return location == null ? defaultCity : getCityName(location.getLatitude(),
                location.getLongitude());
    }

    /**
     * 标准
     */
    private static Criteria createCriteria() {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setSpeedRequired(false);
        // 设置是否需要方位信息
        criteria.setBearingRequired(false);
        // 设置是否需要海拔信息
        criteria.setAltitudeRequired(false);
        // 设置是否允许运营商收费
        criteria.setCostAllowed(false);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        return criteria;
    }

    /**
     * 根据经纬度解析地址
     */
    public static Address reverseGeocode(double latitude, double longitude) {
        Address address = null;
        Geocoder geocoder = new Geocoder(AppContext.getContext(), Locale.getDefault());

        try {
            // Asks for a single result. Geocoder may throw IOException when its backend cannot be
            // reached, which leaves address null.
            List<Address> addressList = geocoder.getFromLocation(latitude, longitude, 1);
            if (addressList != null && addressList.size() > 0) {
                address = addressList.get(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return address;
    }

    /**
     * 根据经纬度获取城市名称
     */
    public static String getCityName(double latitude, double longitude) {
        Address address = reverseGeocode(latitude, longitude);
        return address == null ? defaultCity : address.getLocality();
    }
}
