/*
 * Holds the OAID in memory and keeps it in preferences so that it survives restarts.
 */
package com.brimevex.mall.helper;

import android.content.Context;

import com.solrato.base.utils.SpUtils;

/**
 * The device's OAID (the advertising id of the Chinese vendors). No vendor OAID service is
 * bound in this build, so the id stays the one last kept, "" on a new install.
 */
public class DeviceIdHelper {

    private static final String KEY_OAID = "oaid_key";

    private static final DeviceIdHelper sInstance = new DeviceIdHelper();

    private String mOaid = "";

    public static DeviceIdHelper getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        // Loads the last kept id. Until this runs, getOaid returns an empty string.
        mOaid = SpUtils.getString(KEY_OAID, "");
    }

    /**
     * Keeps the current id so the next start has it before the service answers.
     */
    public void sync() {
        // Writes the in-memory id back to the preferences.
        SpUtils.putString(KEY_OAID, mOaid);
    }

    public String getOaid() {
        return mOaid;
    }
}
