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

    // The fingerprint service that issues tokens is not here: the token is empty.
    public static String loadInfo(Context context) {
        return "";
    }

    private static final Map<String, Object> sValues = new ConcurrentHashMap<>();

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
