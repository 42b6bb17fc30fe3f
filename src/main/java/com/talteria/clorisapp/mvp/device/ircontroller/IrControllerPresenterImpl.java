/*
 * Presenter for the IR controller screen that holds two lists: device types that can be added and
 * items already under this controller. The constructor starts the device type fetch, and the
 * activity calls loadItems. Both fetches compose with the attached view's bindToLife and subscribe
 * through CallbackSubscriber. A failed fetch is ignored and leaves its list as it was.
 */
package com.talteria.clorisapp.mvp.device.ircontroller;

import android.text.TextUtils;

import com.talteria.clorisapp.data.bean.local.DeviceType;
import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.mvp.device.BaseDevicePresenter;
import com.talteria.clorisapp.net.callback.CallbackSubscriber;
import com.talteria.clorisapp.net.callback.ResultCallback;
import com.talteria.clorisapp.remote.device.DeviceRepository;

import java.util.ArrayList;
import java.util.List;

public class IrControllerPresenterImpl extends BaseDevicePresenter<IrControllerContract.IrControllerView>
        implements IrControllerContract.IrControllerPresenter {

    /**
     * Replaced as a whole on each successful type fetch; read only through getDeviceType.
     */
    List<DeviceType> deviceTypes = new ArrayList<>();
    /**
     * Appended to on each successful loadItems without clearing, so a second call adds to what the
     * first loaded.
     */
    List<Item> items = new ArrayList<>();

    public IrControllerPresenterImpl(IrControllerContract.IrControllerView view, Item item) {
        super(view, item);
        // Types are requested at construction so that later button clicks can find them.
        loadDeviceTypes();
    }

    public void loadItems() {
        DeviceRepository.DeviceRepositoryFactory.create().fetchItemList(mItem.getId())
                .compose(((IrControllerContract.IrControllerView) getAttachedView()).bindToLife())
                .subscribe(new CallbackSubscriber(new ResultCallback<List<Item>>() {
                    @Override
                    public void onSuccess(List<Item> items) {
                        // A null result still updates the count, using whatever the list already
                        // holds.
                        if (items != null) {
                            IrControllerPresenterImpl.this.items.addAll(items);
                        }
                        ((IrControllerContract.IrControllerView) getAttachedView())
                                .setDeviceCount(IrControllerPresenterImpl.this.items.size());
                    }

                    @Override
                    public void onFailure(Throwable t) {

                    }
                }));
    }

    /**
     * Empty list means the types have not arrived yet, so it asks again and returns null; a later
     * click can then succeed.
     */
    public DeviceType getDeviceType(String typeName) {
        if (deviceTypes == null) {
            return null;
        }

        if (deviceTypes.isEmpty()) {
            loadDeviceTypes();
            return null;
        }

        return findDeviceType(typeName);
    }

    public List<Item> getItems() {
        return items;
    }

    private void loadDeviceTypes() {
        DeviceRepository.DeviceRepositoryFactory.create().fetchDeviceTypes()
                .compose(((IrControllerContract.IrControllerView) getAttachedView()).bindToLife())
                .subscribe(new CallbackSubscriber(new ResultCallback<List<DeviceType>>() {

                    @Override
                    public void onSuccess(List<DeviceType> deviceTypes) {
                        // Clearing first makes each success replace the cached types instead of
                        // stacking them.
                        IrControllerPresenterImpl.this.deviceTypes.clear();
                        IrControllerPresenterImpl.this.deviceTypes.addAll(deviceTypes);
                    }

                    @Override
                    public void onFailure(Throwable t) {

                    }
                }));
    }

    /**
     * Linear scan comparing the name to each type's id with null-safe equality; the first match
     * wins, none gives null.
     */
    private DeviceType findDeviceType(String typeName) {
        for (DeviceType deviceType : deviceTypes) {
            if (TextUtils.equals(typeName, deviceType.get_id())) {
                return deviceType;
            }
        }

        return null;
    }
}
