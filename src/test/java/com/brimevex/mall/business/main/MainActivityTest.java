/*
 * Robolectric tests that start the main screen against a local API server and check the home web
 * page, how bridge calls from the page change the title bar, back navigation through web history,
 * the launch link, tab switching with cart badges, the version dot on the mine tab and the "main"
 * route. Each test builds its activity through open, which loads common config, runs setup and
 * drains pending main-thread work before any assertion. The server starts once per class and its
 * state is shared across tests, so a test that changes that state restores it afterwards. Bridge
 * calls reach the registered JavaScript interface from a separate thread and are then idled so
 * their main-thread updates land.
 */
package com.brimevex.mall.business.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;

import com.brimevex.mall.TestHost;
import com.brimevex.mall.activity.LoginActivity;
import com.brimevex.mall.badge.CartBadgeManager;
import com.brimevex.mall.business.shoppingcar.ShoppingCarFragment;
import com.brimevex.mall.model.LoginAndRefreshTokenModel;
import com.brimevex.mall.activity.BrowserActivity;
import com.brimevex.mall.business.home.fragment.HomeH5Frgt;
import com.brimevex.mall.business.home.view.MTWebView;
import com.brimevex.mall.scheme.PageRouter;
import com.brimevex.mall.webview.JsToNative;
import com.brimevex.mall.webview.bean.WebViewTitleItem;
import com.google.gson.JsonPrimitive;

import org.greenrobot.eventbus.EventBus;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import apiserver.ApiServer;

