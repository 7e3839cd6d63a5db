// Stand-in for the imagepicker library (com.imnjh.imagepicker.d, its obfuscated config builder a_2, as called).
package com.imnjh.imagepicker.d;

import android.content.Context;

import com.imnjh.imagepicker.ImageLoader;
import com.imnjh.imagepicker.PickerConfig;

/** a(context), a(image loader), a(toolbar colour), then a() builds the config. */
public class a_2 {
    private Context mContext;
    private ImageLoader mImageLoader;
    private int mToolbarColor;

    public a_2 a(Context context) {
        mContext = context.getApplicationContext();
        return this;
    }

    public a_2 a(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
        return this;
    }

    public a_2 a(int toolbarColor) {
        mToolbarColor = toolbarColor;
        return this;
    }

    public PickerConfig a() {
        return new PickerConfig(mContext, mImageLoader, mToolbarColor);
    }
}
