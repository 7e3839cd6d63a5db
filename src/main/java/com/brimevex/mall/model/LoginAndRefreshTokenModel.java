/*
 * Holds the login state in one process-wide instance, backed by SharedPreferences so it survives
 * restarts. login and updateToken both hand the server's answer to saveLogin. saveLogin checks the
 * answer, stores the raw data JSON with an expiry time and a bind flag, and replaces the cached
 * entity. getLoginAndRefreshTokenEntity loads that JSON lazily on first use. updateToken and
 * getNewestToken share the refreshing flag under tokenLock, so only one refresh runs at a time and
 * request threads can wait for its result.
 */
package com.brimevex.mall.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.brimevex.mall.app.MainApp;
import com.brimevex.mall.entity.LoginAndRefreshTokenEntity;
import com.brimevex.mall.utils.AppUrlConfig;
import com.brimevex.mall.utils.JsonUtils;
import com.brimevex.mall.utils.LogUtils;
import com.brimevex.mall.utils.RequestParamFactory;
import com.socks.okhttp.plus.b.a_2;
import com.socks.okhttp.plus.b_2;
import com.socks.okhttp.plus.c.c_2;

import org.json.JSONObject;

/**
 * The login state: the login answer's data (uid_h, token, refresh_token, n) is kept as JSON in the
 * app's SharedPreferences with the token's expiry time and the bind request of the server. Logged
 * in means a token is stored.
 */
public class LoginAndRefreshTokenModel {
    private static final String KEY_ENTITY = "login_and_refresh_token_entity";
    private static final String KEY_EXPIRE_AT = "login_token_expire_at";
    private static final String KEY_NEED_BIND = "login_need_bind";
    // A token is refreshed this long before it runs out.
    private static final long REFRESH_AHEAD_MS = 10 * 60 * 1000L;
    // How long a request waits for a running refresh before it goes with the old token.
    private static final long WAIT_TOKEN_MS = 5000L;

    /**
     * Cache of the stored entity, guarded by the instance monitor. It is null only until the first
     * read; after that only saveLogin and logout replace it.
     */
    private LoginAndRefreshTokenEntity entity;
    /**
     * Guards refreshing alone and is the monitor waiting threads sleep on. No method here holds it
     * while also holding the instance monitor that guards the entity.
     */
    private final Object tokenLock = new Object();
    /**
     * True from the moment updateToken claims the refresh until refreshDone runs in either
     * callback.
     */
    private boolean refreshing = false;

    private static final class SingletonHolder {
        private static final LoginAndRefreshTokenModel INSTANCE = new LoginAndRefreshTokenModel();
    }

    public static LoginAndRefreshTokenModel getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private LoginAndRefreshTokenModel() {
    }

    public interface ILoginCallback {
        void onSuccess(LoginAndRefreshTokenEntity data);

        void onFail(Throwable t);
    }

    private SharedPreferences prefs() {
        return MainApp.getSharePrefer();
    }

    /**
     * Never null: an empty entity while nobody is logged in.
     */
    public synchronized LoginAndRefreshTokenEntity getLoginAndRefreshTokenEntity() {
        if (entity == null) {
            String json = prefs().getString(KEY_ENTITY, "");
            if (!TextUtils.isEmpty(json)) {
                // If fromJson yields null, the empty entity below is used instead.
                entity = JsonUtils.fromJson(json, LoginAndRefreshTokenEntity.class);
            }
            if (entity == null) {
                entity = new LoginAndRefreshTokenEntity();
            }
        }
        return entity;
    }

    public boolean getIsLogin() {
        return !TextUtils.isEmpty(getToken());
    }

    public String getToken() {
        String token = getLoginAndRefreshTokenEntity().getToken();
        return token == null ? "" : token;
    }

    public String getUid_h() {
        String uid = getLoginAndRefreshTokenEntity().getUid_h();
        return uid == null ? "" : uid;
    }

    /**
     * 100: the server asks to bind WeChat, 101: to bind a mobile number, 0: nothing to bind.
     */
    public int getIsNeedBind() {
        return prefs().getInt(KEY_NEED_BIND, 0);
    }

    public boolean tokenNeedUpdate() {
        // A refresh is due REFRESH_AHEAD_MS before expiry. Example: expires_in 7200 saved at time
        // T gives expiry T+7,200,000 ms, so a refresh is due from T+6,600,000 ms. With no stored
        // expiry, the default 0 makes a refresh due at once.
        return getIsLogin()
                && System.currentTimeMillis() >= prefs().getLong(KEY_EXPIRE_AT, 0) - REFRESH_AHEAD_MS;
    }

    /**
     * Whether a start that requires a login may go on without the login page: only when somebody
     * is logged in.
     */
    public boolean checkIsForceLogin() {
        return getIsLogin();
    }

