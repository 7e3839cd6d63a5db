// Stand-in for the Brinotia IM SDK (com.brinotia.im.callback): told when the IM connection logs in (or fails to) and out.
package com.brinotia.im.callback;

public interface LoginStateCallback {
    /** success, and the user's IM id or the reason of the failure. */
    void login(boolean success, String msg);

    void logout(String reason);
}
