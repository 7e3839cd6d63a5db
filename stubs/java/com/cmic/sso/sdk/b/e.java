// Stand-in for the China Mobile one-tap sign-in SDK (com.cmic.sso.sdk, obfuscated as called): the answer of a login.
package com.cmic.sso.sdk.b;

import org.json.JSONObject;

public interface e {
    // result: resultCode ("103000" with a token on success) for the request code of the login.
    void a(int requestCode, JSONObject result);
}
