// Stand-in for the China Mobile one-tap sign-in SDK (com.cmic.sso.sdk.b.a_2, obfuscated as called): its auth helper.
package com.cmic.sso.sdk.b;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.cmic.sso.sdk.a_2.a_3;
import com.cmic.sso.sdk.activity.LoginAuthActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * The operator's sign-in service cannot be had. A login shows the auth page (LoginAuthActivity)
 * when the device has a SIM card; its login button answers 103000 with a token that stands for
 * the device's number, closing the page answers 200020, and a device without a SIM card gets
 * 200010 at once.
 */
public class a_2 {
    public static final String CODE_SUCCESS = "103000";
    public static final String CODE_CANCEL = "200020";
    public static final String CODE_NO_SIM = "200010";
    public static final String CODE_PAGE_SHOWN = "200087";

    private static a_2 sInstance;
    private static boolean sDebug;

    // The page that asked for the helper last: the auth page opens over it.
    private Context mContext;
    private d mPageListener;
    private a_3 mConfig = new a_3();
    private e mTokenListener;
    private int mRequestCode;
    private LoginAuthActivity mPage;


    public static void a(boolean debug) {
        sDebug = debug;
    }

    public static synchronized a_2 a(Context context) {
        if (sInstance == null) {
            sInstance = new a_2();
        }
        sInstance.mContext = context;
        return sInstance;
    }

    /** The helper of the page being shown (LoginAuthActivity). */
    public static synchronized a_2 current() {
        return sInstance;
    }

    public void a(d listener) {
        mPageListener = listener;
    }

    public void a(a_3 config) {
        mConfig = config;
    }

    public a_3 config() {
        return mConfig;
    }

    /** Login: the auth page, or 200010 without a SIM card. */
    public void a(String appId, String appKey, e listener, int requestCode) {
        mTokenListener = listener;
        mRequestCode = requestCode;
        TelephonyManager telephony = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony == null || telephony.getSimState() != TelephonyManager.SIM_STATE_READY) {
            answer(CODE_NO_SIM, null);
            return;
        }
        mContext.startActivity(new Intent(mContext, LoginAuthActivity.class));
    }

    /** Closes the auth page. */
    public void c() {
        if (mPage != null) {
            mPage.finish();
            mPage = null;
        }
        mContext = null;
    }

    public void onPageShown(LoginAuthActivity page) {
        mPage = page;
        if (mPageListener != null) {
            mPageListener.a(CODE_PAGE_SHOWN, new JSONObject());
        }
    }

    public void onPageClosed(LoginAuthActivity page) {
        if (mPage == page) {
            mPage = null;
        }
    }

    /** The login button: a token for the device's number. */
    public void onLogin() {
        answer(CODE_SUCCESS, "cmcc-" + UUID.randomUUID());
    }

    public void onCancel() {
        answer(CODE_CANCEL, null);
    }

    private void answer(String code, String token) {
        if (sDebug) {
            Log.d("AuthnHelper", "answer " + code);
        }
        JSONObject result = new JSONObject();
        try {
            result.put("resultCode", code);
            if (token != null) {
                result.put("token", token);
            }
        } catch (JSONException ignore) {
            // plain strings always go in
        }
        if (mTokenListener != null) {
            mTokenListener.a(mRequestCode, result);
        }
    }
}
