/*
 * Holds two integer settings for the downloader, set through setters and handed to
 * DownloadManager.init.
 */
package com.brimevex.mall.download;

/**
 * How the downloader works: the kind of notification it shows and the API it downloads with.
 */
public class DownloadConfig {

    private int mNotificationType;
    private int mApiType;

    public void setNotificationType(int notificationType) {
        mNotificationType = notificationType;
    }

    public void setApiType(int apiType) {
        mApiType = apiType;
    }
}
