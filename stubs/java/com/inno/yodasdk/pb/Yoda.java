// Stand-in for the Yoda anti-fraud SDK (com.inno.yodasdk.pb): a host SDK; it issues no passport here.
package com.inno.yodasdk.pb;

import android.content.Context;

public class Yoda {

    // Starts the SDK for the app's key, its version and the environment (release 0, test 1).
    public static void init(Context context, String appKey, int version, int environment) {
    }

    // The anti-fraud service that signs passports is not here: the passport is empty.
    public static String getPassport(String context) {
        return "";
    }
}