    /**
     * The token for a request; while a refresh runs it waits (at most WAIT_TOKEN_MS) for the new
     * one. Called on a network thread, never on the main one, which delivers the refresh.
     */
    public String getNewestToken() {
        synchronized (tokenLock) {
            long end = System.currentTimeMillis() + WAIT_TOKEN_MS;
            // A loop rather than a single wait, so a wake-up before the refresh ends waits again
            // for what is left of the 5 s budget. After the deadline, the current and possibly old
            // token is returned.
            while (refreshing) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    break;
                }
                try {
                    tokenLock.wait(left);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag for the caller and stops waiting.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        // Read after tokenLock is released; getToken takes the instance monitor, so the two locks
        // are never held together.
        return getToken();
    }

    /**
     * Logs in with a code (sms code, one-tap ticket or WeChat code by type) and keeps the state.
     */
    public void login(Context context, final ILoginCallback callback, String code, String mobile, int type, String ref) {
        b_2.e()
                .a(AppUrlConfig.Api.LOGIN)
                .b(RequestParamFactory.loginJson(code, mobile, type, ref))
                .a(context)
                .a(new a_2<String>(new c_2()) {
                    @Override
                    public void onSuccess(int statusCode, String response) {
                        try {
                            // saveLogin throws for a refused answer or one that is not JSON, so
                            // every outcome reaches exactly one callback method. A null callback
                            // is allowed.
                            LoginAndRefreshTokenEntity data = saveLogin(response);
                            if (callback != null) {
                                callback.onSuccess(data);
                            }
                        } catch (Exception e) {
                            if (callback != null) {
                                callback.onFail(e);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        if (callback != null) {
                            callback.onFail(t);
                        }
                    }
                });
    }

    /**
     * Swaps the refresh token for a new token. Without force it does so only when the token is
     * about to run out. A refresh the server refuses ends the login.
     */
    public void updateToken(boolean force) {
        if (!getIsLogin() || (!force && !tokenNeedUpdate())) {
            return;
        }
        // Check and set happen in one block, so of two overlapping calls only the first sends a
        // request. The second returns at once and relies on the first.
        synchronized (tokenLock) {
            if (refreshing) {
                return;
            }
            refreshing = true;
        }
        b_2.e()
                .a(AppUrlConfig.Api.REFRESH_TOKEN)
                .b(RequestParamFactory.refreshTokenJson(getLoginAndRefreshTokenEntity().getRefresh_token()))
                .a(MainApp.getContext())
                .a(new a_2<String>(new c_2()) {
                    @Override
                    public void onSuccess(int statusCode, String response) {
                        try {
                            // Read before saveLogin replaces the cached entity, so the old
                            // session's local_loginType can be copied onto the new one.
                            LoginAndRefreshTokenEntity old = getLoginAndRefreshTokenEntity();
                            LoginAndRefreshTokenEntity data = saveLogin(response);
                            data.local_loginType = old.local_loginType;
                        } catch (Exception e) {
                            LogUtils.debug("LoginAndRefreshTokenModel", "refresh token refused: " + e.getMessage());
                            // A refused refresh (a non-zero code or no token) ends the session.
                            // refreshDone still runs after the catch.
                            logout();
                        }
                        // Must run on every path because it clears refreshing and wakes waiting
                        // threads. Without it, every later getNewestToken would wait the full 5 s
                        // and updateToken would never send again.
                        refreshDone();
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // A network error keeps the old token for the next try.
                        refreshDone();
                    }
                });
    }

    private void refreshDone() {
        synchronized (tokenLock) {
            refreshing = false;
            tokenLock.notifyAll();
        }
    }

    /**
     * Ends the login: the stored tokens and user id are removed.
     */
    public synchronized void logout() {
        entity = new LoginAndRefreshTokenEntity();
        // commit writes synchronously, so the keys are gone from storage before logout returns.
        // The bind flag is cleared along with the tokens.
        prefs().edit().remove(KEY_ENTITY).remove(KEY_EXPIRE_AT).remove(KEY_NEED_BIND).commit();
    }

    /**
     * Reads {code, message, data:{uid_h, token, refresh_token, n, expires_in, need_bind}}; a code
     * other than 0 or an answer without a token is an exception carrying the server's message.
     */
    private synchronized LoginAndRefreshTokenEntity saveLogin(String response) throws Exception {
        JSONObject jo = new JSONObject(response);
        JSONObject data = jo.optJSONObject("data");
        // An answer whose code is not 0, or whose data has an empty token, throws. The exception
        // text is the server's message, or "login failed" when it sent none.
        if (jo.optInt("code", -1) != 0 || data == null || TextUtils.isEmpty(data.optString("token"))) {
            throw new Exception(jo.optString("message", "login failed"));
        }
        LoginAndRefreshTokenEntity parsed = JsonUtils.fromJson(data.toString(), LoginAndRefreshTokenEntity.class);
        // expires_in is in seconds and becomes an absolute time in ms: 3600 received at time T
        // stores T+3,600,000. A missing expires_in stores T itself.
        long expireAt = System.currentTimeMillis() + data.optLong("expires_in", 0) * 1000L;
        // The data object is stored as received, including keys such as expires_in and need_bind.
        // getLoginAndRefreshTokenEntity parses this same text on its next cold load.
        prefs().edit()
                .putString(KEY_ENTITY, data.toString())
                .putLong(KEY_EXPIRE_AT, expireAt)
                .putInt(KEY_NEED_BIND, data.optInt("need_bind", 0))
                .commit();
        // The cache is replaced only after the write and under the same monitor as the readers, so
        // the new entity never appears before its stored copy.
        entity = parsed;
        return parsed;
    }
}
