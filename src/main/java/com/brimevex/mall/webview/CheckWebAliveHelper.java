/*
 * Tests whether the page's JavaScript still responds and reloads the WebView if it does not answer
 * within one second. checkAlive runs window.mt_ping with a call into this object's alive method,
 * which is exposed to the page as mt_android_alive_callback, and posts a delayed reload. If alive
 * is called first, it cancels that reload. The checking flag keeps a second ping from starting
 * while one is pending.
 */
package com.brimevex.mall.webview;

import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.brimevex.mall.business.home.view.MTWebView;

public class CheckWebAliveHelper {

    private MTWebView webView;
    /**
     * Created without a Looper, so it posts to the thread that builds this helper.
     */
    private Handler handler = new Handler();
    private Runnable runnable;
    private boolean checking = false;

    public CheckWebAliveHelper(MTWebView webView) {
        this.webView = webView;
        this.runnable = new Runnable() {
            @Override
            public void run() {
                // The reload is skipped if the page is already loading; checking is cleared either
                // way so the next checkAlive can ping again.
                if (webView != null && !webView.isLoading()) {
                    webView.reload();
                }
                checking = false;
            }
        };

        // Registering in the constructor makes alive callable from the page before any ping is
        // sent.
        webView.addJavascriptInterface(this, "mt_android_alive_callback");
    }

    public synchronized void checkAlive() {
        if (webView == null || webView.isLoading()) {
            return;
        }

        if (checking) {
            return;
        }

        checking = true;
        webView.loadUrl("javascript:window.mt_ping(window.mt_android_alive_callback.alive())");
        // Gives the page 1000 ms to call alive before the reload runs.
        handler.postDelayed(runnable, 1000);
    }

    /**
     * The WebView calls JavaScript interface methods on a thread other than the main thread, so
     * this clears the flag and cancels the reload from there.
     */
    @JavascriptInterface
    public void alive() {
        checking = false;
        handler.removeCallbacks(runnable);
    }

}
