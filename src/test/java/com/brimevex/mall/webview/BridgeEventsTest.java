/*
 * Tests the web bridge's event paths on a TestHost whose page is marked started and finished
 * before each test. Bridge methods are called directly or through doAction, the main looper is
 * idled, and the reply is read as the last javascript: URL the WebView loaded. Bindings made with
 * bind route native events and back presses into page handlers, and the next page start drops
 * them. The alive check pings the page when it becomes visible and reloads it if no answer arrives
 * in time.
 */
package com.brimevex.mall.webview;

import android.os.Looper;
import android.view.KeyEvent;

import com.brimevex.mall.TestHost;
import com.brimevex.mall.event.model.CollectChangeEvent;
import com.brimevex.mall.event.model.OrderUpdateEvent;
import com.brimevex.mall.helper.EventBusHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static com.brimevex.mall.TestHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** adAction, log, dataTracker, backIntercept and the bound events, and the alive check. */
@RunWith(RobolectricTestRunner.class)
public class BridgeEventsTest {
    /**
     * A new host for each test, opened in openPage.
     */
    private TestHost mHost;

    @Before
    public void openPage() {
        mHost = TestHost.open();
        // Both WebViewClient callbacks are fired by hand so the bridge sees a loaded page. A later
        // test shows that a page start also clears any bound handlers.
        mHost.shadow.getWebViewClient().onPageStarted(mHost.systemWebView, TestHost.page(), null);
        mHost.shadow.getWebViewClient().onPageFinished(mHost.systemWebView, TestHost.page());
    }

    private String last() {
        return mHost.lastLoaded();
    }

    /** The page binds its handler to a native event, as it does through the bridge. */
    private void bind(String event, String handler) {
        // The payload is built by string concatenation, so event and handler must be plain strings
        // that need no JSON escaping.
        mHost.doAction("bind", "{\"event\":\"" + event + "\",\"handler\":\"" + handler + "\"}", "");
    }

    @Test
    public void adActionWithoutAnAdAnswersTheError() {
        // When no ad is available, the callback addressed to adCb carries code -1 and the message
        // "no ad".
        mHost.bridge.adAction("{\"action\":\"openRewardedVideoAD\",\"data\":{\"adID\":\"9001\"}}", "adCb");
        idle();
        assertEquals("javascript:JSBridge.OnCallBack({\"code\":-1,\"msg\":\"no ad\"},'adCb')", last());
    }

    @Test
    public void rollbackAdWithoutDataTriesTheDefaultSlotAndAnswers() {
        // With no data the rollback action still answers, with code -1 and the message "no_ad".
        mHost.bridge.adAction("{\"action\":\"openRollbackAD\"}", "rollbackCb");
        idle();
        assertEquals("javascript:JSBridge.OnCallBack({\"code\":-1,\"msg\":\"no_ad\"},'rollbackCb')", last());
    }

    @Test
    public void logAndDataTrackerReachTheDebugLogAndTheTrackerStore() throws Exception {
        // The debug log line is the page path, level, tag and message joined by spaces.
        mHost.bridge.log("{\"level\":\"warn\",\"tag\":\"cart\",\"message\":\"empty list\"}", "");
        idle();
        assertTrue(ShadowLog.getLogsForTag("DebugLogger").stream()
                .anyMatch(l -> l.msg.equals("/h5/index.html warn cart empty list")));

        // The numeric goods_id 12 is stored as the string "12".
        mHost.bridge.dataTracker("{\"action\":\"h5_buy_click\",\"goods_id\":12}", "");
        Map<String, String> event = TestHost.lastTrackedEvent();
        assertEquals("h5_buy_click", event.get("action"));
        assertEquals("12", event.get("goods_id"));
    }

