// Stand-in for the Inno short-video SDK (com.android.innoshortvideo): the device camera. No camera here: its frames are
// one plain colour (blue-grey for the rear camera, brown for the front one, lighter with the flash on).
package com.android.innoshortvideo.core.InnoAVSource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.android.innoshortvideo.core.InnoAVUtils.InnoAVCameraConfig;
import com.android.innoshortvideo.core.InnoMediaTypeDef;

public class InnoAVCamera extends InnoAVOutput {
    private static final int REAR = 0xFF455A64;
    private static final int FRONT = 0xFF6D4C41;

    private final InnoAVCameraConfig mConfig;
    private boolean mFront;
    private InnoMediaTypeDef.Flash mFlash = InnoMediaTypeDef.Flash.OFF;

    public InnoAVCamera(Context context, InnoAVCameraConfig config) {
        mConfig = config;
        mFront = config.frontCamera;
    }

    public InnoAVOutput getCamera() {
        return this;
    }

    public void switchCamera() {
        mFront = !mFront;
        show();
    }

    public boolean isFront() {
        return mFront;
    }

    public void flash(InnoMediaTypeDef.Flash flash) {
        mFlash = flash;
        show();
    }

    public InnoMediaTypeDef.Flash getFlash() {
        return mFlash;
    }

    /** Focuses on the touched point (x, y) of a preview of width x height: the preview marks it. */
    public void focus(int width, int height, int x, int y) {
        if (mPreview != null && width > 0 && height > 0) {
            mPreview.showFocus((float) x / width, (float) y / height);
        }
    }

    /** A frame of an eighth of the configured size. */
    @Override
    public Bitmap frame() {
        int color = mFront ? FRONT : REAR;
        if (mFlash == InnoMediaTypeDef.Flash.ON) {
            color = Color.rgb(Math.min(255, Color.red(color) + 96), Math.min(255, Color.green(color) + 96), Math.min(255, Color.blue(color) + 96));
        }
        Bitmap bitmap = Bitmap.createBitmap(mConfig.videoSize.width / 8, mConfig.videoSize.height / 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }
}
