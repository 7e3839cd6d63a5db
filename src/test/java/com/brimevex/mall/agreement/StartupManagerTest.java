/*
 * A Robolectric test checks that start-up work waits for the user's agreement. Before the
 * agreement, a shown page tracks no app_foreground event. After the agree tap, the background
 * start fills the template channel, tracks app_foreground and answers a login by requesting the
 * member's missions. The process-wide singletons that start-up sets are put back by reflection
 * after the test.
 */
package com.brimevex.mall.agreement;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.brimevex.mall.TestHost;
import com.brimevex.mall.smart.SmartPushConfig;
import com.brimevex.mall.utils.cpc.CpcCompatUtils;
import com.solrato.base.bus.RxBus;
import com.solrato.base.utils.AgreementUtils;
import com.tujin.base.view.react.ReactDataUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import apiserver.ApiServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class StartupManagerTest {

    /** What the start keeps in this process goes, as for a new process: other tests run without the user's consent. */
    @After
    public void forgetTheStart() {
        // The fields are private, so they are reached by name through reflection. A renamed field
        // in these classes makes the reset throw.
        ReflectionHelpers.setField(AgreementManager.getInstance(), "agreed", false);
        ReflectionHelpers.setField(AgreementManager.getInstance(), "agreementDialog", null);
        ReflectionHelpers.setField(SmartPushConfig.getInstance(), "config", null);
        ReflectionHelpers.setField(SmartPushConfig.getInstance(), "linkStrategy", null);
        ReflectionHelpers.setStaticField(CpcCompatUtils.class, "sEnabled", false);
    }

    @Test
    public void theAppStartsItsPartsOnlyOnceTheUserAgrees() throws Exception {
        ApiServer server = ApiServer.start();
        // MainApp started without the user's consent: a page shown is no foreground report.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // Only a page shown after the agreement tracks app_foreground, so this one, shown before
        // it, must not.
        assertFalse(tracked("app_foreground"));

        // Both callbacks are empty because the test reads the outcome through AgreementUtils and
        // the tracked events.
        AgreementManager.getInstance().showAgreementDialog(page, () -> { }, () -> { });
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(com.shoppingcat.awsl.R.id.bt_agree).performClick();
        assertTrue(AgreementUtils.isAgreed());

        // The start in the background gives the dynamic templates the app's channel.
        TestHost.waitFor(() -> "official".equals(ReactDataUtil.parseReactBean("{\"type\":\"text\",\"text\":\"${channel}\"}", null).text));
        // A second page, now shown after the agreement, must produce the foreground event.
        Robolectric.buildActivity(Activity.class).setup();
        assertTrue(tracked("app_foreground"));

        // A login loads the member's coin tasks.
        while (server.server().takeRequest(0, TimeUnit.SECONDS) != null) {
            // the requests before the login
        }
        // The login event is posted on RxBus with 10001 as its payload.
        RxBus.getInstance().post("event_login_success", 10001);
        RecordedRequest request;
        // Each take waits up to 10 seconds. A null ends the loop and fails the assertNotNull.
        do {
            request = server.server().takeRequest(10, TimeUnit.SECONDS);
        } while (request != null && !request.getPath().startsWith("/v1/missions/user"));
        assertNotNull(request);
    }

    private static boolean tracked(String event) throws Exception {
        // Reads all events tracked so far and matches on their tracker field.
        return TestHost.trackedEvents().stream().anyMatch(e -> event.equals(e.get("tracker")));
    }
}
