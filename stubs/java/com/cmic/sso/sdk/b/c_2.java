// Stand-in for the China Mobile one-tap sign-in SDK (com.cmic.sso.sdk, obfuscated as called): taps on its auth page.
package com.cmic.sso.sdk.b;

import android.content.Context;

import org.json.JSONObject;

public interface c_2 {
    // The login button was tapped (the token is being fetched).
    void a(Context context, JSONObject jsonObject);

    // The agreement check box was tapped.
    void b(Context context, JSONObject jsonObject);
}
