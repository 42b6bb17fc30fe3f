/*
 * Loads the province list once from the province.json asset with Gson into a lazily created
 * singleton guarded by a double-checked lock. Every caller gets that same list.
 */
package com.talteria.clorisapp.util;

import com.talteria.clorisapp.data.weather.Province;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ProvinceRepository {

    private static volatile ProvinceRepository instance;
    private List<Province> provinces = new ArrayList<>();

    private ProvinceRepository() {
        Gson gson = new Gson();
        try {
            String fileName = "province.json";
            Type type = new TypeToken<List<Province>>() {
            }.getType();
            String content = MiscUtils.readAsset(fileName);
            provinces = gson.fromJson(content, type);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            // Malformed JSON leaves an empty list instead of making construction fail.
            provinces = new ArrayList<>();
        }
    }

    public static ProvinceRepository getInstance() {
        if (instance == null) {
            synchronized (ProvinceRepository.class) {
                if (instance == null) {
                    instance = new ProvinceRepository();
                }
            }
        }
        return instance;
    }

    public List<Province> getProvinces() {
        // Gson can return null, for example for empty input, so the getter replaces null with an
        // empty list and callers never get null.
        if (provinces == null) {
            provinces = new ArrayList<>();
        }
        return provinces;
    }
}
