/*
 * Lazily built singleton holding the device type catalog read from the devicetypes.json asset. The
 * constructor parses the asset once and records, for every type id, a localized display name and
 * its property map. It then adds four fixed ids, which override any asset entry with the same id.
 * Names are localized with the language set at construction, so a later language change isn't
 * reflected here. getDisplayName joins a type name with the name of one of its props when that
 * prop is marked split.
 */
package com.talteria.clorisapp.util;

import android.text.TextUtils;

import com.talteria.clorisapp.data.bean.local.DeviceType;
import com.talteria.clorisapp.data.bean.response.Prop;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceTypeManager {
    /**
     * volatile lets the double-checked locking in getInstance see a fully constructed object.
     */
    private static volatile DeviceTypeManager instance;

    private final Map<String, Map<String, Prop>> typeProps;
    private Map<String, String> typeNames;


    private List<DeviceType> deviceTypes;

    private DeviceTypeManager() {
        String json = MiscUtils.readAsset("devicetypes.json");
        typeNames = new HashMap<>();
        typeProps = new HashMap<>();


        Gson gson = new Gson();
        try {
            deviceTypes = gson.fromJson(json, new TypeToken<List<DeviceType>>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            // Malformed JSON leaves an empty catalog rather than failing construction.
            deviceTypes = new ArrayList<>();
        }

        for (DeviceType deviceType : deviceTypes) {
            typeNames.put(deviceType.get_id(), LanguageHelper.localize(deviceType.getName()));
            //props
            typeProps.put(deviceType.get_id(), deviceType.getProps());
        }
        typeNames.put("manual", "手动情景");
        typeNames.put("trigger", "自动情景");
        typeNames.put("knot-lock", "智能门锁");
        typeNames.put("oblatix", "萤石摄像头");

    }

    public static DeviceTypeManager getInstance() {
        if (instance == null) {
            synchronized (DeviceTypeManager.class) {
                if (instance == null) {
                    instance = new DeviceTypeManager();
                }
            }
        }
        return instance;
    }

    public List<DeviceType> getDeviceTypes() {
        // Each entry passes through cloneDeviceType into a new list, so callers never get the
        // cached list itself.
        return copyDeviceTypes();
    }

    private List<DeviceType> copyDeviceTypes() {
        List<DeviceType> copyCollection = new ArrayList<>();
        for (DeviceType item : deviceTypes) {
            copyCollection.add(item.cloneDeviceType());
        }
        return copyCollection;
    }

    /**
     * Example: with category set to a prop whose isSplit is true, the result looks like "TypeName
     * [PropName]". An empty category, an unknown prop or an unsplit prop gives the type name
     * alone, which is null for an unknown type.
     */
    public String getDisplayName(String type, String category) {
        String subName = "";

        if (!TextUtils.isEmpty(category)){
            if (typeProps.get(type) == null){
                subName = "";
            } else if (typeProps.get(type).get(category) == null){
                subName = "";
            } else if (!typeProps.get(type).get(category).isSplit()){
                subName = "";
            } else {
                subName = LanguageHelper.localize(typeProps.get(type).get(category).getName());
            }
        }


        return TextUtils.isEmpty(subName) ? getTypeName(type) : String.format("%s [%s]", getTypeName(type), subName);
    }

    private String getTypeName(String type) {
        return typeNames.get(type);
    }

    public static boolean isHostType(String type) {
        return TextUtils.equals("talteria-host", type);
    }
}
