package com.brimevex.mall.webview;

import static org.robolectric.Shadows.shadowOf;

import com.brimevex.mall.activity.BrowserActivity;
import com.brimevex.mall.activity.BrowserHost;
import com.brimevex.mall.business.home.view.MTWebView;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;
import java.util.function.Consumer;

/**
 * BrowserActivity on the server stand-in's page (BrowserHost), with the bridge the page talks to: calls
 * JsToNative as the page does (on a bridge thread, not the main one) and reads the answers MTWebView loads
 * back into the page.
 */
public final class BrowserBridge {

    public final ActivityController<BrowserActivity> controller;
    public final BrowserActivity activity;
    public final MTWebView webView;
    public final android.webkit.WebView systemWebView;
    public final JsToNative bridge;

    private BrowserBridge(ActivityController<BrowserActivity> controller) {
        this.controller = controller;
        activity = controller.get();
        webView = activity.mWebView;
        systemWebView = BrowserHost.system(webView);
        bridge = (JsToNative) shadowOf(systemWebView).getJavascriptInterface("AndroidJS");
    }

    /** Loads the common config as the start does (its h5_domain opens the bridge to the page) and opens the page. */
    public static BrowserBridge open() {
        try {
            BrowserHost.loadCommonConfig();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return new BrowserBridge(BrowserHost.open(BrowserHost.page()));
    }

    public static void idle() {
        BrowserHost.idle();
    }

    public static void waitFor(Callable<Boolean> condition) {
        try {
            BrowserHost.waitFor(condition);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        idle();
    }

    /** Calls the bridge on another thread, as the web view's JavaBridge thread does, then runs what it posted. */
    public void call(Consumer<JsToNative> call) {
        Thread thread = new Thread(() -> call.accept(bridge), "JavaBridge");
        thread.start();
        try {
            thread.join(5000);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        idle();
    }

    public void doAction(String action, String data, String callback) {
        call(b -> b.doAction("{\"action\":\"" + action + "\",\"data\":" + data + "}", callback));
    }

    /** The last URL loaded into the page. */
    public String lastLoaded() {
        return shadowOf(systemWebView).getLastLoadedUrl();
    }

    /** The answer to callback, if it was the last thing loaded into the page, else null. */
    public JsonElement answer(String callback) {
        String url = lastLoaded();
        String prefix = "javascript:JSBridge.OnCallBack(";
        String suffix = ",'" + callback + "')";
        if (url == null || !url.startsWith(prefix) || !url.endsWith(suffix)) {
            return null;
        }
        return JsonParser.parseString(url.substring(prefix.length(), url.length() - suffix.length()));
    }

    /** Waits for the answer to callback (network actions answer after the server replied). */
    public JsonElement awaitAnswer(String callback) {
        waitFor(() -> answer(callback) != null);
        return answer(callback);
    }
}
