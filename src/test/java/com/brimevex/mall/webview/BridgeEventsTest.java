package com.brimevex.mall.webview;

import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.brimevex.mall.activity.BrowserActivity;
import com.brimevex.mall.activity.BrowserHost;
import com.brimevex.mall.event.model.CollectChangeEvent;
import com.brimevex.mall.event.model.OrderUpdateEvent;
import com.brimevex.mall.helper.EventBusHelper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.brimevex.mall.activity.BrowserHost.idle;
import static com.brimevex.mall.activity.BrowserHost.system;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: adAction, log, dataTracker, backIntercept and the bound events, and the alive check. */
@RunWith(RobolectricTestRunner.class)
public class BridgeEventsTest {
    private static String sPage;

    private BrowserActivity mActivity;
    private WebView mWeb;
    private ShadowWebView mShadow;
    private JsToNative mBridge;

    @BeforeClass
    public static void startServer() {
        sPage = BrowserHost.page();
    }

    @Before
    public void openPage() throws Exception {
        BrowserHost.loadCommonConfig();
        mActivity = BrowserHost.open(sPage).get();
        mWeb = system(mActivity.mWebView);
        mShadow = shadowOf(mWeb);
        mShadow.getWebViewClient().onPageStarted(mWeb, sPage, null);
        mShadow.getWebViewClient().onPageFinished(mWeb, sPage);
        mBridge = (JsToNative) mShadow.getJavascriptInterface("AndroidJS");
    }

    private String last() {
        return mShadow.getLastLoadedUrl();
    }

    private H5BindEventHelper.BindEvent bind(String event, String handler) {
        H5BindEventHelper.BindEvent bindEvent = new H5BindEventHelper.BindEvent();
        bindEvent.event = event;
        bindEvent.handler = handler;
        mActivity.mWebView.getH5BindEventHelper().bindEvent(bindEvent);
        return bindEvent;
    }

    @Test
    public void adActionWithoutAnAdAnswersTheError() {
        mBridge.adAction("{\"action\":\"openRewardedVideoAD\",\"data\":{\"adID\":\"9001\"}}", "adCb");
        idle();
        assertEquals("javascript:JSBridge.OnCallBack({\"code\":-1,\"msg\":\"no ad\"},'adCb')", last());
    }

    @Test
    public void logAndDataTrackerReachTheDebugLogAndTheTrackerStore() throws Exception {
        mBridge.log("{\"level\":\"warn\",\"tag\":\"cart\",\"message\":\"empty list\"}", "");
        idle();
        assertTrue(ShadowLog.getLogsForTag("DebugLogger").stream()
                .anyMatch(l -> l.msg.equals("/h5/index.html warn cart empty list")));

        mBridge.dataTracker("{\"action\":\"h5_buy_click\",\"goods_id\":12}", "");
        File store = new File(mActivity.getFilesDir(), "report/events.jsonl");
        List<String> lines = Files.readAllLines(store.toPath(), StandardCharsets.UTF_8);
        String event = lines.get(lines.size() - 1);
        assertTrue(event, event.contains("\"action\":\"h5_buy_click\"") && event.contains("\"goods_id\":\"12\""));
    }

    @Test
    public void pageThatBoundBackVetoesOrPassesTheBackPress() {
        bind(H5BindEventHelper.BindEvent.TYPE_BACK, "onBack");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        assertTrue(mActivity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("javascript:window.JSBridge ? JSBridge.OnCallBack(null,'onBack','backIntercept'):backIntercept(true)", last());
        mBridge.backIntercept(false);
        idle();
        assertFalse(mActivity.isFinishing());

        mActivity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        mBridge.backIntercept(true);
        idle();
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void orderAndCollectEventsReachTheBoundHandlersUntilTheNextPageLoad() {
        bind(H5BindEventHelper.BindEvent.TYPE_ORDER_UPDATE, "onOrder");
        bind(H5BindEventHelper.BindEvent.GOODS_COLLECT_UPDATE, "onCollect");

        EventBusHelper.post(new OrderUpdateEvent("1001"));
        idle();
        assertEquals("javascript:window.JSBridge ? JSBridge.OnCallBack({\"order_id\":\"1001\"},'onOrder'):hh_null_mt(false)", last());

        Map<String, Object> collect = new HashMap<>();
        collect.put("goods_id", "12");
        collect.put("collect", true);
        EventBusHelper.post(CollectChangeEvent.create(Collections.singletonList(collect)));
        idle();
        assertTrue(last(), last().startsWith("javascript:window.JSBridge ? JSBridge.OnCallBack([{")
                && last().contains("\"goods_id\":\"12\"") && last().endsWith("}],'onCollect'):hh_null_mt(false)"));

        // A new page starts without the old page's bindings.
        mShadow.getWebViewClient().onPageStarted(mWeb, sPage, null);
        EventBusHelper.post(new OrderUpdateEvent("1002"));
        idle();
        assertFalse(last(), last().contains("1002"));
    }

    @Test
    public void alivePingReloadsAPageThatDoesNotAnswerInTime() {
        int reloads = mShadow.getReloadInvocations();
        mActivity.mWebView.setVisibilityChange(true);
        assertEquals("javascript:window.mt_ping(window.mt_android_alive_callback.alive())", last());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertEquals(reloads, mShadow.getReloadInvocations());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(reloads + 1, mShadow.getReloadInvocations());

        // The page answers this time: no reload.
        mActivity.mWebView.setVisibilityChange(true);
        ((CheckWebAliveHelper) mShadow.getJavascriptInterface("mt_android_alive_callback")).alive();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(reloads + 1, mShadow.getReloadInvocations());
    }
}
