/*
 * Robolectric tests run the SMS-code login and the one-tap login against ApiServer. They check the
 * login state in LoginAndRefreshTokenModel and the IM login. The class also holds static helpers
 * that other activity tests import: logIn signs the server's user in through the model, and type
 * and tap act on views by id. Every test starts and ends logged out of both the model and the IM,
 * because those singletons keep their state across tests in the process.
 */
package com.brimevex.mall.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.brimevex.mall.TestHost;
import com.brimevex.mall.app.R;
import com.brimevex.mall.model.LoginAndRefreshTokenModel;
import com.brinotia.im.BrinotiaIMManager;
import com.brinotia.im.BrinotiaIMModel;
import com.cmic.sso.sdk.activity.LoginAuthActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

import static com.brimevex.mall.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The phone-code login and the one-tap login. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private static ApiServer sServer;
    /**
     * Set by onLogin only while this instance is registered on EventBus.
     */
    private boolean mLoginEvent;

    @BeforeClass
    public static void startServer() {
        sServer = ApiServer.start();
    }

    @Before
    @After
    public void loggedOut() {
        LoginAndRefreshTokenModel.getInstance().logout();
        BrinotiaIMModel.getInstance().logOut();
    }

    /** Logs the server's user in, as the login screen does. */
    static void logIn() {
        // Uses the sms_code the server already holds for its user, so no code request comes first.
        // The call returns before the login completes, hence the wait.
        LoginAndRefreshTokenModel.getInstance().login(RuntimeEnvironment.getApplication(), null,
                ApiServer.start().state().user.get("sms_code").getAsString(), "13800000000", 1, "");
        waitFor(() -> LoginAndRefreshTokenModel.getInstance().getIsLogin());
    }

    /**
     * Sets the text directly, without key events. The view must be an EditText or the cast throws.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void tap(Activity activity, int id) {
        // Idles the main looper after the click so posted UI work runs before the caller checks
        // the result. Server replies may still need waitFor.
        activity.findViewById(id).performClick();
        TestHost.idle();
    }

    @Subscribe
    public void onLogin(LoginActivity.LoginEvents.LoginSuccessEvent event) {
        mLoginEvent = true;
    }

    @Test
    public void logsInWithThePhoneNumberAndSmsCode() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The request count before the tap shows that an empty phone number is rejected without
        // any call to the server.
        int requests = sServer.server().getRequestCount();
        tap(login, R.id.tv_login_get_code);
        assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals("nothing sent", requests, sServer.server().getRequestCount());

        type(login, R.id.et_login_phone, "13800000000");
        tap(login, R.id.tv_login_get_code);
        TextView getCode = login.findViewById(R.id.tv_login_get_code);
        waitFor(() -> getCode.getText().toString().startsWith("重新发送"));

        // A wrong code gives the error toast and leaves the model logged out.
        type(login, R.id.et_login_code, "0000");
        tap(login, R.id.tv_login);
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(LoginAndRefreshTokenModel.getInstance().getIsLogin());

        // Registered only around the successful login, so onLogin sees just that event. The
        // finally block unregisters even if the wait fails.
        EventBus.getDefault().register(this);
        try {
            type(login, R.id.et_login_code, sServer.state().user.get("sms_code").getAsString());
            tap(login, R.id.tv_login);
            waitFor(login::isFinishing);
        } finally {
            EventBus.getDefault().unregister(this);
        }
        // The model must hold the token the server issued.
        assertEquals(sServer.state().token, LoginAndRefreshTokenModel.getInstance().getToken());
        assertTrue(mLoginEvent);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // and to the IM, as the one-tap login does (the unread badge comes with it)
        waitFor(() -> BrinotiaIMManager.getInstance().isLogin());
    }

    @Test
    public void oneTapLoginGoesThroughThePassportOrFallsBackToThePhoneCode() {
        LoginQuicklyPhoneActivity quickly = Robolectric.buildActivity(LoginQuicklyPhoneActivity.class).setup().get();
        // The one-tap screen immediately starts the SDK's auth page, and building that activity
        // from the intent runs it.
        Intent authPage = shadowOf(quickly).getNextStartedActivity();
        LoginAuthActivity auth = Robolectric.buildActivity(LoginAuthActivity.class, authPage).setup().get();
        // the agreement box starts unticked: no login before the user's tick
        TestHost.shownText(auth.getWindow().getDecorView(), "本机号码一键登录").performClick();
        TestHost.idle();
        assertEquals("请先阅读并同意协议", ShadowToast.getTextOfLatestToast());
        assertFalse(LoginAndRefreshTokenModel.getInstance().getIsLogin());
        // The only CheckBox on the page is the agreement box. Ticking it lets the second tap log
        // in.
        TestHost.findView(auth.getWindow().getDecorView(), v -> v instanceof CheckBox).performClick();
        TestHost.shownText(auth.getWindow().getDecorView(), "本机号码一键登录").performClick();
        waitFor(quickly::isFinishing);
        assertTrue(LoginAndRefreshTokenModel.getInstance().getIsLogin());
        assertTrue(auth.isFinishing());

        LoginAndRefreshTokenModel.getInstance().logout();
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // With no SIM, the one-tap screen starts LoginActivity instead and finishes without
        // logging in.
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        LoginQuicklyPhoneActivity noSim = Robolectric.buildActivity(LoginQuicklyPhoneActivity.class).setup().get();
        Intent next = shadowOf(noSim).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(noSim.isFinishing());
        assertFalse(LoginAndRefreshTokenModel.getInstance().getIsLogin());
    }
}
