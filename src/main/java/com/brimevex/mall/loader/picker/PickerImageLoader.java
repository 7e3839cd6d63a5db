/*
 * Adapts the picker's ImageLoader to Glide.
 */
package com.brimevex.mall.loader.picker;

import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.imnjh.imagepicker.ImageLoader;

/**
 * The album picker shows pictures with Glide, the app's image loader.
 */
public class PickerImageLoader implements ImageLoader {

    @Override
    public void bindImage(ImageView imageView, Uri uri) {
        // Glide.with(imageView) ties the load to the lifecycle around the view, and into replaces
        // any earlier request on that view.
        Glide.with(imageView).load(uri).into(imageView);
    }
}
