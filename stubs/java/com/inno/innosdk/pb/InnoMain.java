// Stand-in for the Inno device-fingerprint SDK (com.inno.innosdk.pb): a host SDK; it issues no token (tk) here.
package com.inno.innosdk.pb;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InnoMain {

    // What the SDK knows about this device.
    public static class InnoValue {
        private final String tk;

        InnoValue(String tk) {
            this.tk = tk;
        }

        public String getTk() {
            return tk;
        }
    }

    // Told the open id the fingerprint service gives this device, whether it is new and its mark.
    public interface OpenIdCallback {
        void onOpenId(String openId, int isNew, String emark);
    }

    // Asked for the device ids the app itself reads after the user's consent, so the SDK reads none.
    public interface SdkCallback {
        String getImei();

        String getOaid();
    }

    // Gets a deep link a web page handed the SDK (deferred deep link).
    public interface JSReturnCallback {
        void onReturn(String deeplink);
    }

    // Gets the clipboard text for the SDK, and answers what the SDK may see of it.
    public interface JSPasteBoardCallback {
        String onPaste(String item);
    }

    private static volatile Option sOption;
    private static volatile OpenIdCallback sOpenIdCallback;
    private static volatile SdkCallback sSdkCallback;
    private static volatile JSReturnCallback sReturnCallback;
    private static volatile JSPasteBoardCallback sPasteBoardCallback;

    /**
     * Starts the SDK. The fingerprint service that issues open ids is not here, so the open id
     * callback is kept and never called.
     */
    public static void startInno(Context context, String appKey, Option option, OpenIdCallback callback, SdkCallback sdkCallback) {
        sOption = option;
        sOpenIdCallback = callback;
        sSdkCallback = sdkCallback;
    }

    public static void setJSReturnCallback(JSReturnCallback callback) {
        sReturnCallback = callback;
    }

    public static void setJSPasteBoardCallback(JSPasteBoardCallback callback) {
        sPasteBoardCallback = callback;
    }

    // The fingerprint service that issues tokens is not here: the token is empty.
    public static String loadInfo(Context context) {
        return "";
    }

    private static final Map<String, Object> sValues = new ConcurrentHashMap<>();

    // One value the SDK sends with its device report; a null value is left out.
    public static void setValueMap(String key, String value) {
        if (value != null) {
            sValues.put(key, value);
        }
    }

    // Values the SDK sends with its device report (the user's action, id ...); kept for it here.
    public static void changeValueMap(Map<String, Object> values) {
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            if (entry.getValue() != null) {
                sValues.put(entry.getKey(), entry.getValue());
            }
        }
    }

    public static InnoValue getInnoValue(Context context) {
        return new InnoValue(loadInfo(context));
    }
}
