/*
 * Two-outcome view through which CheckCodePresenter reports whether its request succeeded.
 */
package com.talteria.clorisapp.mvp.contract;

import com.talteria.clorisapp.base.MvpView;

public interface VerifyCodeContract {
    interface VerifyCodeView extends MvpView {

        void onVerified();

        void onVerifyFailed();
    }
}
