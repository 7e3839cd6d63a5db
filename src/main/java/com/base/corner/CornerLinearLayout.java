/*
 * Rounds the corners of a LinearLayout by clipping the canvas before anything is drawn. setCorner
 * fills an eight-float radii array and a flag, then invalidates. draw rebuilds the clip path from
 * that array at the current size each time it runs.
 */
package com.base.corner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout that clips itself and its children to a rectangle with rounded corners.
 */
public class CornerLinearLayout extends LinearLayout {
    /**
     * Rebuilt on every clipped draw, so it always matches the current width and height.
     */
    private final Path mClip = new Path();
    /**
     * Holds x and y radius pairs in the order Path.addRoundRect reads them: top-left, top-right,
     * bottom-right, bottom-left.
     */
    private final float[] mRadii = new float[8];
    /**
     * When every radius is 0 this stays false and draw skips clipping entirely.
     */
    private boolean mRounded;

    public CornerLinearLayout(Context context) {
        super(context);
    }

    public CornerLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Radii of the left-top, right-top, right-bottom and left-bottom corners, in px. */
    public void setCorner(int lt, int rt, int rb, int lb) {
        // Each radius is written twice, once as x and once as y, so the corners are circular. For
        // example, (8, 8, 0, 0) gives {8,8,8,8,0,0,0,0}, which rounds only the top corners.
        int[] corners = {lt, rt, rb, lb};
        for (int i = 0; i < corners.length; i++) {
            mRadii[2 * i] = corners[i];
            mRadii[2 * i + 1] = corners[i];
        }
        mRounded = lt != 0 || rt != 0 || rb != 0 || lb != 0;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // A clip path needs a non-empty rectangle, so nothing is clipped before the first layout
        // gives the view a size.
        if (mRounded && getWidth() > 0 && getHeight() > 0) {
            mClip.reset();
            mClip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), mRadii, Path.Direction.CW);
            canvas.clipPath(mClip);
        }
        // super.draw runs after the clip, so the background, the children and any foreground are
        // all cut to the rounded shape.
        super.draw(canvas);
    }
}
