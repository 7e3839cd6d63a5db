/*
 * Drives SplashActivity under Robolectric through each startup branch against one ApiServer, whose
 * state objects the tests change and then restore. The branches are first-run consent and decline,
 * the agreement-version recheck, the splash ad and its tap, the login-at-launch flag, deep links
 * with and without a running task, and the rooted-device exit. Each test builds the activity
 * through launch, then reads the activity it started through started and the dialogs through
 * ShadowDialog. newProcess copies the stored consent in AgreementUtils into AgreementManager's
 * in-memory flag. closeSplash resets the ad switch and the in-memory consent, so the outcome of a
 * test does not depend on the order the tests run in.
 */
package com.brimevex.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.brimevex.mall.activity.LoginActivity;
import com.brimevex.mall.activity.SettingActivity;
import com.brimevex.mall.agreement.AgreementManager;
import com.brimevex.mall.business.main.MainActivity;
import com.google.gson.JsonParser;
import com.shoppingcat.awsl.R;
import com.solrato.base.utils.AgreementUtils;
import com.solrato.base.utils.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import apiserver.ApiServer;

/**
 * The start: the agreement, the root check, the splash ad, the login-at-launch setting and deep links,
 * from SplashActivity as the launcher opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Started once for the class; tests change its common, app and user objects and put back what
     * they changed, hence the finally blocks.
     */
    private static ApiServer sServer;
    /**
     * The splash under test, kept so closeSplash can tear it down; a test that already ended its
     * splash sets this to null.
     */
    private ActivityController<SplashActivity> mSplash;

    @BeforeClass
    public static void startServer() {
        sServer = ApiServer.start();
    }

    /** Each test is a new process: the consent comes from what is stored. */
    @Before
    public void newProcess() {
        // Writes the singleton's private field from storage so the manager acts as after a cold
        // start; change storage first, then call this.
        ReflectionHelpers.setField(AgreementManager.getInstance(), "agreed", AgreementUtils.isAgreed());
    }

    @After
    public void closeSplash() {
        if (mSplash != null) {
            // Runs the rest of the lifecycle so the activity's destroy-time work happens before
            // the next test starts.
            mSplash.pause().stop().destroy();
        }
        // Drops the ad switch the splash-ad test sets, so other launches find no ad.
        sServer.state().app.remove("splash_ad");
        // the tests after this one start without the consent, as a new install
        ReflectionHelpers.setField(AgreementManager.getInstance(), "agreed", false);
    }

    private SplashActivity launch(Intent intent, boolean taskRoot) {
        mSplash = Robolectric.buildActivity(SplashActivity.class, intent);
        // Task root picks the deep-link branch: true acts as a cold start, false as an app that
        // already has a task; the deep-link test uses both.
        shadowOf(mSplash.get()).setIsTaskRoot(taskRoot);
        // a splash that finishes in onCreate goes no further, as on a phone
        if (!mSplash.create().get().isFinishing()) {
            mSplash.start().postCreate(null).resume().visible();
        }
        // Flushes work posted to the main looper, such as dialogs shown after onCreate, before the
        // test inspects them.
        TestHost.idle();
        return mSplash.get();
    }

    private SplashActivity launchAgreed() {
        // Consent must be stored before newProcess reads it back, so these two lines keep this
        // order.
        AgreementUtils.setAgreed(true);
        newProcess();
        return launch(new Intent(), true);
    }

    private static Intent started(SplashActivity splash) {
        // The next activity starts only after network or timed work, so the clock must move; peek
        // leaves the intent in place for the get below.
        TestHost.waitWithClock(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    private static void click(Dialog dialog, int id) {
        // performClick runs the listener at once; idle then runs what it posted, such as the next
        // dialog.
        dialog.findViewById(id).performClick();
        TestHost.idle();
    }

    @Test
    public void firstLaunchDeclineShowsTheStayDialogAndExitCloses() {
        SplashActivity splash = launch(new Intent(), true);
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertEquals("同意", ((TextView) agreement.findViewById(R.id.bt_agree)).getText().toString());

        // Declining does not finish the splash but shows a second dialog; its positive button goes
        // back to the agreement, which stays shown.
        click(agreement, R.id.bt_dont_agree);
        Dialog stay = ShadowDialog.getLatestDialog();
        assertTrue(stay.isShowing());
        assertEquals("退出应用", ((TextView) stay.findViewById(R.id.bt_negative)).getText().toString());
        click(stay, R.id.bt_positive);
        assertTrue(agreement.isShowing());

        click(agreement, R.id.bt_dont_agree);
        // A second decline, this time taking the negative button, finishes the splash and leaves
        // no consent stored.
        click(ShadowDialog.getLatestDialog(), R.id.bt_negative);
        assertTrue(splash.isFinishing());
        assertFalse(AgreementUtils.isAgreed());
    }

    @Test
    public void firstLaunchAgreeRunsTheInitLoadsTheConfigAndOpensTheMainScreen() {
        // The served config carries agreement_version 7, and after agreeing the app stores it
        // under last_agreement_version; finally restores 1, the value the other tests expect.
        sServer.state().common.addProperty("agreement_version", 7);
        try {
            SplashActivity splash = launch(new Intent(), true);
            click(ShadowDialog.getLatestDialog(), R.id.bt_agree);

            Intent main = started(splash);
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
            assertTrue(AgreementUtils.isAgreed());
            // the common config came from the server at the start
            assertEquals(7, SpUtils.getInt("last_agreement_version", -1));
            // Finishing can lag the start of MainActivity, so it is awaited rather than asserted
            // at once.
            TestHost.waitWithClock(splash::isFinishing);
        } finally {
            sServer.state().common.addProperty("agreement_version", 1);
        }
    }

    @Test
    public void secondLaunchShowsTheSplashAdWhoseTapOpensItsTargetOnTheMainScreen() {
        sServer.state().app.addProperty("splash_ad", true);
        // no push being opened (a push tap's launch shows no ad)
        ReflectionHelpers.setStaticField(com.brimevex.mall.utils.PushActionRouter.class, "sRoutedAt", -1L);
        SplashActivity splash = launchAgreed();
        // With consent stored, no agreement dialog may be showing; the null check covers a run in
        // which no dialog was ever made.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        // The skip button exists only once the ad has loaded, so the test waits for it with the
        // clock running.
        TestHost.waitWithClock(() -> splash.findViewById(R.id.id_btn_skip) != null);
        TextView skip = splash.findViewById(R.id.id_btn_skip);
        assertEquals(splash.getString(R.string.splash_skip_txt, 3), skip.getText().toString());

        ((View) skip.getParent()).performClick();
        // Tapping the skip button's parent, the ad itself, opens MainActivity with the ad's target
        // in launch_schema, tagged from=splash, and source "4".
        Intent main = started(splash);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getStringExtra("launch_schema").contains("from=splash"));
        assertEquals("4", main.getStringExtra("launch_schema_source"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void theLoginAtLaunchSettingOpensTheLoginThenTheMainScreen() {
        // Turns on launch_login in the server's functions; the logout makes sure no saved session
        // lets the app skip the login.
        sServer.state().common.add("functions", JsonParser.parseString("{\"launch_login\": true}"));
        com.brimevex.mall.model.LoginAndRefreshTokenModel.getInstance().logout();
        try {
            Intent login = started(launchAgreed());
            assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

            // after the login the app goes on to the main screen
            LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
            ((android.widget.EditText) screen.findViewById(R.id.et_login_phone)).setText("13800000000");
            ((android.widget.EditText) screen.findViewById(R.id.et_login_code)).setText(sServer.state().user.get("sms_code").getAsString());
            // The code typed is the one the server state expects; the login round trip goes over
            // the network, so finishing is awaited.
            screen.findViewById(R.id.tv_login).performClick();
            TestHost.waitFor(screen::isFinishing);
            assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        } finally {
            com.brimevex.mall.model.LoginAndRefreshTokenModel.getInstance().logout();
            // Puts functions back with launch_login off and debug_close on, the state the other
            // tests start from.
            sServer.state().common.add("functions", JsonParser.parseString("{\"launch_login\": false, \"debug_close\": true}"));
        }
    }

    @Test
    public void aDeepLinkGoesThroughTheMainScreenOrStraightToItsPageWhileTheAppRuns() {
        AgreementUtils.setAgreed(true);
        newProcess();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("solrato://setting"));
        // As task root, the link is not opened directly: MainActivity starts and carries it
        // unchanged in launch_schema.
        Intent main = started(launch(link, true));
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("solrato://setting", main.getStringExtra("launch_schema"));
        mSplash.pause().stop().destroy();

        // Not task root: the splash starts SettingActivity itself, finishes, and starts nothing
        // else, as the null check below shows.
        SplashActivity running = launch(link, false);
        assertEquals(SettingActivity.class.getName(), started(running).getComponent().getClassName());
        assertTrue(running.isFinishing());
        assertEquals(null, shadowOf(running).getNextStartedActivity());
        // Cleared so closeSplash does not run the lifecycle of this already finishing splash.
        mSplash = null;
    }

    @Test
    public void aRootedDeviceGetsTheRootDialogAndTheAppEnds() {
        String tags = Build.TAGS;
        // A test-keys tag makes the splash treat the device as rooted; the real tag is kept in
        // tags and restored in finally.
        ReflectionHelpers.setStaticField(Build.class, "TAGS", "test-keys");
        // Makes System.exit throw a SecurityException that carries the status, so the test JVM
        // keeps running; the empty checkPermission allows every other action.
        SecurityManager exitTrap = new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        };
        try {
            SplashActivity splash = launchAgreed();
            Dialog root = ShadowDialog.getLatestDialog();
            assertEquals(splash.getString(R.string.root_dialog_content),
                    ((TextView) root.findViewById(R.id.agreement_content)).getText().toString());
            assertNotNull(root.findViewById(R.id.bt_positive));
            // Installed only around the click, so the launch above runs without it.
            System.setSecurityManager(exitTrap);
            try {
                // The positive button ends the app through System.exit, caught here with status 0
                // checked.
                root.findViewById(R.id.bt_positive).performClick();
            } catch (SecurityException exit) {
                assertEquals("exit 0", exit.getMessage());
            }
            // Robolectric records the kill instead of carrying it out, so it can be asserted after
            // the exit was caught.
            assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
            assertTrue(splash.isFinishing());
        } finally {
            System.setSecurityManager(null);
            ReflectionHelpers.setStaticField(Build.class, "TAGS", tags);
        }
    }

    @Test
    public void aNewAgreementVersionAsksAgainAtTheNextLaunch() {
        // Stored version 1 against served version 2 tells the app the agreement has changed.
        SpUtils.putInt("last_agreement_version", 1);
        sServer.state().common.addProperty("agreement_version", 2);
        try {
            // This launch still reaches MainActivity on the old consent but clears the stored
            // consent, as asserted next.
            Intent main = started(launchAgreed());
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
            assertFalse(AgreementUtils.isAgreed());
            mSplash.pause().stop().destroy();

            // Copies the cleared consent into the manager, so the next launch shows the agreement
            // again.
            newProcess();
            launch(new Intent(), true);
            Dialog agreement = ShadowDialog.getLatestDialog();
            assertTrue(agreement.isShowing());
            assertNotNull(agreement.findViewById(R.id.bt_agree));
        } finally {
            sServer.state().common.addProperty("agreement_version", 1);
        }
    }
}
