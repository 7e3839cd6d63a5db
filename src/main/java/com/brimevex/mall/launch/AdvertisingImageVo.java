/*
 * Value object filled by AdvertisingLoader.fetch in the same package; its fields are
 * package-private, so other packages see only the getters.
 */
package com.brimevex.mall.launch;

import android.graphics.Bitmap;

/**
 * The splash ad as the splash screen shows it: the server's ad, its image file in the cache, the
 * decoded image and the size of the view that shows it (screen width, height by the image's ratio).
 */
public class AdvertisingImageVo {

    String id;
    String imageUrl;
    String targetUrl;
    int countDownTime;
    /**
     * 0 or less means no limit; AdvertisingLoader checks each id's showing count against it.
     */
    int maxShows;
    String localPath;
    Bitmap localBmp;
    int imageViewWidth;
    /**
     * Screen width × image height / image width, in whole pixels.
     */
    int imageViewHeight;

    public String getId() {
        return id;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    /** Seconds the ad stays before the app goes on. */
    public int getCountDownTime() {
        return countDownTime;
    }

    public String getLocalPath() {
        return localPath;
    }

    public Bitmap getLocalBmp() {
        return localBmp;
    }

    public int getImageViewWidth() {
        return imageViewWidth;
    }

    public int getImageViewHeight() {
        return imageViewHeight;
    }

    /**
     * For logs: id, image link, then the view size such as 1080x1920.
     */
    @Override
    public String toString() {
        return id + " " + imageUrl + " " + imageViewWidth + "x" + imageViewHeight;
    }
}
