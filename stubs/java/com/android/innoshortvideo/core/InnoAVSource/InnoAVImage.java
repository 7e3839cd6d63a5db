// Stand-in for the Inno short-video SDK (com.android.innoshortvideo): a still image as a session source.
package com.android.innoshortvideo.core.InnoAVSource;

import android.graphics.Bitmap;

public class InnoAVImage extends InnoAVOutput {
    private final Bitmap mBitmap;

    public InnoAVImage(Bitmap bitmap) {
        mBitmap = bitmap;
        mPreviewing = true;
    }

    public InnoAVOutput getOutput() {
        return this;
    }

    @Override
    public Bitmap frame() {
        return mBitmap;
    }
}
