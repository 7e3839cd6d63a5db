/*
 * Starts LoginActivity in several forms, each built by loginIntent, which adds the page's referral
 * parameters under "base_activity_key" when the page yields any. Plain starts go through the
 * private start, which adds FLAG_ACTIVITY_NEW_TASK for a context that is not an Activity, as
 * Android requires. Only launchLogin starts for a result. The public start with a csId routes to
 * the "malls" page instead of the login.
 */
package com.brimevex.mall.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.brimevex.mall.activity.LoginActivity;
import com.brimevex.mall.scheme.PageRouter;
import com.report.LinkReportUtils;
import com.report.ReportPage;

import java.util.HashMap;

/**
 * Opens the phone-code login (LoginActivity) in the forms the pages call, and the shop of a
 * customer-service account from the chat screen.
 */
public class ChatLauncher {

    /** Request code of a login started for a result. */
    public static final int REQUEST_LOGIN = 1010;

    /**
     * The phone-code login, filled with phone; type "0" is the sms login. A login page already open
     * comes to the front with the new data.
     */
    public static void launch(Context context, String phone, String type, ReportPage page) {
        Intent intent = loginIntent(context, page)
                .putExtra(LoginActivity.EXTRA_PHONE, phone)
                .putExtra(LoginActivity.EXTRA_LOGIN_TYPE, type)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        start(context, intent);
    }

    public static void launch(Context context) {
        // Empty phone, the sms login type and no page, so no referral extra is attached.
        launch(context, "", "0", null);
    }

    /** The login for a result (REQUEST_LOGIN) of activity. */
    public static void launchLogin(Activity activity, ReportPage page) {
        // Started on the activity itself so the result returns to its onActivityResult with
        // REQUEST_LOGIN; no NEW_TASK flag is involved.
        activity.startActivityForResult(loginIntent(activity, page), REQUEST_LOGIN);
    }

    /**
     * The login with a number that another account holds (fromBind: refused by the bind screen for
     * the sms intent, 2 binding): after it, the bind screens are not offered again.
     */
    public static void startWithPhone(Context context, String phone, boolean fromBind, int intent) {
        Intent login = loginIntent(context, null)
                .putExtra(LoginActivity.EXTRA_PHONE, phone)
                .putExtra(LoginActivity.EXTRA_FROM_BIND, fromBind && intent == 2);
        start(context, login);
    }

    /** The login, and after it succeeded, next. */
    public static void startAfterLogin(Context context, Intent next, ReportPage page) {
        start(context, loginIntent(context, page).putExtra(LoginActivity.EXTRA_AFTER_LOGIN, next));
    }

    /**
     * The shop of a customer-service account, from the chat screen's title (fromAvatar false) or a
     * tap on the account's avatar; refParams name the chat page.
     */
    public static void start(Context context, boolean fromAvatar, long csId, HashMap<String, String> refParams) {
        PageRouter.route("malls")
                .withParam("cs_id", String.valueOf(csId))
                .withParams(refParams)
                .withPosId(fromAvatar ? "avatar" : "title")
                .go(context);
    }

    private static Intent loginIntent(Context context, ReportPage page) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (page != null && page.getPageInfo() != null) {
            HashMap<String, String> ref = LinkReportUtils.buildRefParams(page.getPageInfo(), null);
            // A null or empty map adds no extra, so LoginActivity sees the key missing rather than
            // empty.
            if (ref != null && !ref.isEmpty()) {
                intent.putExtra("base_activity_key", ref);
            }
        }
        return intent;
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
