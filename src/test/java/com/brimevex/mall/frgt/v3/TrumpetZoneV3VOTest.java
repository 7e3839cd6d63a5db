/*
 * Checks the home tab's top bar against a local ApiServer. A bare bar whose view object is built
 * and at once destroyed keeps its built-in title. The test then swaps RxJava's computation
 * scheduler for a TestScheduler before MainActivity is built. The screen first shows a server line
 * and, once virtual time moves, a later one. A tap on the bar starts BrowserActivity with a link
 * on that server. The @After reset stops the swapped scheduler from reaching other tests.
 */
package com.brimevex.mall.frgt.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brimevex.mall.TestHost;
import com.brimevex.mall.activity.BrowserActivity;
import com.brimevex.mall.business.main.MainActivity;
import com.shoppingcat.awsl.R;
import com.tujin.base.view.ScrollChangeView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import apiserver.ApiServer;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/** The home tab's top bar: the server's lines (stubs/server/data/billboard.json) in turn, every 10 s. */
@RunWith(RobolectricTestRunner.class)
public class TrumpetZoneV3VOTest {

    /**
     * Started once for the class; its baseUrl builds the link the tap must open.
     */
    private static ApiServer sServer;
    /**
     * Virtual clock for RxJava; its time moves only through advanceTimeBy, never by itself.
     */
    private final TestScheduler clock = new TestScheduler();

    @BeforeClass
    public static void startServer() {
        sServer = ApiServer.start();
    }

    @After
    public void resetClock() {
        RxJavaPlugins.reset();
    }

    @Test
    public void theHomeTopBarRotatesTheServersLinesAndATapOpensTheOneShown() throws InterruptedException {
        // before (or without) the server's lines: the default
        ScrollChangeView<String> bar = new ScrollChangeView<>(RuntimeEnvironment.getApplication(), null);
        // The callbacks do nothing and destroy comes before any server data, so the title checked
        // next must still be the bar's own default.
        new TrumpetZoneV3VO(request -> { }, (resImp, position) -> { }, click -> { }, bar).destroy();
        assertEquals("购物猫猫,只推好货", ((TextView) bar.findViewById(R.id.id_tv_scroll_title)).getText().toString());

        // Must run before the activity is built, so that intervals scheduled on the computation
        // scheduler tick on the test clock instead of real time.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View decor = activity.getWindow().getDecorView();
        TestHost.waitFor(() -> TestHost.shownText(decor, "新人专享 1 元购") != null);
        // the rotation starts on a background thread
        Thread.sleep(300);
        // Twenty seconds of virtual time is two 10 s periods, so the bar must have moved past its
        // first line.
        clock.advanceTimeBy(20, TimeUnit.SECONDS);
        TestHost.waitFor(() -> TestHost.shownText(decor, "今日爆款 限时直降") != null);

        View shown = decor.findViewById(R.id.home_v3_trumpet);
        assertNotNull(shown);
        shown.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), started.getComponent().getClassName());
        // A prefix check, so the app may append further parameters after the one naming the bar.
        assertTrue(started.getStringExtra("url").startsWith(sServer.baseUrl() + "h5/index.html?from=horns2"));
    }
}