    @Test
    public void pageThatBoundBackVetoesOrPassesTheBackPress() {
        bind(H5BindEventHelper.BindEvent.TYPE_BACK, "onBack");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // onKeyDown returns true, so the press is consumed, and the page is asked through its
        // onBack handler with backIntercept as the fallback.
        assertTrue(mHost.activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("javascript:window.JSBridge ? JSBridge.OnCallBack(null,'onBack','backIntercept'):backIntercept(true)", last());
        // An answer of false keeps the page open. After a second press, an answer of true lets the
        // activity finish.
        mHost.bridge.backIntercept(false);
        idle();
        assertFalse(mHost.activity.isFinishing());

        mHost.activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        mHost.bridge.backIntercept(true);
        idle();
        assertTrue(mHost.activity.isFinishing());
    }

    @Test
    public void aBackPressThePageNeverAnswersGoesBackAfterAWhile() {
        bind(H5BindEventHelper.BindEvent.TYPE_BACK, "onBack");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(mHost.activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        // Idling runs only the work that is due now. The fallback is on a delay, so the page is
        // still open here.
        idle();
        assertFalse(mHost.activity.isFinishing());
        // After one second without an answer from the page, the back press goes through and the
        // activity finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(mHost.activity.isFinishing());
    }

    @Test
    public void orderAndCollectEventsReachTheBoundHandlersUntilTheNextPageLoad() {
        bind(H5BindEventHelper.BindEvent.TYPE_ORDER_UPDATE, "onOrder");
        bind(H5BindEventHelper.BindEvent.GOODS_COLLECT_UPDATE, "onCollect");

        EventBusHelper.post(new OrderUpdateEvent("1001"));
        idle();
        // The reply sends order_id to onOrder, with hh_null_mt(false) as the fallback when
        // JSBridge is missing.
        assertEquals("javascript:window.JSBridge ? JSBridge.OnCallBack({\"order_id\":\"1001\"},'onOrder'):hh_null_mt(false)", last());

        Map<String, Object> collect = new HashMap<>();
        collect.put("goods_id", "12");
        collect.put("collect", true);
        EventBusHelper.post(CollectChangeEvent.create(Collections.singletonList(collect)));
        idle();
        // The collect payload is built from a HashMap, so its key order is not fixed. The check
        // therefore tests the start, one field and the end instead of the whole string.
        assertTrue(last(), last().startsWith("javascript:window.JSBridge ? JSBridge.OnCallBack([{")
                && last().contains("\"goods_id\":\"12\"") && last().endsWith("}],'onCollect'):hh_null_mt(false)"));

        // A new page starts without the old page's bindings.
        mHost.shadow.getWebViewClient().onPageStarted(mHost.systemWebView, TestHost.page(), null);
        // Posted after the new page start, this event reaches no handler, so nothing loaded
        // mentions 1002.
        EventBusHelper.post(new OrderUpdateEvent("1002"));
        idle();
        assertFalse(last(), last().contains("1002"));
    }

    @Test
    public void alivePingReloadsAPageThatDoesNotAnswerInTime() {
        // Opening the page may already have counted reloads, so the check uses a baseline.
        int reloads = mHost.shadow.getReloadInvocations();
        // Becoming visible sends the ping, which asks the page to call back through
        // mt_android_alive_callback.
        mHost.webView.setVisibilityChange(true);
        assertEquals("javascript:window.mt_ping(window.mt_android_alive_callback.alive())", last());
        // At 900 ms there is no reload yet. After another 100 ms, 1000 ms in all, exactly one
        // reload has happened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertEquals(reloads, mHost.shadow.getReloadInvocations());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(reloads + 1, mHost.shadow.getReloadInvocations());

        // The page answers this time: no reload.
        mHost.webView.setVisibilityChange(true);
        ((CheckWebAliveHelper) mHost.shadow.getJavascriptInterface("mt_android_alive_callback")).alive();
        // The page answered this time, so even 2000 ms later no further reload has been counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(reloads + 1, mHost.shadow.getReloadInvocations());
    }
}
