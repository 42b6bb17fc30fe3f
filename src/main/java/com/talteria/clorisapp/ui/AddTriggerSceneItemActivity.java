/*
 * Builds actions that run another scene's trigger, from values chosen on the shared selection
 * screen. Each chosen value is posted on the event bus as one action, and then the scene editor
 * opens. The scene and value are stored together in the point field as sceneId#valueId.
 * onValueChanged reads that string back, to restore the scene id and select the value that was
 * chosen before.
 */
package com.talteria.clorisapp.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.talteria.clorisapp.data.bean.response.Action;
import com.talteria.clorisapp.data.bean.response.Property;
import com.talteria.clorisapp.mvp.sceneedit.SceneEditActivity;
import com.talteria.clorisapp.util.LanguageHelper;
import com.zhhjia.android.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AddTriggerSceneItemActivity extends AddSceneItemBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onConfirmClick(View view) {
        List<Property.Value> values = getSelectedValues();
        if (values.size() == 0) {
            showShortToast(getString(R.string.toast_choose_scene_condition));
        } else {

            // Unlike the simple device screen, the marker id is copied whenever scenePoint exists,
            // whatever the value's property.
            for (Property.Value value:values) {
                Action action = new Action();
                if(scenePoint != null){
                    action.setMarkerId(scenePoint.getMarkerId());
                }
                action.setItemType(5);
                // The target here is the scene id rather than a device id, and the type is always
                // "trigger".
                action.setDevice(getDeviceItem().getSceneId());
                action.setDeviceName(LanguageHelper.localize(getDeviceItem().getName()));
                action.setValueName(LanguageHelper.localize(value.getName()));
                action.setValue(value.getId());
                action.setActionName(LanguageHelper.localize(value.getPropertyName()));
                action.setType("trigger");
                action.setAction(value.getPropertyId());
                // Scene s1 with value v2 gives the point "s1#v2". onValueChanged splits on the
                // same "#".
                action.setPoint(String.format("%s#%s", getDeviceItem().getSceneId(), value.getId()));
                EventBus.getDefault().post(action);
            }
            openActivity(SceneEditActivity.class);
        }
    }

    @Override
    protected void onValueChanged(Property.Value valueRange) {
        // Splits scenePoint's point, for example "s1#v2", into the scene id "s1" and the value id
        // "v2". With fewer than two parts nothing is restored or selected. Any parts after the
        // second are ignored.
        String[] arr = scenePoint.getPoint().split("#");
        if (arr.length < 2) return;
        getDeviceItem().setSceneId(arr[0]);
        if(TextUtils.equals(valueRange.getId(),arr[1])){
            valueRange.setSelected(true);
        }
    }

    @Override
    protected boolean isOtherProperty(Property property) {
        // Returns false for every property.
        return false;
    }
}
