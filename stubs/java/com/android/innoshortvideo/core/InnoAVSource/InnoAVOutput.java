// Stand-in for the Inno short-video SDK (com.android.innoshortvideo): a source's frames, as a session takes them.
package com.android.innoshortvideo.core.InnoAVSource;

import android.graphics.Bitmap;

import com.android.innoshortvideo.core.InnoMediaView.InnoMediaVideoView;

public abstract class InnoAVOutput {
    protected InnoMediaVideoView mPreview;
    protected boolean mPreviewing;

    /** The current frame. */
    public abstract Bitmap frame();

    /** Set by the session: the view the frames are shown in. */
    public void attach(InnoMediaVideoView preview) {
        mPreview = preview;
        show();
    }

    public void startPreview() {
        mPreviewing = true;
        show();
    }

    public void stopPreview() {
        mPreviewing = false;
    }

    public boolean isPreviewing() {
        return mPreviewing;
    }

    protected void show() {
        if (mPreview != null && mPreviewing) {
            mPreview.showFrame(frame());
        }
    }
}
