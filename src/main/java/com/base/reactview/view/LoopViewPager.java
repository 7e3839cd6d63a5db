/*
 * Auto-advancing ViewPager over a fixed list of views. setPages copies the views and installs an
 * adapter that adds each view to the pager as its own page object. A repeating Runnable turns the
 * page every INTERVAL_MS. It is started in onAttachedToWindow and stopped in onDetachedFromWindow,
 * so it advances only while the pager is in a window.
 */
package com.base.reactview.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager of fixed pages that turns to the next page by itself every few seconds, from the last
 * back to the first, while it is attached.
 */
public class LoopViewPager extends ViewPager {
    private static final long INTERVAL_MS = 3000;

    private final List<View> mPages = new ArrayList<>();
    /**
     * Reposts itself after every run, even with zero or one page, so the chain keeps going until
     * it is removed. With three pages, page 2 wraps to (2 + 1) % 3 = 0.
     */
    private final Runnable mNext = new Runnable() {
        @Override
        public void run() {
            if (getCount() > 1) {
                setCurrentItem((getCurrentItem() + 1) % getCount(), true);
            }
            postDelayed(this, INTERVAL_MS);
        }
    };

    public LoopViewPager(@NonNull Context context) {
        super(context);
    }

    /**
     * The page views are used as they are. A view that still has another parent would make
     * instantiateItem's addView fail.
     */
    public void setPages(List<View> pages) {
        mPages.clear();
        mPages.addAll(pages);
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mPages.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // instantiateItem returns the page view itself as the key, so identity comparison
                // is enough.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View page = mPages.get(position);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
    }

    /** The number of pages. */
    public int getCount() {
        return mPages.size();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing first guarantees a second attach never starts a second chain, which would turn
        // pages twice as often.
        removeCallbacks(mNext);
        postDelayed(mNext, INTERVAL_MS);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Without this the Runnable would keep reposting itself after the pager has left the
        // window.
        removeCallbacks(mNext);
        super.onDetachedFromWindow();
    }
}
