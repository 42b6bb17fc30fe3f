/*
 * Presenter for the combo-button page. It applies combo create and edit results to the grid and to
 * keyStore, and sends a combo's code to the IR controller when the combo is tapped. The
 * single-type import makes its superclass the presenter2 CustomIrPresenter, not the same-package
 * class of that name.
 */
package com.talteria.clorisapp.mvp.device.customir.presenter;

import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.data.event.UpsertComboEvent;
import com.talteria.clorisapp.mvp.presenter2.CustomIrPresenter;
import com.talteria.clorisapp.mvp.device.customir.contract.CustomIrContract;
import com.talteria.clorisapp.mvp.device.customir.helper.CustomIrHelper;
import com.talteria.clorisapp.protocol.json.IrStudyCommands;

public class ComboIrPresenter extends CustomIrPresenter implements CustomIrContract.CustomIrCallback {

    public ComboIrPresenter(CustomIrContract.CustomIrView view, Item item, CustomIrHelper model) {
        super(view, item, model);
    }

    /**
     * selectPosition is read only when the event is an update: the combo there is replaced, in the grid
     * and in keyStore's combo keys. Otherwise the combo is appended to both.
     */
    public void onUpsertCombo(UpsertComboEvent event, int selectPosition) {
        if (event.isUpdate()) {
            ((CustomIrContract.CustomIrView) getAttachedView()).replaceKey(selectPosition, toMultiEntity(event.getCustomkey(), 101));
            keyStore.setKey(selectPosition, event.getCustomkey(), isRemote());
        } else {
            ((CustomIrContract.CustomIrView) getAttachedView()).addKey(toMultiEntity(event.getCustomkey(), 101));
            keyStore.addComboKey(event.getCustomkey());
        }
    }

    public void sendCode(String code, String codeType) {
        // Only the controller id and the code go into the number command sent to the host.
        sendToHost(IrStudyCommands.buildNumberCommand(mItem.getIrControllerId(), code));
    }

    @Override
    protected String getKeyType() {
        // The three hooks below give the base presenter the combo variant: key type "combo", grid
        // item type 101 and remote keys. The same-package CustomIrPresenter returns "custom", 100
        // and false instead.
        return "combo";
    }

    @Override
    protected int getItemType() {
        return 101;
    }

    @Override
    protected boolean isRemote() {
        return true;
    }
}
