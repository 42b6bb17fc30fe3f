/*
 * Marker presenter contract for device screens; it declares no methods.
 */
package com.talteria.clorisapp.mvp.device;

import com.talteria.clorisapp.base.MvpView;
import com.talteria.clorisapp.base.Presenter;

public interface DevicePresenter<V extends MvpView> extends Presenter {
}
