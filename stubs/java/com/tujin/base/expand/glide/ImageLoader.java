// Stand-in for the maker's image loader (com.tujin.base.expand.glide): it hands on to Glide, which does the work.
package com.tujin.base.expand.glide;

import android.app.Activity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

public class ImageLoader {

    public static RequestManager with(Activity activity) {
        return Glide.with(activity);
    }
}
