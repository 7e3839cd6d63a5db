/*
 * Measures the text with a 10dp paint, then sizes a bitmap to the text width plus 3dp of padding
 * on each side and a fixed 14dp height. It strokes a 1dp rounded frame around the edge and draws
 * the text inside it in the same colour.
 */
package com.brimevex.mall.utils.bitmap.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Draws a text mark as a bitmap (a mark placed in front of a title): the text in the colour, in a
 * rounded frame of the same colour.
 */
public class TextBitmapFactory {

    public static Bitmap createBitmap(Context context, String text, int color) {
        float density = context.getResources().getDisplayMetrics().density;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(10 * density);
        paint.setColor(color);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        int padding = (int) (3 * density);
        int width = bounds.width() + padding * 2;
        int height = (int) (14 * density);
        // createBitmap rejects a zero width. The width can only be zero when the text bounds are
        // empty and the truncated padding is also 0.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        // The frame is inset by half the stroke width, because the 1dp stroke is centred on the
        // path and would otherwise be cut at the bitmap edges. The corner radius is 2dp.
        canvas.drawRoundRect(new RectF(density / 2, density / 2, width - density / 2, height - density / 2), 2 * density, 2 * density, paint);
        paint.setStyle(Paint.Style.FILL);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Subtracting bounds.left lines the glyphs' ink, not their origin, up with the padding.
        // Since ascent is negative, (height - ascent - descent) / 2 centres the font box
        // vertically; for example, height 28 with ascent -18 and descent 5 gives a baseline of
        // 20.5.
        canvas.drawText(text, padding - bounds.left, (height - fm.ascent - fm.descent) / 2, paint);
        return bitmap;
    }
}
