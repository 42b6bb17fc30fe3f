/*
 * Manages a lock's user list held on an Item. loadUsers shows the Item's list. Rename, remove and
 * add each send a request and act only when it succeeds. Rename and remove look up the user's
 * position through the Item and stop on -1, while add only tells the view. Failures are dropped,
 * leaving the view and the Item unchanged.
 */
package com.talteria.clorisapp.mvp.device.lock.presenter;

import com.talteria.clorisapp.base.BasePresenter;
import com.talteria.clorisapp.data.bean.local.LockUser;
import com.talteria.clorisapp.data.bean.response.BaseResponse;
import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.mvp.device.lock.contract.LockUserContract;
import com.talteria.clorisapp.net.callback.CallbackSubscriber;
import com.talteria.clorisapp.net.callback.ResultCallback;
import com.talteria.clorisapp.remote.device.DeviceRepository;
import com.talteria.clorisapp.util.LanguageHelper;

public class LockUserPresenter extends BasePresenter<LockUserContract.View2> implements LockUserContract.Presenter {

    private Item device;
    private final DeviceRepository api;

    public LockUserPresenter(LockUserContract.View2 view, Item item) {
        // The view is attached here, so every method can use getAttachedView right away.
        attachView(view);
        api = DeviceRepository.DeviceRepositoryFactory.create();
        this.device = item;
    }

    public void loadUsers() {
        // Shows the Item's current user list without a network call.
        getAttachedView().showUsers(device.getUsers());
    }

    public void updateUserName(final LockUser user, final String newName) {
        api.sendComboCommand(device.getDeviceId(), user.getId(), newName)
                .compose(getAttachedView().bindToLife())
                .subscribe(new CallbackSubscriber<>(new ResultCallback<BaseResponse>() {
                    @Override
                    public void onFailure(Throwable e) {

                    }

                    @Override
                    public void onSuccess(BaseResponse baseResponse) {
                        // The Item gives the user's list position. On -1 this stops, so the view
                        // is never told about a row it cannot place.
                        int position = device.setLockUser(user);
                        if (position == -1) {
                            return;
                        }
                        // The name kept locally is LanguageHelper.toName of the sent name, while
                        // the name itself is sent as given.
                        user.setName(LanguageHelper.toName(newName));
                        getAttachedView().onUserUpdated(position, user);
                    }
                }));
    }

    public void removeUser(final LockUser user) {
        api.sendCommandByKey(device.getDeviceId(), user.getId())
                .compose(getAttachedView().bindToLife())
                .subscribe(new CallbackSubscriber<>(new ResultCallback<BaseResponse>() {
                    @Override
                    public void onFailure(Throwable e) {

                    }

                    @Override
                    public void onSuccess(BaseResponse baseResponse) {
                        // The user is removed from the Item only after the request succeeds, and
                        // the position returned tells the view which row to drop.
                        int position = device.removeLockUser(user);
                        if (position == -1) {
                            return;
                        }
                        getAttachedView().onUserRemoved(position);
                    }
                }));
    }

    public void addUser(final LockUser newUser) {
        // The name is converted with LanguageHelper.localize before it is sent. The LockUser passed
        // to the view keeps its own name.
        api.sendComboCommand(device.getDeviceId(), newUser.getId(), LanguageHelper.localize(newUser.getName()))
                .compose(getAttachedView().bindToLife())
                .subscribe(new CallbackSubscriber<>(new ResultCallback<BaseResponse>() {
                    @Override
                    public void onFailure(Throwable e) {

                    }

                    @Override
                    public void onSuccess(BaseResponse baseResponse) {
                        // Only the view is told here; the Item is not changed.
                        getAttachedView().onUserAdded(newUser);
                    }
                }));
    }

}
