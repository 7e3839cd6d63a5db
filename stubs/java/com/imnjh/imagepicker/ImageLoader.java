// Stand-in for the imagepicker library (com.imnjh.imagepicker): how the album screen shows a picture.
package com.imnjh.imagepicker;

import android.net.Uri;
import android.widget.ImageView;

public interface ImageLoader {
    void bindImage(ImageView imageView, Uri uri);
}
