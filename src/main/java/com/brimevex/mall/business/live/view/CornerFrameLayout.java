/*
 * A FrameLayout that clips its own drawing, children included, to a rectangle with four separately
 * set corner radii. setCorner stores the radii and schedules a redraw. draw then builds a rounded
 * path over the visible area and clips the canvas before the normal drawing runs. The RectF,
 * radius array and Path are created once on first need and reused on later frames.
 */
package com.brimevex.mall.business.live.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CornerFrameLayout extends FrameLayout {
    /**
     * Radii in pixels; all default to 0, which leaves drawing unclipped.
     */
    private int rt = 0;
    private int rb = 0;
    private int lt = 0;
    private int lb = 0;

    private RectF roundRect;
    private float[] roundRadii;
    private Path roundPath;

    public CornerFrameLayout(@NonNull Context context) {
        super(context);
    }

    public CornerFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CornerFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置圆角矩形
     *
     * @param lt 左上圆角
     * @param rt 右上圆角
     * @param rb 右下圆角
     * @param lb 左下圆角
     */
    public void setCorner(int lt, int rt, int rb, int lb) {
        this.lt = lt;
        this.rt = rt;
        this.rb = rb;
        this.lb = lb;

        // postInvalidate may be called from any thread and schedules draw on the UI thread.
        postInvalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        if (lt != 0 || rt != 0 || rb != 0 || lb != 0 && getWidth() != 0 && getHeight() != 0) {
            if (roundRect == null) {
                roundRect = new RectF();
            }

            // Offset by the scroll position because the canvas arrives scrolled, so the clip stays
            // on the visible area.
            roundRect.set(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight());

            if (roundRadii == null) {
                roundRadii = new float[8];
            }

            // Path.addRoundRect takes x/y radius pairs in the order top-left, top-right,
            // bottom-right, bottom-left; the same value on both axes gives circular corners.
            roundRadii[0] = lt;
            roundRadii[1] = lt;
            roundRadii[2] = rt;
            roundRadii[3] = rt;
            roundRadii[4] = rb;
            roundRadii[5] = rb;
            roundRadii[6] = lb;
            roundRadii[7] = lb;

            if (roundPath == null) {
                roundPath = new Path();
            }

            // Resetting drops the previous frame's contour; without it, contours would accumulate
            // in the path.
            roundPath.reset();
            roundPath.addRoundRect(roundRect, roundRadii, Path.Direction.CW);
            // Clipping before super.draw means the background, the content and all children are
            // clipped.
            canvas.clipPath(roundPath);
        }
        super.draw(canvas);
    }
}
