/*
 * Keeps process-wide static state: an enabled flag that only apply() sets, and the last incentive
 * request stored by recordInciteRequest. A CpcRequestReward copies that request when it is
 * constructed. Until apply() runs, isCpcEnabled() reports false.
 */
package com.brimevex.mall.utils.cpc;

import android.app.Activity;
import android.os.Build;

import com.iclicash.advlib.__remote__.ui.incite.common.IRequestReward;

/**
 * The app's side of the CPC ad SDK: whether ads run on this device, and the incentive request
 * an H5 page last made. No ad SDK serves this build, so ads stay off until apply() runs after
 * the SDK's init.
 */
public class CpcCompatUtils {

    /**
     * False until apply() runs; after that it holds the result of the API-level check.
     */
    private static boolean sEnabled;

    /**
     * These are read only when a CpcRequestReward is created, so a request must be recorded before
     * that object is constructed.
     */
    private static String sInciteCallback;
    private static String sInciteActionType;
    private static boolean sIncitePreload;

    /**
     * Called once the SDK is initialised: ads are on for supported devices.
     */
    public static void apply() {
        sEnabled = isSupportedDevice();
    }

    public static boolean isCpcEnabled() {
        return sEnabled;
    }

    /**
     * The SDK's renderer needs Android 5.0 or later.
     */
    public static boolean isSupportedDevice() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * The default slot of CpcConfig serves this app.
     */
    public static boolean needCustomSlot() {
        return false;
    }

    /**
     * All three values are overwritten together, so only the latest request is kept.
     */
    public static void recordInciteRequest(String callback, String actionType, boolean preload) {
        sInciteCallback = callback;
        sInciteActionType = actionType;
        sIncitePreload = preload;
    }

    /**
     * Shows the rollback (compensation) ad of the slot; no ad SDK serves this build, so the slot
     * has no ad.
     */
    public static void showRollbackAd(Activity activity, String slotId, OnRollbackSuccess success, OnRollbackFail fail) {
        // Always fails synchronously with the type "no_ad" and never calls success. The fail
        // callback is used without a null check, so it must not be null.
        fail.onFail("no_ad");
    }

    public interface OnRollbackSuccess {
        void onSuccess();
    }

    public interface OnRollbackFail {
        void onFail(String type);
    }

    /**
     * Handed to the ad browser with the incentive request recorded when the page was opened.
     */
    public static class CpcRequestReward implements IRequestReward {

        /**
         * The field initialisers copy the static values at construction time, so a later
         * recordInciteRequest does not change an instance that already exists.
         */
        public final String callback = sInciteCallback;
        public final String actionType = sInciteActionType;
        public final boolean preload = sIncitePreload;
    }
}
