/*
 * Marker view contract for device screens; it adds nothing to MvpView.
 */
package com.talteria.clorisapp.mvp.device;

import com.talteria.clorisapp.base.MvpView;

public interface DeviceView extends MvpView {
}
