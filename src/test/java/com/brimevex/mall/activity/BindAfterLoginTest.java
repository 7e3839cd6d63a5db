/*
 * Robolectric tests drive the two screens shown after a login, one binding a phone number and one
 * binding WeChat, against ApiServer, whose state holds the user record. Each test logs in through
 * LoginActivityTest.logIn and acts on views with the shared type and tap helpers. It polls with
 * waitFor, then checks both the server's user fields and the activity's finishing state or the
 * next intent it started. The success dialog closes its screen after a countdown, which the tests
 * skip past by advancing the main looper's clock. After every test the user is logged out and its
 * fields are put back, so test order does not matter.
 */
package com.brimevex.mall.activity;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.brimevex.mall.TestHost;
import com.brimevex.mall.app.R;
import com.shoppingcat.awsl.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import apiserver.ApiServer;

import static com.brimevex.mall.TestHost.waitFor;
import static com.brimevex.mall.activity.LoginActivityTest.logIn;
import static com.brimevex.mall.activity.LoginActivityTest.tap;
import static com.brimevex.mall.activity.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Binding a phone number and WeChat after a login. */
@RunWith(RobolectricTestRunner.class)
public class BindAfterLoginTest {
    /**
     * Shared by every test in the class. Its user record carries over from one test to the next,
     * which is why restoreUser resets it.
     */
    private static ApiServer sServer;

    @BeforeClass
    public static void startServer() {
        sServer = ApiServer.start();
    }

    /**
     * Runs after every test. It logs out, sets mobile back to the login number and sets
     * wechat_bound back to true, undoing what the bind tests change.
     */
    @After
    public void restoreUser() {
        com.brimevex.mall.model.LoginAndRefreshTokenModel.getInstance().logout();
        sServer.state().user.addProperty("mobile", "13800000000");
        sServer.state().user.addProperty("wechat_bound", true);
    }

    /**
     * True only when the most recent dialog is still showing and its view tree contains the text.
     * A null latest dialog or a dismissed one gives false, so waitFor keeps polling.
     */
    private static boolean dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && TestHost.shownText(dialog.getWindow().getDecorView(), text) != null;
    }

    /**
     * Moves the main looper's clock forward, so delayed tasks such as the success countdown run
     * without waiting in real time.
     */
    private static void passSeconds(int seconds) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void bindsThePhoneNumber() {
        logIn();
        Intent back = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class);
        // login_back holds the intent the bind screen starts when it leaves after a bind or a
        // skip. The assertions below compare that intent by component.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindMobileAfterLoginActivity.class).putExtra("login_back", back);
        ActivityController<BindMobileAfterLoginActivity> controller = Robolectric.buildActivity(BindMobileAfterLoginActivity.class, intent).setup();
        BindMobileAfterLoginActivity bind = controller.get();
        type(bind, R.id.et_phone, "13700000000");
        tap(bind, R.id.get_verification_code);
        TextView getCode = bind.findViewById(R.id.get_verification_code);
        // Waiting for the label change keeps the sms_code read on the next line after the code
        // request has been handled.
        waitFor(() -> getCode.getText().toString().startsWith("重新发送"));
        type(bind, R.id.et_validate_code, sServer.state().user.get("sms_code").getAsString());
        tap(bind, R.id.tv_bind);
        waitFor(() -> dialogShows("开启购物猫猫购物之旅2"));
        assertEquals("13700000000", sServer.state().user.get("mobile").getAsString());
        // Four seconds moves past the success countdown, after which the screen is finishing and
        // has started the back intent.
        passSeconds(4);
        assertTrue(bind.isFinishing());
        assertEquals(back.getComponent(), shadowOf(bind).getNextStartedActivity().getComponent());
        controller.pause().stop().destroy(); // its countdown timer ends with it

        // a number of another account: the phone-code login with it; skip: the login_back page
        BindMobileAfterLoginActivity other = Robolectric.buildActivity(BindMobileAfterLoginActivity.class, intent).setup().get();
        type(other, R.id.et_phone, "13900000000");
        tap(other, R.id.get_verification_code);
        // A code request for a number that belongs to another account starts LoginActivity with
        // that number instead of a countdown. The start comes after the server replies, hence the
        // wait.
        waitFor(() -> shadowOf(other).peekNextStartedActivity() != null);
        Intent login = shadowOf(other).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("13900000000", login.getStringExtra(LoginActivity.EXTRA_PHONE));
        tap(other, R.id.tv_skip);
        assertEquals(back.getComponent(), shadowOf(other).getNextStartedActivity().getComponent());
        assertTrue(other.isFinishing());
    }

    @Test
    public void bindsWeChatWithItsAnswerOrOffersToSkip() {
        logIn();
        // Marks the user as unbound so the screen offers the bind. restoreUser sets it back to
        // true.
        sServer.state().user.addProperty("wechat_bound", false);
        BindWeChatAfterLoginActivity bind = Robolectric.buildActivity(BindWeChatAfterLoginActivity.class).setup().get();
        tap(bind, R.id.wechet_layout);
        // The answer code 0 is the success case. The WXEntryActivity built on the next line, from
        // the intent the tap started, carries it back.
        TestHost.answerAsWeChat(bind, 0);
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(bind).getNextStartedActivity()).setup();
        waitFor(() -> dialogShows("开启购物猫猫购物之旅2"));
        assertTrue(sServer.state().user.get("wechat_bound").getAsBoolean());
        passSeconds(4);
        assertTrue(bind.isFinishing());

        BindWeChatAfterLoginActivity refused = Robolectric.buildActivity(BindWeChatAfterLoginActivity.class).setup().get();
        tap(refused, R.id.wechet_layout);
        // With -4 the screen does not finish. It retitles itself and turns the bind button into a
        // skip button, and a second tap on that button finishes the screen.
        TestHost.answerAsWeChat(refused, -4);
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(refused).getNextStartedActivity()).setup();
        // A plain idle is used because the refusal only changes views and shows no dialog to poll
        // for.
        TestHost.idle();
        assertEquals("绑定失败", ((TextView) refused.findViewById(R.id.tv_title)).getText().toString());
        TextView button = refused.findViewById(R.id.wechet_layout);
        assertEquals("跳过绑定，开启购物猫猫购物之旅", button.getText().toString());
        assertFalse(refused.isFinishing());
        tap(refused, R.id.wechet_layout);
        assertTrue(refused.isFinishing());
    }

    @Test
    public void turningThePhoneDuringTheSuccessCountdownKeepsTheAppRunning() {
        logIn();
        sServer.state().user.addProperty("wechat_bound", false);
        ActivityController<BindWeChatAfterLoginActivity> controller = Robolectric.buildActivity(BindWeChatAfterLoginActivity.class).setup();
        tap(controller.get(), R.id.wechet_layout);
        TestHost.answerAsWeChat(controller.get(), 0);
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(controller.get()).getNextStartedActivity()).setup();
        waitFor(() -> dialogShows("开启购物猫猫购物之旅2"));
        // recreate replaces the activity while the success countdown is pending. When the
        // countdown fires four seconds later, the new instance must still be running and not
        // finishing.
        controller.recreate();
        passSeconds(4);
        assertFalse(controller.get().isFinishing());
    }
}
