/*
 * Turns a JSON object of properties, keyed by property id, into a list of Property beans, and can
 * serve as an Rx map function through call. Each property gets its values either from its values
 * object or as one value per range in its valueRange, and then has its values sorted. Entries that
 * are not objects, or that have neither values nor a parseable valueRange, are dropped. A
 * top-level string that is not a JSON object is logged and yields an empty list.
 */
package com.talteria.clorisapp.response;

import android.util.Log;

import com.talteria.clorisapp.data.bean.response.Name;
import com.talteria.clorisapp.data.bean.response.Property;
import com.talteria.clorisapp.data.bean.response.PropertyValueRange;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Func1;

public class PropertyParser implements Func1 {

    @Override
    public Object call(Object o) {
        // Casts without checking, so a non-String input throws ClassCastException.
        String json = (String)o;
        return parseProperties(json);
    }

    public List<Property> parseProperties(String json) {
        Gson gson = new Gson();
        List<Property> properties = new ArrayList<>();
        try {
            JSONObject propertiesJson = new JSONObject(json);
            for (Iterator<String> iterator = propertiesJson.keys();
                 iterator.hasNext();) {
                Property property = new Property();
                String propetyId = iterator.next();
                property.setId(propetyId);
                // optJSONObject returns null for entries that are not objects, and those are
                // skipped.
                JSONObject propertyJson = propertiesJson.optJSONObject(propetyId);
                if (propertyJson == null) {
                    continue;
                }
                property.setName(gson.fromJson(propertyJson.optString("name"), Name.class));
                property.setSuffix(propertyJson.optString("suffix"));

                JSONObject valuesJson = propertyJson.optJSONObject("values");
                // A malformed valueRange is printed and treated as absent, so the property can
                // still be kept through its values.
                PropertyValueRange valueRange = null;
                try {
                    valueRange = gson.fromJson(propertyJson.optString("valueRange"), PropertyValueRange.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                // When both are present, values wins and the range is ignored.
                if (valuesJson != null || valueRange != null) {
                    if (valuesJson != null) {
                        parseValues(property, valuesJson, gson);
                    } else {
                        addRangeValues(property, valueRange);
                    }
                    property.sortValueList();
                    properties.add(property);
                }
            }
        } catch (JSONException e1) {
            Log.d("PropertyFunc", "e:" + e1);
            e1.printStackTrace();
        }
        return properties;
    }

    private void parseValues(Property property, JSONObject valuesJson, Gson gson) {
        for (Iterator<String> iterator = valuesJson.keys();
             iterator.hasNext(); ) {
            Property.Value value = new Property.Value();
            String valueId = iterator.next();
            value.setId(valueId);
            JSONObject singleValueJsonObj = valuesJson.optJSONObject(valueId);
            if (singleValueJsonObj == null) {
                continue;
            }
            value.setName(gson.fromJson(singleValueJsonObj.optString("name"), Name.class));
            // A missing order becomes 0 through optInt.
            value.setOrder(singleValueJsonObj.optInt("order"));
            value.setPropertyName(property.getName());
            value.setPropertyId(property.getId());
            property.addValue(value);
        }
    }

    private void addRangeValues(Property property, PropertyValueRange valueRange) {
        for (PropertyValueRange.Range range : valueRange.getRanges()) {
            Property.Value rangeValue = new Property.Value();
            // Every value built here gets the same id from the default range's bounds, e.g. from 0
            // and to 100 give "0,100"; only the attached range differs between them.
            rangeValue.setId(String.format("%s,%s", valueRange.getDefaultX().getFrom(),
                    valueRange.getDefaultX().getTo()));
            rangeValue.setCurRange(valueRange.getDefaultX());
            rangeValue.setRange(range);
            rangeValue.setPropertyId(property.getId());
            rangeValue.setItemType(13);
            rangeValue.setPropertyName(property.getName());
            rangeValue.setSuffix(property.getSuffix());
            property.addValue(rangeValue);
        }
    }
}
