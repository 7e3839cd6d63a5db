/*
 * Sizes an image by a width-to-height ratio: with a positive ratio, the height is the spec width
 * divided by it, capped at getMaxHeight; otherwise the normal ImageView measurement applies.
 */
package com.brimevex.mall.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.brimevex.mall.app.R;

public class RatioImageView extends AppCompatImageView {
    private float ratio = 0;

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RatioImageView);
        ratio = typedArray.getFloat(R.styleable.RatioImageView_ratio, 0);
        typedArray.recycle();
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Example: width 300 and ratio 1.5 give height 200; the height spec is ignored.
            int height = (int) (width / ratio);
            height = Math.min(height, getMaxHeight());
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
