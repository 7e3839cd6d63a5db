// Stand-in for the imagepicker library (com.imnjh.imagepicker): its set-up, built by d.a_2.
package com.imnjh.imagepicker;

import android.content.Context;

public class PickerConfig {
    final Context context;
    final ImageLoader imageLoader;
    final int toolbarColor;

    public PickerConfig(Context context, ImageLoader imageLoader, int toolbarColor) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.toolbarColor = toolbarColor;
    }
}
