/*
 * Gives the app a stable device id and a per-run session id. requestDeviceId reads the stored id,
 * or makes and stores one on first use from ANDROID_ID and the open id, then answers on the main
 * thread. setOpenId must run before the first request for the open id to become part of the seed.
 * Once an id is stored, it is reused and never made again.
 */
package com.brimevex.mall.helper;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.brimevex.mall.app.MainApp;
import com.solrato.base.utils.SpUtils;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * The device id the app sends as "X-Device", made once from the system's ANDROID_ID and the
 * open id and kept in the preferences, and the device session id of this run.
 */
public class DeviceHelper {

    private static final String KEY_DEVICE_ID = "device_id_key";

    private static final DeviceHelper sInstance = new DeviceHelper();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept as an empty string instead of null, so the seed never contains the text "null".
     */
    private String mOpenId = "";
    /**
     * Made once per process and held only in memory, after a device id is available.
     */
    private String mSessionId = "";

    /**
     * Answers a device id request on the main thread. Callers override onError or onFailure.
     */
    public abstract static class SessionCallback {

        public abstract void onSuccess(String deviceId);

        public void onError(Throwable error) {
        }

        /**
         * Defaults to onError, so a caller that overrides either method still receives failures.
         */
        public void onFailure(Throwable error) {
            onError(error);
        }
    }

    public static DeviceHelper getInstance() {
        return sInstance;
    }

    public void setOpenId(String openId) {
        mOpenId = openId == null ? "" : openId;
    }

    public String getDeviceId() {
        // Stays empty until a requestDeviceId call has stored an id.
        return SpUtils.getString(KEY_DEVICE_ID, "");
    }

    public String getSessionId() {
        return mSessionId;
    }

    public void requestDeviceId(final SessionCallback callback) {
        String deviceId = getDeviceId();
        Throwable error = null;
        // With no stored id, one is made. An empty result becomes an error and nothing is stored,
        // so the next request tries again.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = makeDeviceId();
            if (TextUtils.isEmpty(deviceId)) {
                error = new IllegalStateException("no device identity available");
            } else {
                SpUtils.putString(KEY_DEVICE_ID, deviceId);
            }
        }
        // The session id waits until a device id is usable. After that it stays the same for the
        // rest of the run.
        if (error == null && TextUtils.isEmpty(mSessionId)) {
            mSessionId = UUID.randomUUID().toString();
        }
        final String result = deviceId;
        final Throwable failure = error;
        // The answer is always posted, so the callback runs on the main thread after this method
        // returns, even when it was called from the main thread.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (failure == null) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(failure);
                }
            }
        });
    }

    public void fetchDeviceId(SessionCallback callback) {
        // Behaves exactly like requestDeviceId.
        requestDeviceId(callback);
    }

    @SuppressLint("HardwareIds")
    private String makeDeviceId() {
        String androidId = Settings.Secure.getString(MainApp.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // The result is empty only when both parts are missing.
        if (TextUtils.isEmpty(androidId) && TextUtils.isEmpty(mOpenId)) {
            return "";
        }
        // The same seed always gives the same id, because nameUUIDFromBytes makes a name-based
        // (MD5) UUID. For example, "a1" and "o2" hash the seed "a1|o2". A null ANDROID_ID adds
        // nothing instead of "null".
        String seed = (androidId == null ? "" : androidId) + "|" + mOpenId;
        return UUID.nameUUIDFromBytes(seed.getBytes(Charset.forName("UTF-8"))).toString();
    }
}
