/*
 * Warms the web engine once per process: init() schedules a one-shot idle task on the main looper,
 * and that task creates and destroys a throwaway WebView.
 */
package com.brimevex.mall.pool;

import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;

import com.brimevex.mall.app.MainApp;
import com.tencent.smtt.sdk.WebView;

/**
 * The process's first WebView loads the web engine, which takes long. One is made and destroyed
 * when the main thread is first idle after the start, so the first H5 page opens without that
 * wait.
 */
public class WebViewPoolManager {

    private static final WebViewPoolManager sInstance = new WebViewPoolManager();

    private boolean mWarmedUp;

    public static WebViewPoolManager getInstance() {
        return sInstance;
    }

    public void init() {
        // Posted to the main looper, so Looper.myQueue() inside run() is the main queue even when
        // init() is called from another thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                    @Override
                    public boolean queueIdle() {
                        warmUp();
                        // Returning false removes the idle handler after its first run.
                        return false;
                    }
                });
            }
        });
    }

    private void warmUp() {
        // Skipped when the warm-up already ran or before the application context exists.
        if (mWarmedUp || MainApp.getContext() == null) {
            return;
        }
        mWarmedUp = true;
        new WebView(MainApp.getContext()).destroy();
    }
}
