/*
 * A pager that, when deciding whether a child can scroll, treats an MTBanner as scrollable only
 * when its getCount is above 1. A swipe on a banner with several pages goes to the banner, while
 * on a banner with one page the pager itself turns.
 */
package com.brimevex.mall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.tujin.base.view.FixedViewPager;
import com.youth.banner.MTBanner;

public class MyViewPager extends FixedViewPager {
    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v != this && v instanceof MTBanner) {
            MTBanner banner = (MTBanner) v;
            return banner != null && banner.getCount() > 1;
        }
        return super.canScroll(v, checkV, dx, x, y);
    }
}
