/*
 * Exposes device facts from Build, the IMEI cached by ContextInitializer, and the SIM subscriber
 * id, which is read from TelephonyManager on each call.
 */
package com.brimevex.mall.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class DeviceInfoUtils {

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getVendor() {
        return Build.MANUFACTURER;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getImei() {
        // Only the cached value, so it is "" until ContextInitializer has read the IMEI with the
        // phone permission.
        return ContextInitializer.getInstance().getImei();
    }

    /**
     * The SIM's subscriber id, or "" without the phone permission or when the system keeps it.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImsi(Context context) {
        if (!PermissionUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            return "";
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // A missing TelephonyManager and a null id both end as "", so callers never get null.
            String imsi = tm == null ? null : tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (SecurityException e) {
            return "";
        }
    }
}
