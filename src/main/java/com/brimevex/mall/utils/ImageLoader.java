/*
 * Wraps Glide behind a shared instance and several alias entry points. ImageView loads use
 * Glide.with(view), so they follow the lifecycle of the view's host. Bitmap loads into a
 * SimpleTarget use the application context, so no page cancels them. The four-argument load alone
 * applies rounding and placeholders, and the aliases route to it with their own values.
 */
package com.brimevex.mall.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.brimevex.mall.app.MainApp;

import java.io.File;

/**
 * Image loading through Glide. Radii are in dp; a placeholder of 0 means none.
 */
public class ImageLoader {

    private static final ImageLoader sInstance = new ImageLoader();

    public static ImageLoader getInstance() {
        return sInstance;
    }

    public static ImageLoader instance() {
        return sInstance;
    }

    public static RequestManager with(Activity activity) {
        return Glide.with(activity);
    }

    private static RequestManager glide(ImageView view) {
        return Glide.with(view);
    }

    public void load(String url, ImageView view) {
        loadImage(url, view);
    }

    public void load(String url, ImageView view, int radius, int placeholder) {
        RequestOptions options = new RequestOptions();
        // CenterCrop runs before RoundedCorners, so the image fills the view first and the visible
        // corners are the ones rounded; a radius of 0 or less skips both.
        if (radius > 0) {
            options = options.transforms(new CenterCrop(), new RoundedCorners(ScreenUtils.dp2px(radius)));
        }
        if (placeholder != 0) {
            // The same drawable stands for both loading and failure.
            options = options.placeholder(placeholder).error(placeholder);
        }
        glide(view).load(url).apply(options).into(view);
    }

    /**
     * A local resource (a gif plays).
     */
    public void load(Context context, int resId, ImageView view) {
        Glide.with(context).load(resId).into(view);
    }

    /**
     * Loads the bitmap into the target; failures reach target.onLoadFailed.
     */
    public void load(String url, SimpleTarget<Bitmap> target) {
        bitmap(url).into(target);
    }

    public void loadBitmap(String url, SimpleTarget<Bitmap> target) {
        load(url, target);
    }

    private RequestBuilder<Bitmap> bitmap(String url) {
        // The application context lets the request outlive the page that asked; asBitmap hands the
        // target a decoded Bitmap rather than a drawable.
        return Glide.with(MainApp.getContext()).asBitmap().load(url);
    }

    public void loadImage(String url, ImageView view) {
        glide(view).load(url).into(view);
    }

    public void loadImage(Context context, String url, ImageView view) {
        Glide.with(context).load(url).into(view);
    }

    public void loadImage(String url, ImageView view, int radius, int placeholder) {
        load(url, view, radius, placeholder);
    }

    public void loadWithPlaceholder(String url, ImageView view, int placeholder) {
        // Radius 0 skips the transforms, so only the placeholder applies.
        load(url, view, 0, placeholder);
    }

    public void loadRoundImage(String url, ImageView view, int radius, int placeholder) {
        load(url, view, radius, placeholder);
    }

    public void loadAvatar(String url, ImageView view) {
        // The circle crop takes no radius, so every avatar is fully round.
        glide(view).load(url).apply(RequestOptions.circleCropTransform()).into(view);
    }

    public void loadLocalImage(Context context, String path, ImageView view) {
        Glide.with(context).load(new File(path)).into(view);
    }
}
