/*
 * Scales each ViewPager page by its distance from the center: the centered page (position 0) is
 * drawn at full size, and pages one or more slots away shrink to 0.9 on both axes.
 */
package com.brimevex.mall.view.viewpager;

import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * ScalePageTransformer 实现viewpager的缩放效果
 */
public class ScalePageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        // Clamping to [-1, 1] keeps far-off pages at the 0.9 minimum instead of shrinking further.
        if (position < -1) {
            position = -1;
        } else if (position > 1) {
            position = 1;
        }
        // This equals 1 - |position|, so it is 1 at the center and 0 one page away.
        float tempScale = position < 0 ? 1 + position : 1 - position;

        float slope = 1 - 0.9f;
        // For example, position -0.5 gives tempScale 0.5 and scale 0.9 + 0.5 * 0.1 = 0.95.
        float scaleValue = 0.9f + tempScale * slope;
        page.setScaleX(scaleValue);
        page.setScaleY(scaleValue);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            page.getParent().requestLayout();
        }
    }
}
