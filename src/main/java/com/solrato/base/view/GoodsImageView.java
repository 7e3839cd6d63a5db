/*
 * A square image view for goods pictures, set to center-crop from construction.
 */
package com.solrato.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A goods picture: as high as it is wide, cropped to fill.
 */
public class GoodsImageView extends ImageView {

    public GoodsImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed for the height too, so with an exact width both sides measure
        // to that width.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
