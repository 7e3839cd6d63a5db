/*
 * Drives AdvertisingLoader against a local ApiServer. With no splash ad configured, the failure
 * callback gets a message. After the app state is flagged, the success callback gets an ad with a
 * cached image file, view sizes scaled from the image and a countdown. A repeat load costs a
 * single request because the image is reused. The flag is removed in finally so later tests see
 * the default server state.
 */
package com.brimevex.mall.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.brimevex.mall.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingLoaderTest {

    @Test
    public void theServersAdComesWithItsCachedImageAndViewSizeAndNoAdIsAFailure() throws Exception {
        ApiServer server = ApiServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdvertisingLoader loader = new AdvertisingLoader();
        List<String> failures = new ArrayList<>();
        // One-element array so the lambdas can set the result that waitFor polls.
        AdvertisingImageVo[] ad = {null};

        // the server has none by default
        loader.load(activity, a -> ad[0] = a, failures::add);
        TestHost.waitFor(() -> !failures.isEmpty());
        assertEquals("no splash ad", failures.get(0));

        server.state().app.addProperty("splash_ad", true);
        try {
            loader.load(activity, a -> ad[0] = a, failures::add);
            TestHost.waitFor(() -> ad[0] != null);
            assertTrue(new File(ad[0].getLocalPath()).isFile());
            int width = activity.getResources().getDisplayMetrics().widthPixels;
            // the image is 90 x 160
            assertEquals(width, ad[0].getImageViewWidth());
            // Height keeps the image's aspect at full screen width: a 1080 px width gives 1080 *
            // 160 / 90 = 1920, with integer division truncating.
            assertEquals(width * 160 / 90, ad[0].getImageViewHeight());
            assertEquals(3, ad[0].getCountDownTime());

            // a second load finds the image in the cache: only the ad is asked for
            int requests = server.server().getRequestCount();
            ad[0] = null;
            loader.load(activity, a -> ad[0] = a, failures::add);
            TestHost.waitFor(() -> ad[0] != null);
            assertEquals(requests + 1, server.server().getRequestCount());
            // Still just the first failure: neither later load failed.
            assertEquals(1, failures.size());
        } finally {
            server.state().app.remove("splash_ad");
        }
    }
}
