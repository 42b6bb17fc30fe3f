/*
 * Feedback views for password screens: PasswordProgressView carries toast, code-state and progress
 * calls, and each of the three subviews adds the same success and failure pair, used by
 * RegisterPresenter, ResetPasswordPresenter and ChangePasswordPresenter respectively.
 */
package com.talteria.clorisapp.mvp.contract;

import com.talteria.clorisapp.base.MvpView;

public interface PasswordContract {

    interface PasswordProgressView extends MvpView {

        void showToast(String msg);

        void showCodeError();

        void showCodeSent();

        void hideProgress();

        void showProgress(String msg);
    }

    interface SetPasswordView extends PasswordProgressView {
        void onSuccess();

        void onFailure();
    }

    interface ResetPasswordView extends PasswordProgressView {
        void onSuccess();

        void onFailure();
    }

    interface ModifyPasswordView extends PasswordProgressView {
        void onSuccess();

        void onFailure();
    }
}
