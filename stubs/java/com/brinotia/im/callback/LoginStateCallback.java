// Stand-in for the Brinotia IM SDK (com.brinotia.im.callback): told when the IM connection logs in (or fails to) and out.
package com.brinotia.im.callback;

public interface LoginStateCallback {
    /** success, and the user's IM id or the reason of the failure. */
    default void login(boolean success, String msg) {
    }

    default void logout(String reason) {
    }

    // The chat screen's forms of the same news.
    default void onLoginSuccess() {
    }

    default void onLoginFailed(int code, String errMsg) {
    }

    default void onLogout() {
    }
}
