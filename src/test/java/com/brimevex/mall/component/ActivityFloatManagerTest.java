/*
 * Requests a page's floating banner through the FloatManager that the application hands out as
 * service "ACTIVITY_FLOAT_MANAGER", attached to a BrowserActivity opened through TestHost. One
 * test checks the countdown text and the banner title, and that a tap opens a BrowserActivity on
 * the server's h5 link. The other checks that a banner for an ended activity shows a toast when
 * tapped and then hides. The page key passed to requestFloat is what picks the banner that comes
 * back.
 */
package com.brimevex.mall.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brimevex.mall.TestHost;
import com.brimevex.mall.activity.BrowserActivity;
import com.brimevex.mall.app.AppServiceProvider;
import com.brimevex.mall.floating.FloatManager;
import com.shoppingcat.awsl.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

/** A page's floating banner, as the application hands it out (stubs/server/data/billboard.json). */
@RunWith(RobolectricTestRunner.class)
public class ActivityFloatManagerTest {

    /**
     * Kept so the expected link can be built from the server's baseUrl.
     */
    private static ApiServer sServer;

    @BeforeClass
    public static void startServer() {
        sServer = ApiServer.start();
    }

    private static FloatManager request(BrowserActivity activity, String page) {
        FloatManager manager = (FloatManager) ((AppServiceProvider) activity.getApplicationContext())
                .getService(activity, "ACTIVITY_FLOAT_MANAGER");
        // The request is made last, after the activity is attached and the report info is set; the
        // second argument is passed empty.
        manager.attachActivity(activity).setReportInfo(activity).requestFloat(page, "");
        return manager;
    }

    @Test
    public void aPagesFloatCountsDownToItsDeadlineAndATapOpensItsLink() {
        BrowserActivity activity = TestHost.open().activity;
        FloatManager manager = request(activity, "personal");
        View decor = activity.getWindow().getDecorView();
        TestHost.waitFor(() -> TestHost.findView(decor, v -> v instanceof TextView
                && ((TextView) v).getText().toString().startsWith("仅剩 00:59:")) != null);
        assertNotNull(TestHost.shownText(decor, "限时红包"));

        // The tap goes to the image's parent, the view that holds the banner.
        View floatView = (View) decor.findViewById(R.id.float_image).getParent();
        floatView.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), started.getComponent().getClassName());
        String url = started.getStringExtra("url");
        assertTrue(url.startsWith(sServer.baseUrl() + "h5/index.html?") && url.contains("from=float"));
        manager.release();
    }

    @Test
    public void aFloatHidesAtItsDeadlineAndATapShowsItsToast() {
        BrowserActivity activity = TestHost.open().activity;
        request(activity, "activity_end");
        View decor = activity.getWindow().getDecorView();
        // For this page the banner shows float_image_scale rather than float_image.
        TestHost.waitFor(() -> decor.findViewById(R.id.float_image_scale) != null);
        View floatView = (View) decor.findViewById(R.id.float_image_scale).getParent();
        floatView.performClick();
        assertEquals("活动已结束", ShadowToast.getTextOfLatestToast());
        // After the toast the banner's view ends up GONE.
        TestHost.waitFor(() -> floatView.getVisibility() == View.GONE);
    }
}
