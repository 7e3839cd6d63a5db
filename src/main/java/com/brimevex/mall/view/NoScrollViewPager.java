/*
 * A pager that ignores swipes while noScroll is true, which is its starting value. It then returns
 * false from both the touch and the intercept handlers, so gestures pass on to children and
 * parents. Pages can still be changed through setCurrentItem, and setNoScroll(false) brings back
 * normal swiping.
 */
package com.brimevex.mall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.tujin.base.view.FixedViewPager;

public class NoScrollViewPager extends FixedViewPager {

    private boolean noScroll = true;

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    /**
     * Returning false also means the pager does not consume the event, so it goes back up to the
     * parent.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (noScroll)
            return false;
        else
            return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (noScroll)
            return false;
        else
            return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }
}
