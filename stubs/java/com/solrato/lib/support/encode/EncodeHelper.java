// Stand-in for the maker's support library (com.solrato.lib.support.encode): the encoder's set-up, the app's key and the encoding version.
package com.solrato.lib.support.encode;

import android.content.Context;

public class EncodeHelper {
    private static volatile String sAppKey;
    private static volatile int sVersion;

    public static void init(Context context, String appKey, int version) {
        sAppKey = appKey;
        sVersion = version;
    }
}
