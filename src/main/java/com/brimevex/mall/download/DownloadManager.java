/*
 * Eagerly created singleton that keeps the context and config given to init.
 */
package com.brimevex.mall.download;

import android.content.Context;

/**
 * The app's downloader, set up once at start with the app context and its config.
 */
public class DownloadManager {

    private static final DownloadManager sInstance = new DownloadManager();

    private Context mContext;
    private DownloadConfig mConfig;

    public static DownloadManager getInstance() {
        return sInstance;
    }

    public synchronized void init(Context context, DownloadConfig config) {
        // Keeps the application context, so a shorter-lived context passed in is not held.
        mContext = context.getApplicationContext();
        mConfig = config;
    }
}
