/*
 * Declares the callbacks SmallzhiPresenter uses to report upload progress, button state and short
 * messages.
 */
package com.talteria.clorisapp.mvp.device.smallzhi;

import com.talteria.clorisapp.base.MvpView;

public interface SmallzhiContract {

    interface SmallzhiView extends MvpView {
        void showProcess(String process);
        void setStudyEnabled(boolean enabled);
        void showToast(String message);
    }
}
