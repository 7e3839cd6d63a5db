/*
 * Holds nothing but two empty marker classes; each event is identified by its type alone and
 * carries no data.
 */
package com.brimevex.mall.view;

/**
 * Events of the full-screen banner's video: BannerEvent when another page takes the screen over
 * (the live room posts it on resume), PlayVideoEvent when a banner starts playing its own video.
 */
public class FullScreenBanner {

    public static class BannerEvent {
    }

    public static class PlayVideoEvent {
    }
}
