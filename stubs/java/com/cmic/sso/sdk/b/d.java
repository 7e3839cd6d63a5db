// Stand-in for the China Mobile one-tap sign-in SDK (com.cmic.sso.sdk, obfuscated as called): its auth page's events.
package com.cmic.sso.sdk.b;

import org.json.JSONObject;

public interface d {
    // code "200087": the auth page is shown.
    void a(String code, JSONObject jsonObject);
}
