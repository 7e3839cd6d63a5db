// Stand-in for the Inno short-video SDK (com.android.innoshortvideo): the view a session renders into. It shows the
// source's frame (a plain colour from the camera stand-in, or the image), dark grey before any frame, and a white
// square where the camera was last focused.
package com.android.innoshortvideo.core.InnoMediaView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.innoshortvideo.core.InnoMediaTypeDef;

public class InnoMediaVideoView extends ImageView {
    private final Paint mFocusPaint = new Paint();
    private int mViewType;
    private float mFocusX = -1;
    private float mFocusY = -1;

    public InnoMediaVideoView(Context context) {
        this(context, null);
    }

    public InnoMediaVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFF212121);
        setScaleType(ScaleType.FIT_CENTER);
        mFocusPaint.setColor(Color.WHITE);
        mFocusPaint.setStyle(Paint.Style.STROKE);
        mFocusPaint.setStrokeWidth(3);
    }

    public void setViewType(int viewType) {
        mViewType = viewType;
    }

    public void setRenderMode(InnoMediaTypeDef.RenderMode renderMode) {
        // PRESERVE_AR_FILL: keeps the frame's aspect ratio and fills the view.
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void showFrame(Bitmap frame) {
        setImageBitmap(frame);
    }

    /** Relative point (0..1) of the last focus. */
    public void showFocus(float x, float y) {
        mFocusX = x;
        mFocusY = y;
        invalidate();
    }

    public float[] getFocus() {
        return new float[]{mFocusX, mFocusY};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mFocusX >= 0) {
            float x = mFocusX * getWidth();
            float y = mFocusY * getHeight();
            float half = Math.min(getWidth(), getHeight()) / 10f;
            canvas.drawRect(x - half, y - half, x + half, y + half, mFocusPaint);
        }
    }
}
