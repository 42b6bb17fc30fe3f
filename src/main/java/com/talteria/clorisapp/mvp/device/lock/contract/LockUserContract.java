/*
 * Declares the lock user list callbacks: one full load, then add, remove and update events, where
 * remove and update name the row by list position.
 */
package com.talteria.clorisapp.mvp.device.lock.contract;

import com.talteria.clorisapp.base.MvpView;
import com.talteria.clorisapp.data.bean.local.LockUser;

import java.util.List;

public interface LockUserContract {

    interface View2 extends MvpView {

        void showUsers(List<LockUser> users);

        void onUserAdded(LockUser newUser);

        void onUserRemoved(int position);

        void onUserUpdated(int position, LockUser newUser);
    }

    interface Presenter extends com.talteria.clorisapp.base.Presenter {

    }
}
