/*
 * Puts off starting the CPC ad SDK until after the first page.
 */
package com.brimevex.mall.agreement;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * What the start leaves for later, so the first page is not kept waiting: the CPC ad SDK, started
 * in the background once the main thread has handled what is already queued (the first page).
 */
class DeferredInitializer {

    public static void init(final Context context) {
        // The handler is bound to the main looper, whatever thread calls init. The runnable is
        // queued behind every message already there.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread, and only hands off to StartupManager.
                StartupManager.getInstance().startCpcInBackground(context);
            }
        });
    }
}
