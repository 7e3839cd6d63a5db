/*
 * Gives the fingerprint SDK its two device ids on request: the IMEI from ContextInitializer and
 * the OAID from DeviceIdHelper.
 */
package com.brimevex.mall.agreement;

import com.brimevex.mall.helper.DeviceIdHelper;
import com.brimevex.mall.utils.ContextInitializer;
import com.inno.innosdk.pb.InnoMain;

/**
 * Hands the device-fingerprint SDK the device ids the app reads itself, after the user's consent,
 * so the SDK reads none on its own.
 */
class InnoSdkCallback implements InnoMain.SdkCallback {

    @Override
    public String getImei() {
        // Read anew on each call, so the SDK gets whatever the app holds at that moment.
        return ContextInitializer.getInstance().getImei();
    }

    @Override
    public String getOaid() {
        return DeviceIdHelper.getInstance().getOaid();
    }
}