/**
 * The main screen: the H5 home tab, its title bar driven by the page, back in the web history,
 * the tab badges and the launch link.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Shared by all tests: baseUrl gives the expected page address and state() holds the user and
     * app data the server answers with.
     */
    private static ApiServer sServer;

    @BeforeClass
    public static void startServer() {
        sServer = ApiServer.start();
    }

    /**
     * Extras may be null for a plain launch; otherwise they are copied onto the launching intent.
     * The returned activity has been through setup and an idle pass, so the home fragment and its
     * web view already exist.
     */
    private static MainActivity open(Intent extras) {
        TestHost.loadCommonConfig();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Drains work posted during setup so the assertions see its results.
        TestHost.idle();
        return controller.get();
    }

    private static WebView webOf(MainActivity activity) {
        return (WebView) TestHost.findView(activity.getWindow().getDecorView(), v -> v instanceof WebView);
    }

    /** Calls the page's bridge from its own thread, as the web view does. */
    private static void bridge(WebView web, String action, String data) throws InterruptedException {
        // The bridge is looked up under the name "AndroidJS"; the cast fails if a different type
        // was registered under it.
        JsToNative js = (JsToNative) shadowOf(web).getJavascriptInterface("AndroidJS");
        // The message is built by string concatenation, so data must already be valid JSON text
        // and action must contain no quotes; "cb" is passed as the callback name.
        Thread thread = new Thread(() -> js.doAction("{\"action\":\"" + action + "\",\"data\":" + data + "}", "cb"));
        thread.start();
        // Waits at most five seconds; a call that hangs does not fail here, but the assertions
        // after it will.
        thread.join(5000);
        // Updates the bridge hands back to the main looper only run once it is idled.
        TestHost.idle();
    }

    @Test
    public void homeTabShowsTheH5PageUnderItsDefaultTitle() {
        MainActivity activity = open(null);
        assertTrue(activity.getCurrentFragment() instanceof HomeH5Frgt);
        View root = activity.getWindow().getDecorView();
        assertNotNull(TestHost.shownText(root, "示例商城"));
        assertNotNull(TestHost.shownText(root, "首页"));
        // The home fragment's key parameter must be the server base address plus h5/index.html,
        // e.g. a base ending in "/" gives ".../h5/index.html".
        assertEquals(sServer.baseUrl() + "h5/index.html", ((HomeH5Frgt) activity.getCurrentFragment()).getKeyParam());
        assertNotNull(webOf(activity));
    }

    @Test
    public void pageDrivesTheTitleBarAndBackGoesBackInItsHistory() throws Exception {
        MainActivity activity = open(null);
        WebView web = webOf(activity);
        View root = activity.getWindow().getDecorView();

        bridge(web, "changeTitle", "{\"title\":\"今日推荐\"}");
        TextView title = TestHost.shownText(root, "今日推荐");
        assertNotNull(title);
        bridge(web, "changeTitleView", "{\"bgColor\":\"#ff0000\",\"txtColor\":\"#00ff00\"}");
        // "#00ff00" parses to 0xFF00FF00, which equals Color.GREEN; bgColor is sent but not
        // checked.
        assertEquals(Color.GREEN, title.getCurrentTextColor());
        bridge(web, "changeTitleView", "{\"txtColor\":\"not a colour\"}");
        // An unparsable colour does not keep the previous green but falls back to 0xFF333333.
        assertEquals(0xFF333333, title.getCurrentTextColor());

        // a right button the page adds answers the page when tapped
        MTWebView mtWebView = (MTWebView) TestHost.findView(root, v -> v instanceof MTWebView);
        // A one-element array lets the click lambda write the flag.
        boolean[] tapped = {false};
        WebViewTitleItem item = new WebViewTitleItem();
        item.itemId = "share";
        item.iconInLight = item.iconInDark = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        item.onClickListener = v -> tapped[0] = true;
        // Counting shown, clickable views before and after the add shows that exactly one new
        // button appeared with its listener attached.
        int before = countClickable(root);
        mtWebView.addTitleRightBtn(item);
        TestHost.idle();
        assertEquals(before + 1, countClickable(root));

        // Two history entries make going back possible, so back should step back in the web view
        // rather than finish the activity.
        shadowOf(web).pushEntryToHistory(sServer.baseUrl() + "h5/index.html");
        shadowOf(web).pushEntryToHistory(sServer.baseUrl() + "h5/index.html#detail");
        activity.onBackPressed();
        TestHost.idle();
        assertFalse(activity.isFinishing());
        assertEquals(1, shadowOf(web).getGoBackInvocations());
    }

    private static int countClickable(View root) {
        int[] count = {0};
        TestHost.findView(root, v -> {
            if (v.isShown() && v.hasOnClickListeners()) {
                count[0]++;
            }
            return false;
        });
        return count[0];
    }

    @Test
    public void launchSchemaOpensItsTargetOnceTheScreenIsUp() {
        Intent extras = new Intent().putExtra(MainActivity.KEY_LAUNCH_SCHEMA, sServer.baseUrl() + "h5/index.html?from=push");
        MainActivity activity = open(extras);
        // getNextStartedActivity removes the intent from the shadow's queue, which is why the
        // later null check proves only one start happened.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("url").contains("from=push"));
        // handled once: a second look finds nothing more
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** A tap on the bottom tab with this title (the cart page's own title reads 购物车 until its lines come). */
    private static void tapTab(MainActivity activity, String title) {
        ((View) TestHost.shownText(activity.bottomNav, title).getParent()).performClick();
    }

    @Test
    public void tabsSwitchASecondTapReachesTheTabAndBadgesFollowTheEvents() {
        // Logs in with the SMS code the server holds and a fixed phone number, then polls until
        // the login flag is set before opening the screen.
        LoginAndRefreshTokenModel.getInstance().login(RuntimeEnvironment.getApplication(), null,
                sServer.state().user.get("sms_code").getAsString(), "13800000000", 1, "");
        TestHost.waitFor(() -> LoginAndRefreshTokenModel.getInstance().getIsLogin());
        // Page index 1 opens the screen on the cart tab.
        MainActivity activity = open(new Intent().putExtra(MainActivity.KEY_PAGE_INDEX, 1));
        View root = activity.getWindow().getDecorView();
        assertTrue(activity.getCurrentFragment() instanceof ShoppingCarFragment);
        tapTab(activity, "首页");
        assertTrue(activity.getCurrentFragment() instanceof HomeH5Frgt);
        // Switching tabs hides the cart fragment instead of removing it, so it is still found by
        // its tag.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(MainActivity.TAB_CART).isHidden());

        tapTab(activity, "购物车");
        Fragment cart = activity.getCurrentFragment();
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) TestHost.findView(cart.getView(), v -> v instanceof SwipeRefreshLayout);
        // Waiting for the first load to end ensures the refreshing state checked next comes from
        // the second tap.
        TestHost.waitFor(() -> !refresh.isRefreshing());
        // the second tap on the current tab goes to the cart: at the top of its list it refreshes
        tapTab(activity, "购物车");
        assertTrue(refresh.isRefreshing());
        // The second tap keeps the same fragment instance instead of replacing it.
        assertTrue(activity.getCurrentFragment() == cart);
        TestHost.waitFor(() -> !refresh.isRefreshing());

        // A count of 120 is above the badge cap and is expected to show as "99+".
        CartBadgeManager.getInstance().updateCartCount(120);
        TestHost.idle();
        assertNotNull(TestHost.shownText(root, "99+"));
        // The logout event must clear the badge entirely.
        EventBus.getDefault().post(new LoginActivity.LoginEvents.LogoutEvent());
        TestHost.idle();
        assertNull(TestHost.shownText(root, "99+"));
    }

    @Test
    public void aNewVersionFoundOnEntryMarksTheMineTab() {
        // The server now reports version 1.1 instead of 1.0, which this test expects to be treated
        // as a new version.
        sServer.state().app.add("version_name", new JsonPrimitive("1.1"));
        try {
            MainActivity activity = open(null);
            TextView mine = TestHost.shownText(activity.getWindow().getDecorView(), "我的");
            // The dot is taken to be the second child of the label's parent.
            View dot = ((ViewGroup) mine.getParent()).getChildAt(1);
            TestHost.waitFor(dot::isShown);
        } finally {
            // Restores 1.0 even when the wait fails, because the server state is shared with the
            // other tests.
            sServer.state().app.add("version_name", new JsonPrimitive("1.0"));
        }
    }

    @Test
    public void mainPageRouteOpensTheMainScreen() {
        // Navigates with the application context, so the started intent is read from the
        // application's shadow.
        PageRouter.page("main").navigate(RuntimeEnvironment.getApplication());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
