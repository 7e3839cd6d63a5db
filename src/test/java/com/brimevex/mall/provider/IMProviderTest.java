/*
 * Checks IMProvider, looked up through ARouter by its interface, for what the IM parts take from
 * the app. That covers base and socket URLs built from the server address, price formatting, login
 * state and opening customer service by a route. logIn and lastRoute are public static so other
 * tests can reuse them. lastRoute reads Robolectric's captured log, so it only sees routes logged
 * in the same test.
 */
package com.brimevex.mall.provider;

import android.app.Activity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.brimevex.mall.TestHost;
import com.brimevex.mall.model.LoginAndRefreshTokenModel;
import com.brinotia.im.BrinotiaIMManager;
import com.brinotia.im.BrinotiaIMModel;
import com.provider.IIMProvider;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** What the IM parts get from the app through IMProvider (ARouter /a/b). */
@RunWith(RobolectricTestRunner.class)
public class IMProviderTest {
    private static String sBase;

    @BeforeClass
    public static void startServer() {
        sBase = ApiServer.start().baseUrl();
    }

    /** Logs the server's user in to the app (sms code), then to the IM, as the login screen does. */
    public static void logIn() {
        // Holds either the entity or the Throwable; waitFor only needs a non-null value, so a
        // failed login shows up in later assertions rather than here.
        Object[] done = new Object[1];
        LoginAndRefreshTokenModel.getInstance().login(RuntimeEnvironment.getApplication(), new LoginAndRefreshTokenModel.ILoginCallback() {
            @Override
            public void onSuccess(com.brimevex.mall.entity.LoginAndRefreshTokenEntity data) {
                done[0] = data;
            }

            @Override
            public void onFail(Throwable t) {
                done[0] = t;
            }
        }, "1234", "13800000000", 1, "");
        TestHost.waitFor(() -> done[0] != null);
        // Drops any earlier IM session before reconnecting, so the login checked next belongs to
        // this app login; the wait also needs unread messages to have arrived.
        BrinotiaIMModel.getInstance().logOut();
        BrinotiaIMManager.getInstance().reConnect("test");
        TestHost.waitFor(() -> BrinotiaIMManager.getInstance().isLogin() && BrinotiaIMManager.getInstance().getUnreadCount() > 0);
    }

    /** The last route PageRouter took, as it logs it. */
    public static String lastRoute() {
        String route = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PageRouter")) {
            // Later entries overwrite earlier ones, so the newest route is returned, or null if
            // none was logged.
            if (item.msg.startsWith("route:")) {
                route = item.msg;
            }
        }
        return route;
    }

    @Test
    public void givesTheImPartsTheAppsAddressesLoginAndCustomerService() {
        IIMProvider provider = ARouter.getInstance().navigation(IIMProvider.class);
        assertTrue(provider instanceof IMProvider);
        assertEquals(sBase + "im/", provider.getImBaseUrl());
        // http is replaced only at the start, so an https base would become wss.
        assertEquals(sBase.replaceFirst("^http", "ws") + "im/socket", provider.getImSocketUrl());
        // 1990 becomes 19.9: divided by 100 and printed without a trailing zero.
        assertEquals("19.9", provider.formatPrice(1990));

        // Logging out first means the false check does not depend on what earlier tests left.
        LoginAndRefreshTokenModel.getInstance().logout();
        assertFalse(provider.isLoggedIn());
        logIn();
        assertTrue(provider.isLoggedIn());
        assertEquals("im_u1001", BrinotiaIMManager.getInstance().getMyUid());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        provider.openCustomerService(activity);
        String route = lastRoute();
        assertTrue(route, route.startsWith("route:[chat_shop]"));
        assertTrue(route, route.contains("target_im_id=kefuchannelimid_891293"));
        assertTrue(route, route.contains("to_role=2"));
        assertTrue(route, route.contains("requestCode=1010"));
        assertTrue(route, route.contains("\"csid\":\"2000\""));
    }
}
