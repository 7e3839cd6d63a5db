/*
 * setRadius stores the four corner radii in the eight-value layout that Path.addRoundRect expects,
 * then invalidates. dispatchDraw rebuilds the path from the current size on every pass and clips
 * only the children's drawing to it. The layout's own background, drawn before dispatchDraw, is
 * not clipped.
 */
package com.brimevex.mall.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;

/**
 * 圆角布局: clips its children to a rectangle whose four corners have their own radius
 * (top-left, top-right, bottom-right, bottom-left).
 */
public class RoundAngleLayout extends ConstraintLayout {
    /**
     * Holds an x and a y radius per corner, in the order top-left, top-right, bottom-right,
     * bottom-left. All values are zero until setRadius runs, which gives square corners.
     */
    private final float[] radii = new float[8];
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();

    public RoundAngleLayout(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RoundAngleLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setRadius(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        // Each corner gets the same value for x and y, so every corner is a circular arc.
        radii[0] = radii[1] = topLeft;
        radii[2] = radii[3] = topRight;
        radii[4] = radii[5] = bottomRight;
        radii[6] = radii[7] = bottomLeft;
        invalidate();
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        clipPath.reset();
        // The bounds are rebuilt on every draw, so the clip follows size changes without an
        // onSizeChanged hook.
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.addRoundRect(bounds, radii, Path.Direction.CW);
        // save and restore keep the clip from affecting what is drawn after the children, such as
        // foregrounds and scroll bars.
        canvas.save();
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
