/*
 * Builds scene actions for an air-control device from the selected property values. initData
 * decodes an existing scene point into expected keys and values, which onValueChanged uses to
 * pre-select matching values. isOtherProperty treats every property whose id is outside those keys
 * as other. On confirm, the selection is split into the "power" value and the rest. The power
 * value becomes a button action, and four non-power values become one IR-code action built through
 * AirControlHelper. Each action is posted on the default EventBus, and then SceneEditActivity is
 * opened.
 */
package com.talteria.clorisapp.ui;

import android.text.TextUtils;
import android.view.View;

import com.talteria.clorisapp.data.bean.response.Action;
import com.talteria.clorisapp.data.bean.response.Property;
import com.talteria.clorisapp.data.model.AirControlHelper;
import com.talteria.clorisapp.mvp.sceneedit.SceneEditActivity;
import com.talteria.clorisapp.net.callback.CallbackSubscriber;
import com.talteria.clorisapp.net.callback.ResultCallback;
import com.talteria.clorisapp.util.LanguageHelper;
import com.zhhjia.android.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.functions.Func1;

public class AddAirSceneItemActivity extends AddSceneItemBaseActivity {
    /**
     * Parallel arrays: propertyKeys[i] is a property id and propertyValues[i] the value id to
     * pre-select for it. Both stay null when there is no scene point or its value does not parse.
     */
    private String[] propertyKeys;
    private String[] propertyValues;

