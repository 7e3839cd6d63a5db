// Stand-in for the maker's view library (com.solrato.libs.arrow): a small chevron pointing "up" or "down".
package com.solrato.libs.arrow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class Arrow extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private boolean up;

    public Arrow(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density / 2);
    }

    public void setDirection(String direction) {
        up = "up".equals(direction);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        path.reset();
        path.moveTo(w * 0.2f, up ? h * 0.65f : h * 0.35f);
        path.lineTo(w * 0.5f, up ? h * 0.35f : h * 0.65f);
        path.lineTo(w * 0.8f, up ? h * 0.65f : h * 0.35f);
        canvas.drawPath(path, paint);
    }
}
