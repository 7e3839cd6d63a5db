/*
 * A LinearLayout that draws an optional bitmap behind its children. The bitmap is scaled to the
 * full width and cropped from the top so its bottom edge meets the view's bottom.
 */
package com.brimevex.mall.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 顶部图片线性布局
 */

public class TopBgLayout extends LinearLayout {
    /**
     * Drawn in onDraw, under the children.
     */
    private Bitmap bgBitmap;
    private Paint paint;
    /**
     * Turns on anti-aliasing and bitmap filtering for the scaled draw.
     */
    private PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public TopBgLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // A layout skips onDraw unless told it draws; the bitmap is drawn there.
        setWillNotDraw(false);
        initPaint();
    }

    /**
     * Does not request a redraw, so the new bitmap appears on the next draw.
     */
    public void setBgBitmap(Bitmap bg){
        this.bgBitmap = bg;
    }

    private void initPaint(){
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    private void drawBgBitmap(Canvas canvas){
        if(bgBitmap == null){
            return;
        }
        canvas.setDrawFilter(drawFilter);
        Rect dst = new Rect(0, 0, getWidth(), getHeight());
        // Finds the first source row for the view's aspect ratio. For a 1080x600 bitmap in a
        // 360x100 view, 100*1080/360=300, so rows 300 to 600 are drawn. When the bitmap is shorter
        // than needed, the negative value is clamped to 0 and the whole bitmap is stretched.
        int srcTop = bgBitmap.getHeight() - getHeight() * bgBitmap.getWidth() / getWidth();
        Rect src = new Rect(0, Math.max(srcTop, 0), bgBitmap.getWidth(), bgBitmap.getHeight());
        canvas.drawBitmap(bgBitmap, src, dst, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Children are drawn after onDraw, so they appear on top of the bitmap.
        super.onDraw(canvas);
        drawBgBitmap(canvas);
    }
}
