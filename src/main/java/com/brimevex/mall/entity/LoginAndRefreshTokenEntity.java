/*
 * Read-only server fields with getters, plus one public field the client fills in itself after
 * login.
 */
package com.brimevex.mall.entity;

/**
 * The login answer's data: the user id hash, the tokens and whether the user is new.
 */
public class LoginAndRefreshTokenEntity {
    private String uid_h;
    private String token;
    private String refresh_token;
    // true for a user who registered with this login.
    private boolean n;
    // Set on the client: how the user logged in, for reporting; not from the server.
    public String local_loginType;

    public String getUid_h() {
        return uid_h;
    }

    public String getToken() {
        return token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    /**
     * Reads n, the new-user flag.
     */
    public boolean isN() {
        return n;
    }
}
