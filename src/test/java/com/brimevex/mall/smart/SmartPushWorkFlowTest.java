/*
 * Drives the smart push flow end to end against a local API server started once for the class.
 * Each test reloads the push config and waits until its scenes arrive, and after each test the
 * config is cleared again. Two flows are checked: staying on a page shows the server's banner, and
 * leaving a page with Back shows a banner on the page beneath. The helpers find the banner by its
 * type in the decor view, feed it raw touch events, and advance the main looper past the
 * slide-out.
 */
package com.brimevex.mall.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.brimevex.mall.TestHost;
import com.brimevex.mall.activity.BrowserActivity;
import com.brimevex.mall.activity.SettingActivity;
import com.brimevex.mall.smart.push.SmartPushNotifier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import apiserver.ApiServer;

/**
 * Each page runs the smart push flow (BaseActivity): the server's strategies for BrowserActivity are
 * a 3 s stay and a leave (stubs/server/data/smart_push.json).
 */
@RunWith(RobolectricTestRunner.class)
public class SmartPushWorkFlowTest {

    /**
     * Started in startServer and shared by every test; its baseUrl is what the tapped banner's
     * link must begin with.
     */
    private static ApiServer sServer;

    @BeforeClass
    public static void startServer() {
        sServer = ApiServer.start();
    }

    @Before
    public void loadConfig() {
        // Clearing the cool-down before the reload lets each test show a banner even if an earlier
        // banner in this process set one.
        SmartPushConfig.getInstance().clearTimeout();
        SmartPushConfig.getInstance().reloadConfig();
        // The reload completes later, so the test polls until getScenes is non-null and only then
        // opens a page.
        TestHost.waitFor(() -> SmartPushConfig.getInstance().getScenes() != null);
    }

    /** The config stays loaded in this process: other tests' pages run without it. */
    @After
    public void unloadConfig() {
        // The fields are set by name, so renaming them in SmartPushConfig makes this fail at run
        // time, not at compile time.
        ReflectionHelpers.setField(SmartPushConfig.getInstance(), "config", null);
        ReflectionHelpers.setField(SmartPushConfig.getInstance(), "linkStrategy", null);
        SmartPushConfig.getInstance().clearTimeout();
    }

    private static View banner(android.app.Activity activity) {
        // Returns the first SmartPushNotifier anywhere under the decor view, or null when none is
        // attached; the tests treat null as "banner gone".
        return TestHost.findView(activity.getWindow().getDecorView(), v -> v instanceof SmartPushNotifier);
    }

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now and x is fixed at 10, so only y differs between
        // events; a DOWN at 100 followed by a MOVE at 40 is a 60 px upward drag.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
    }

    /** Lets the slide-out (500 ms) run. */
    private static void animate() {
        // 600 ms covers the 500 ms slide-out with a margin; idleFor advances the looper clock and
        // runs every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void stayingOnAPageShowsTheServersBannerAndATapOpensItsLink() {
        TestHost host = TestHost.open();
        BrowserActivity activity = host.activity;
        // The server's 3 s stay strategy raises the banner after the page opens, so the test polls
        // for it instead of asserting at once.
        TestHost.waitFor(() -> banner(activity) != null);
        View banner = banner(activity);
        assertNotNull(TestHost.shownText(banner, "逛了这么久"));
        assertNotNull(TestHost.shownText(banner, "今日好货清单已备好"));

        // DOWN and UP at the same y, with no move between them, make a tap rather than a swipe.
        touch(banner, MotionEvent.ACTION_DOWN, 20);
        touch(banner, MotionEvent.ACTION_UP, 20);
        // The tap's result is read as the next activity the page started: another BrowserActivity
        // carrying the link as its "url" extra.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getStringExtra("url").startsWith(sServer.baseUrl() + "h5/index.html"));
        animate();
        assertNull(banner(activity));
        // the cool-down the server set keeps the next one away
        assertTrue(SmartPushConfig.getInstance().isCoolingDown());
    }

    /**
     * Opens a page over below and leaves it with the Back key (down, up), as a phone then ends it;
     * the leave banner shows on below.
     */
    private static View leaveWithBackKey(ActivityController<SettingActivity> below) {
        // The page below is paused and stopped first, as it would be when a new page covers it.
        below.pause().stop();
        ActivityController<BrowserActivity> page = TestHost.open().controller;
        page.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Dispatching Back as a down and an up is what finishes the page.
        assertTrue(page.get().isFinishing());
        // The order follows a phone: the top page pauses, the page below restarts and resumes, and
        // only then is the top page stopped and destroyed, so the leave banner has a resumed page
        // to appear on.
        page.pause();
        below.restart().resume();
        page.stop().destroy();
        TestHost.waitFor(() -> banner(below.get()) != null);
        return banner(below.get());
    }

    @Test
    public void leavingAPageByTheBackKeyShowsABannerOnThePageBelowThatASwipeUpOrFiveSecondsClose() throws InterruptedException {
        // setup() creates, starts and resumes the page, so it begins in the foreground.
        ActivityController<SettingActivity> below = Robolectric.buildActivity(SettingActivity.class).setup();
        View banner = leaveWithBackKey(below);
        assertNotNull(TestHost.shownText(banner, "别走呀"));
        // Pressing at y 100 and moving to y 40 is the upward swipe that dismisses the leave
        // banner.
        touch(banner, MotionEvent.ACTION_DOWN, 100);
        touch(banner, MotionEvent.ACTION_MOVE, 40);
        animate();
        assertNull(banner(below.get()));

        // The first banner set a cool-down; clearing it lets the second leave show a banner of its
        // own.
        SmartPushConfig.getInstance().clearTimeout();
        leaveWithBackKey(below);
        // A real wall-clock wait just past five seconds; TestHost.idle then runs the pending work,
        // and animate lets the slide-out finish.
        Thread.sleep(5100);
        TestHost.idle();
        animate();
        assertNull(banner(below.get()));
    }
}
