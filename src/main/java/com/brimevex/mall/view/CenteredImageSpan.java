/*
 * An ImageSpan that draws its drawable vertically centered on the line's glyphs, shifted right by
 * an optional pixel offset.
 */
package com.brimevex.mall.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.style.ImageSpan;

public class CenteredImageSpan extends ImageSpan {

    private int leftOffset = 0;

    public CenteredImageSpan(Bitmap bitmap, int offset) {
        super(bitmap);
        leftOffset = offset;
    }

    public CenteredImageSpan(Drawable d) {
        super(d);
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        Drawable b = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Takes the midpoint of ascent and descent around baseline y, minus half the drawable
        // height. With y=100, ascent=-40 and descent=10 the midpoint is 85; a 20px-tall drawable
        // starts at 75 and ends at 95.
        int transY = ((y + fm.descent + y + fm.ascent) / 2 - b.getBounds().bottom / 2);

        // Save and restore keep the translation from affecting anything drawn on this canvas
        // later.
        canvas.save();
        canvas.translate(x + leftOffset, transY);
        b.draw(canvas);
        canvas.restore();
    }
}
