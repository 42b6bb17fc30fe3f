/*
 * Event carrying a CustomKey and a flag that marks the change as an update when true or an insert
 * when false.
 */
package com.talteria.clorisapp.data.event;

import com.talteria.clorisapp.data.bean.response.CustomKey;

public class UpsertComboEvent extends BaseEvent {


    private boolean isUpdate;
    private CustomKey customkey;

    public UpsertComboEvent(boolean isUpdate, CustomKey customkey) {
        this.isUpdate = isUpdate;
        this.customkey = customkey;
    }

    /**
     * Leaves the flag false and the key null until the setters are called.
     */
    public UpsertComboEvent() {

    }

    public boolean isUpdate() {
        return isUpdate;
    }

    public void setUpdate(boolean update) {
        isUpdate = update;
    }

    public CustomKey getCustomkey() {
        return customkey;
    }

    public void setCustomkey(CustomKey customkey) {
        this.customkey = customkey;
    }
}
