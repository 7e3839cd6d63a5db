/*
 * Holds a process-wide singleton with the application context and the device IMEI. init stores the
 * context and tries to read the IMEI. initDevice tries again from an activity after the phone
 * permission is granted. getImei returns "" until one of them has run with the permission.
 */
package com.brimevex.mall.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Keeps the app context and the device's IMEI, read once the phone permission is granted.
 */
public class ContextInitializer {

    private static final ContextInitializer sInstance = new ContextInitializer();

    private Context mContext;
    /**
     * Stays "" when the permission is missing, the telephony service is absent or the system
     * refuses.
     */
    private String mImei = "";

    public static ContextInitializer getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        // Keeping the application context means the singleton holds no activity.
        mContext = context.getApplicationContext();
        readImei(mContext);
    }

    /**
     * Called again after the user grants the phone permission, so the IMEI is read now.
     */
    public void initDevice(Activity activity) {
        if (mContext == null) {
            mContext = activity.getApplicationContext();
        }
        readImei(activity);
    }

    public String getImei() {
        return mImei;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    private void readImei(Context context) {
        if (!PermissionUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            return;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return;
        }
        try {
            // getImei exists from API 26 (O); older releases use the deprecated getDeviceId.
            String imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
            mImei = imei == null ? "" : imei;
        } catch (SecurityException e) {
            // From Android 10 on the IMEI is kept from ordinary apps.
            mImei = "";
        }
    }
}
