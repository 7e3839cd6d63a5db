/*
 * Scroller that runs every scroll for a fixed duration, 2000 ms unless setScrollDuration changes
 * it. attachToViewPager puts this instance into the pager's private mScroller field by reflection,
 * so the pager's page-change animations use that duration.
 */
package com.brimevex.mall.view.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class ViewPagerScroller extends Scroller {

    /**
     * In milliseconds; both startScroll overloads pass this value and ignore any duration they
     * receive.
     */
    private int duration = 2000;

    public ViewPagerScroller(Context context) {
        super(context);
    }

    /**
     * Only affects scrolls started after this call.
     */
    public void setScrollDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // Ignore received duration, use fixed one instead
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        // Ignore received duration, use fixed one instead
        super.startScroll(startX, startY, dx, dy, duration);
    }

    /**
     * If the field cannot be found or set, the exception is printed and the pager keeps its own
     * scroller.
     */
    public void attachToViewPager(ViewPager viewPager) {
        try {
            Field e = ViewPager.class.getDeclaredField("mScroller");
            e.setAccessible(true);
            e.set(viewPager, this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
