/*
 * Builds scene conditions or actions from the property values picked on the shared selection
 * screen, and posts each one on the event bus before returning to the scene editor. The base class
 * supplies the selected values, the device item, the scene type and scenePoint. onValueChanged
 * marks which value should start selected, using scenePoint. onConfirmClick turns each selected
 * value into one Condition or one Action.
 */
package com.talteria.clorisapp.ui;

import android.text.TextUtils;
import android.view.View;

import com.talteria.clorisapp.data.bean.response.Action;
import com.talteria.clorisapp.data.bean.response.Condition;
import com.talteria.clorisapp.data.bean.response.Property;
import com.talteria.clorisapp.data.bean.response.PropertyValueRange;
import com.talteria.clorisapp.mvp.sceneedit.SceneEditActivity;
import com.talteria.clorisapp.util.LanguageHelper;
import com.talteria.clorisapp.util.common.Logger;
import com.zhhjia.android.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AddSimpleSceneItemActivity extends AddSceneItemBaseActivity {

    @Override
    protected void onConfirmClick(View view) {

        // Each selected value becomes its own event, so picking three values posts three
        // conditions or three actions.
        List<Property.Value> values = getSelectedValues();

        // Scene type 1 means actions and any other value means conditions. Both the warning toast
        // and the builder used follow that split.
        if (values.size() == 0) {
            showShortToast(getSceneType() == 1 ? getString(R.string.toast_warning_add_scene_action)
                    : getString(R.string.toast_warning_add_scene_condition));
        } else {
            if (getSceneType() == 1) {
                addActions(values);
            } else {
                addConditions(values);
            }
            openActivity(SceneEditActivity.class);
        }
    }

    @Override
    protected void onValueChanged(Property.Value valueRange) {
        // A non-empty suffix on scenePoint marks it as a range. The value's id is rebuilt from the
        // range's ends, for example from 20 to 26 gives "20,26". scenePoint's value is set to that
        // same id, so the check below always selects this value in the range case.
        if (!TextUtils.isEmpty(scenePoint.getSuffix())) {
            // 区间值：用from和to拼出id，并设置当前区间
            valueRange.setId(String.format("%s,%s",scenePoint.getFrom(),scenePoint.getTo()));
            PropertyValueRange.Range range = new PropertyValueRange.Range();
            range.setFrom(scenePoint.getFrom());
            range.setTo(scenePoint.getTo());
            valueRange.setCurRange(range);
            scenePoint.setValue(valueRange.getId());
        }

        // For a plain value, the value is pre-selected only when its id matches scenePoint's
        // stored value.
        if (TextUtils.equals(valueRange.getId(), scenePoint.getValue())) {
            valueRange.setSelected(true);
        }
    }

    private void addConditions(List<Property.Value> values) {

        for (Property.Value value : values) {
            Condition condition = new Condition();

            // The marker id is copied only when the value belongs to the same property as
            // scenePoint. Values of other properties produce entries without one.
            if (scenePoint != null && TextUtils.equals(value.getPropertyId(), scenePoint.getPropertyKey())) {
                condition.setMarkerId(scenePoint.getMarkerId());
            }
            condition.setItemType(2);
            condition.setItemId(getDeviceItem().getId());
            condition.setDevice(getDeviceItem().getDeviceId());
            condition.setDeviceName(LanguageHelper.localize(getDeviceItem().getName()));
            condition.setValue(value.getId());
            condition.setType(getDeviceItem().getSceneOptionType());
            condition.setCondition(value.getPropertyId());
            // Item type 13 is the range case, read from the value's current range. The point has
            // the form device/property+=from-=to with both ends scaled by 100. Device d1, property
            // temp and range 20 to 26 give "d1/temp+=2000-=2600". Colons are removed from the
            // localized property name.
            if (value.getItemType() == 13) {
                condition.setFrom(value.getCurRange().getFrom());
                condition.setTo(value.getCurRange().getTo());
                condition.setConditionName(LanguageHelper.localize(value.getPropertyName()).replace(":", ""));
                condition.setValueName(value.getCurRangeDes());
                condition.setSuffix(value.getSuffix());
                condition.setPoint(String.format("%s/%s+=%s-=%s", getDeviceItem().getDeviceId(),
                        value.getPropertyId(),
                        scale(value.getCurRange().getFrom()),
                        scale(value.getCurRange().getTo())));
            } else {
                condition.setConditionName(LanguageHelper.localize(value.getPropertyName()));
                condition.setValueName(LanguageHelper.localize(value.getName()));
                // A single value gives the point device/property=valueId, for example
                // "d1/power=on".
                condition.setPoint(String.format("%s/%s=%s", getDeviceItem().getDeviceId(),
                        value.getPropertyId(),
                        value.getId()));
            }
            EventBus.getDefault().post(condition);
        }
    }

    private void addActions(List<Property.Value> values) {

        for (Property.Value value : values) {
            Action action = new Action();
            // Same marker rule as in addConditions.
            if (scenePoint != null && TextUtils.equals(value.getPropertyId(), scenePoint.getPropertyKey())) {
                action.setMarkerId(scenePoint.getMarkerId());
            }
            action.setItemType(5);
            action.setItemId(getDeviceItem().getId());
            action.setDevice(getDeviceItem().getDeviceId());
            action.setDeviceName(LanguageHelper.localize(getDeviceItem().getName()));
            action.setValueName(LanguageHelper.localize(value.getName()));
            action.setValue(value.getId());
            action.setType(getDeviceItem().getSceneOptionType());
            action.setActionName(LanguageHelper.localize(value.getPropertyName()));
            action.setAction(value.getPropertyId());
            // An action point joins property and value with a colon, for example "d1/power:on",
            // where conditions use "=".
            action.setPoint(String.format("%s/%s:%s",getDeviceItem().getDeviceId(),
                    value.getPropertyId(),
                    value.getId()));

            Logger.log("BaseActivity","action:"+action);
            EventBus.getDefault().post(action);
        }
    }
    /**
     * Multiplies by 100. Only range ends in condition points pass through this.
     */
    private int scale(int value){
        return value * 100;
    }
}
