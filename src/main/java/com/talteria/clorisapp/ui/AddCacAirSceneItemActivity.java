/*
 * Builds a scene action for a device with four fields: power, mode, wind and temp. initData turns
 * an existing scene point into one expected value per field, onValueChanged pre-selects matching
 * values, and isOtherProperty reports no property as other. On confirm, a single selected value is
 * stored under its own property id with its raw id. Several values are packed into one "ctrl" code
 * with one hex character per field and "-" for an unset field. The action is posted on the default
 * EventBus, and then SceneEditActivity is opened.
 */
package com.talteria.clorisapp.ui;

import android.text.TextUtils;
import android.view.View;

import com.talteria.clorisapp.data.bean.response.Action;
import com.talteria.clorisapp.data.bean.response.Property;
import com.talteria.clorisapp.mvp.sceneedit.SceneEditActivity;
import com.talteria.clorisapp.util.LanguageHelper;
import com.zhhjia.android.R;

import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class AddCacAirSceneItemActivity extends AddSceneItemBaseActivity {
    /**
     * This field order is also the position order of the packed "ctrl" code and of values.
     */
    private String[] propertyKeys = new String[]{"power", "mode", "wind", "temp"};
    /**
     * Expected value id per field, indexed like propertyKeys; the array stays null when there is
     * no scene point.
     */
    private String[] values;

    @Override
    public void initData() {
        super.initData();
        if (scenePoint != null) {
            values = new String[4];
            if (TextUtils.equals(scenePoint.getPropertyKey(), "ctrl")) {
                String value = scenePoint.getValue();
                // Each character is one field. Position 3 is temp, which is stored with 16
                // subtracted, so 16 is added back. Example "1A-5": power "1", mode "10", wind
                // unset and temp "21".
                for (int i = 0; i < value.length(); i++) {
                    String opHex = String.valueOf(value.charAt(i));
                    if (TextUtils.equals("-", opHex)) {
                        continue;
                    }
                    String opDecimal = hexToDecimal(opHex);
                    // A character that is not a hex digit leaves that field unset.
                    if (TextUtils.isEmpty(opDecimal)) {
                        continue;
                    }
                    if (i == 3) { // 温度
                        opDecimal = String.valueOf(Integer.parseInt(opDecimal) + 16);
                    }
                    values[i] = opDecimal;
                }
            } else {
                // A single-property point fills only the slot of its matching key, with the value
                // unchanged.
                for (int i = 0; i < propertyKeys.length; i++) {
                    if (TextUtils.equals(propertyKeys[i], scenePoint.getPropertyKey())) {
                        values[i] = scenePoint.getValue();
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected boolean isOtherProperty(Property property) {
        return false;
    }

    @Override
    protected void onConfirmClick(View view) {
        List<Property.Value> valueList = getSelectedValues();
        if (valueList.size() == 0) {
            showShortToast(getString(R.string.toast_warning_add_scene_action));
            return;
        }
        // With one value the code is its raw decimal id; with several it is the packed hex code.
        String valueCode = buildValueCode(valueList);
        String valueName = buildValueName(valueList);
        Action action = new Action();
        // Any existing scene point supplies its marker id, whatever its key.
        if (scenePoint != null) {
            action.setMarkerId(scenePoint.getMarkerId());
        }
        // Several values use the combined "ctrl" key and a generic action label; one value uses
        // its own property id and localized property name.
        if (valueList.size() > 1) {
            action.setAction("ctrl");
            action.setActionName(getString(R.string.label_action));
        } else {
            action.setAction(valueList.get(0).getPropertyId());
            action.setActionName(LanguageHelper.localize(valueList.get(0).getPropertyName()));
        }
        action.setItemType(5);
        action.setItemId(getDeviceItem().getId());
        action.setDevice(getDeviceItem().getDeviceId());
        action.setDeviceName(LanguageHelper.localize(getDeviceItem().getName()));
        action.setValueName(valueName);
        action.setValue(valueCode);
        action.setType(getDeviceItem().getSceneOptionType());
        // Point format is "<deviceId>/<action>:<code>", for example "<deviceId>/ctrl:1--A".
        action.setPoint(String.format("%s/%s:%s",
                getDeviceItem().getDeviceId(),
                action.getAction(),
                valueCode));
        EventBus.getDefault().post(action);
        openActivity(SceneEditActivity.class);
    }

    private String buildValueCode(List<Property.Value> valueList) {
        if (valueList.size() == 1) {
            return valueList.get(0).getId();
        }
        // Example: power "1" and temp "26" give slots ["1", null, null, "A"], which become "1--A".
        // initData turns this code back into power "1" and temp "26".
        String[] codes = toCodeArray(valueList);
        StringBuilder codeBuilder = new StringBuilder();
        for (String code : codes) {
            if (TextUtils.isEmpty(code)) {
                codeBuilder.append("-");
            } else {
                codeBuilder.append(code);
            }
        }
        return codeBuilder.toString();
    }

    private String buildValueName(List<Property.Value> valueList) {
        if (valueList.size() == 1) {
            return LanguageHelper.localize(valueList.get(0).getName());
        }
        StringBuilder nameBuilder = new StringBuilder();
        for (int i = 0; i < valueList.size(); i++) {
            // Strips ": " and the temperature and mode labels from each show name, then joins the
            // names with ", ".
            nameBuilder.append(valueList.get(i).getItemShowName()
                    .replace(": ", "")
                    .replace(getString(R.string.label_temperature), "")
                    .replace(getString(R.string.label_mode), ""));
            if (i != valueList.size() - 1) {
                nameBuilder.append(", ");
            }
        }
        return nameBuilder.toString();
    }

    private String[] toCodeArray(List<Property.Value> valueList) {
        String[] codes = new String[4];
        for (Property.Value value : valueList) {
            int decimal;
            try {
                // Ids are decimal. A non-numeric id becomes -1 and is skipped, which leaves its
                // slot empty.
                decimal = Integer.parseInt(value.getId());
            } catch (NumberFormatException e) {
                e.printStackTrace();
                decimal = -1;
            }
            if (decimal == -1) {
                continue;
            }
            int index;
            switch (value.getPropertyId()) {
                case "power":
                    index = 0;
                    break;
                case "mode":
                    index = 1;
                    break;
                case "wind":
                    index = 2;
                    break;
                case "temp":
                    // Subtracting 16 lets a temp of 16 to 31 fit one hex digit, for example 26 →
                    // 10 → "A". The per-character decoding in initData depends on each field being
                    // a single digit.
                    decimal = decimal - 16; // 十进制转十六进制后，不要再加16
                    index = 3;
                    break;
                default:
                    index = -1;
                    break;
            }
            String hex = Integer.toHexString(decimal);
            // Upper case, so the digits above 9 are A to F.
            codes[index] = hex.toUpperCase(Locale.CHINA);
        }
        return codes;
    }

    @Override
    protected void onValueChanged(Property.Value value) {
        for (int i = 0; i < values.length; i++) {
            String item = values[i];
            if (TextUtils.isEmpty(item)) {
                continue;
            }
            String propertyKey = propertyKeys[i];
            if (TextUtils.equals(propertyKey, value.getPropertyId())) {
                if (TextUtils.equals(value.getId(), item)) {
                    value.setSelected(true);
                }
            }
        }
    }

    /**
     * Returns the decimal string of a hex digit, for example "A" → "10", or null when it does not
     * parse.
     */
    private String hexToDecimal(String hex) {
        String result;
        try {
            result = String.valueOf(Integer.parseInt(hex, 16));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }
}