    @Override
    public void initData() {
        super.initData();
        if (scenePoint != null) {
            String value = scenePoint.getValue();
            // "001" is checked before numeric decoding and stands for a power-only point.
            if (TextUtils.equals(value, "001")) {
                propertyKeys = new String[]{"power"};
                propertyValues = new String[]{"001"};
            } else {
                try {
                    // After subtracting 3, the fields are mode = n/120, wind-dir = n%120/60,
                    // air-volume = n%60/15 and temp = n%60%15. Example "200": n = 197, so mode 1,
                    // wind-dir 1 (77/60), air-volume 1 (17/15) and temp 2 (17%15).
                    int index = Integer.parseInt(value);
                    index = index - 3;
                    String mode = String.valueOf(index / 120);
                    String dir = String.valueOf(index % 120 / 60);
                    String temp = String.valueOf(index % 60 / 15);
                    String wind = String.valueOf(index % 60 % 15);
                    propertyKeys = new String[]{"mode", "wind-dir", "air-volume", "temp"};
                    propertyValues = new String[]{mode, dir, temp, wind};
                } catch (NumberFormatException e) {
                    // A non-numeric value leaves both arrays null, so nothing is pre-selected and
                    // isOtherProperty reports every property as other.
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected boolean isOtherProperty(Property property) {
        boolean isOther = true;
        if (propertyKeys == null) {
            return isOther;
        }
        // A property counts as other only if its id matches none of the decoded keys; the first
        // match ends the scan.
        for (String propertyKey : propertyKeys) {
            if (TextUtils.equals(property.getId(), propertyKey)) {
                isOther = false;
                break;
            }
        }
        return isOther;
    }

    @Override
    protected void onConfirmClick(View view) {
        Property.Value powerValue = getPowerValue();
        List<Property.Value> nonPowerValues = getNonPowerValues();
        // There are four outcomes. Power alone gives a button action. Exactly four non-power
        // values without power give an IR action. Exactly four non-power values with power give
        // the power button action first, then the IR action. Anything else shows a warning.
        if (powerValue != null && nonPowerValues.size() == 0) {
            postButtonAction(powerValue);
            openActivity(SceneEditActivity.class);
        }
        else if (nonPowerValues.size() == 4 && powerValue == null) {
            postAirAction(nonPowerValues);
            openActivity(SceneEditActivity.class);
        }
        else if (nonPowerValues.size() == 4) {
            postButtonAction(powerValue);
            postAirAction(nonPowerValues);
            openActivity(SceneEditActivity.class);
        }
        else {
            // Reached with one to three non-power values, with more than four, or with nothing
            // selected. The air-specific warning is shown when any non-power value is selected,
            // and the generic one otherwise.
            showShortToast(getString(nonPowerValues.size() > 0 ? R.string.toast_warning_add_scene_air_action
                    : R.string.toast_warning_add_scene_action));
        }
    }

    @Override
    protected void onValueChanged(Property.Value value) {
        if (propertyKeys.length != propertyValues.length) {
            return;
        }
        for (int i = 0; i < propertyKeys.length; i++) {
            String propertyKey = propertyKeys[i];
            String propertyValue = propertyValues[i];
            // A value is selected only when its property id and value id match the same index of
            // the two arrays.
            if (TextUtils.equals(propertyKey, value.getPropertyId()) && TextUtils.equals(value.getId(), propertyValue)) {
                value.setSelected(true);
            }
        }
    }

    protected Property.Value getPowerValue() {
        final List<Property.Value> powerValues = new ArrayList<>();
        // Observable.from with no scheduler emits synchronously on subscribe, so powerValues is
        // filled before the return. Only the first power value is returned, or null if there is
        // none.
        Observable.from(getSelectedValues())
                .filter(new Func1<Property.Value, Boolean>() {
                    @Override
                    public Boolean call(Property.Value value) {
                        return TextUtils.equals(value.getPropertyId(), "power");
                    }
                })
                .subscribe(new CallbackSubscriber<>(new ResultCallback<Property.Value>() {
                    @Override
                    public void onSuccess(Property.Value data) {
                        powerValues.add(data);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                    }
                }));
        return powerValues.size() > 0 ? powerValues.get(0) : null;
    }

    protected List<Property.Value> getNonPowerValues() {
        final List<Property.Value> nonPowerValues = new ArrayList<>();
        // Same synchronous pattern; every non-"power" value is kept in the order getSelectedValues
        // returns them.
        Observable.from(getSelectedValues())
                .filter(new Func1<Property.Value, Boolean>() {
                    @Override
                    public Boolean call(Property.Value value) {
                        // 不是电源
                        return !TextUtils.equals(value.getPropertyId(), "power");
                    }
                })
                .subscribe(new CallbackSubscriber<>(new ResultCallback<Property.Value>() {
                    @Override
                    public void onSuccess(Property.Value data) {
                        nonPowerValues.add(data);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                    }
                }));
        return nonPowerValues;
    }

    private void postButtonAction(Property.Value powerAction) {
        Action action = new Action();
        action.setAction("button");
        // The marker id is copied only when the existing scene point's key is "button".
        if (scenePoint != null && TextUtils.equals(scenePoint.getPropertyKey(), action.getAction())) {
            action.setMarkerId(scenePoint.getMarkerId());
        }
        action.setItemId(getDeviceItem().getId());
        action.setItemType(5);
        action.setDevice(getDeviceItem().getDeviceId());
        action.setDeviceName(LanguageHelper.localize(getDeviceItem().getName()));
        action.setValueName(LanguageHelper.localize(powerAction.getName()));
        action.setValue(powerAction.getId());
        action.setActionName(LanguageHelper.localize(powerAction.getPropertyName()));
        action.setType(getDeviceItem().getSceneOptionType());
        // Point format is "<deviceId>/button:<power value id>".
        action.setPoint(String.format("%s/button:%s", getDeviceItem().getDeviceId(), powerAction.getId()));
        EventBus.getDefault().post(action);
    }

    private void postAirAction(List<Property.Value> values) {
        if (values.size() < 4) { // 不是所有数据都选好
            return;
        }
        AirControlHelper helper = new AirControlHelper();
        Action action = new Action();
        action.setAction("button");
        if (scenePoint != null && TextUtils.equals(scenePoint.getPropertyKey(), action.getAction())) {
            action.setMarkerId(scenePoint.getMarkerId());
        }
        action.setItemId(getDeviceItem().getId());
        action.setItemType(5);
        action.setDevice(getDeviceItem().getDeviceId());
        action.setDeviceName(LanguageHelper.localize(getDeviceItem().getName()));
        action.setType(getDeviceItem().getSceneOptionType());
        action.setActionName(getString(R.string.label_key_press));
        StringBuilder nameBuilder = new StringBuilder();
        // The display name takes each value's show name with colons, spaces and the mode and
        // temperature labels removed, then joins them with ", ".
        for (int i = 0; i < values.size(); i++) {
            nameBuilder.append(values.get(i).getItemShowName()
                    .replace(":", "")
                    .replace(" ", "")
                    .replace(getString(R.string.label_mode), "")
                    .replace(getString(R.string.label_temperature), ""));
            if (i < values.size() - 1) {
                nameBuilder.append(", ");
            }
        }
        action.setValueName(nameBuilder.toString());
        // The code is built from the ids of the first four values in list order, so that order
        // decides which id fills which argument of getIRCode.
        String irCode = helper.getIRCode(values.get(0).getId(), values.get(1).getId(), values.get(2).getId(), values.get(3).getId());
        action.setValue(irCode);
        // The point embeds the IR code as "<deviceId>/button:<irCode>", under the same "button"
        // key as the power action.
        action.setPoint(String.format("%s/button:%s", getDeviceItem().getDeviceId(), irCode));
        EventBus.getDefault().post(action);
    }
}
