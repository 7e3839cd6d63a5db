/*
 * A view that fills its measured size with a white rounded rectangle. When a bitmap is set, it
 * scales that bitmap into the area inside its padding. The menu dialog gives every side a padding
 * of a quarter of the square's width, so the icon covers the middle half in each direction.
 */
package com.brimevex.mall.view.title;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class RoundBitmapView extends View {

    private Paint paint;
    private RectF bounds = new RectF();
    private Bitmap bitmap;
    private RectF contentRect = new RectF();

    public RoundBitmapView(Context context) {
        super(context);

        initPaint(null);
    }

    private void initPaint(AttributeSet attrs) {
        paint = new Paint();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        bounds.left = 0;
        bounds.top = 0;
        bounds.right = getMeasuredWidth();
        bounds.bottom = getMeasuredHeight();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        // The corner radius is a fixed 25 pixels and does not scale with screen density.
        canvas.drawRoundRect(bounds, 25, 25, paint);

        if (bitmap != null) {
            contentRect.left = getPaddingLeft();
            contentRect.top = getPaddingTop();
            contentRect.right = getMeasuredWidth() - getPaddingRight();
            contentRect.bottom = getMeasuredHeight() - getPaddingBottom();
            // Reset clears the white color set above before the bitmap is drawn, and anti-aliasing
            // is then turned back on. The next onDraw sets white again before drawing the
            // rectangle.
            paint.reset();
            paint.setAntiAlias(true);
            // A null source rect takes the whole bitmap and stretches it to contentRect without
            // keeping its aspect ratio.
            canvas.drawBitmap(this.bitmap, null, contentRect, paint);
        }
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // postInvalidate lets this setter be called from a thread other than the UI thread.
        postInvalidate();
    }
}
