/*
 * Takes the scanned QR text as the carried uid of the device type passed in the bundle, opens
 * SearchDeviceActivity with that type and closes the scanner.
 */
package com.talteria.clorisapp.ui;

import com.talteria.clorisapp.data.bean.local.DeviceType;

public class ScanCacActivity extends ScanActivity {
    private DeviceType deviceType;

    @Override
    protected void initData() {
        super.initData();
        deviceType = (DeviceType) getBundleData().getSerializable("data");
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        deviceType.setCarryUid(result);
        SearchDeviceActivity.start(this, deviceType);
        finish();
    }
}
