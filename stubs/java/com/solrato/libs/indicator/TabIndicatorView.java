// Stand-in for the maker's indicator library (com.solrato.libs.indicator): a scrolling row of tab
// titles that follows a ViewPager and pages it when a tab is tapped.
package com.solrato.libs.indicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class TabIndicatorView extends HorizontalScrollView {
    private static final int NORMAL_COLOR = 0xFF333333;
    private static final int SELECTED_COLOR = 0xFFFF4F4F;

    private final LinearLayout mTabs;
    private int mSelected;
    private ViewPager mViewPager;

    public static class IndicatorItem {
        public String title;

        public IndicatorItem(String title) {
            this.title = title;
        }
    }

    public TabIndicatorView(Context context) {
        super(context);
        setHorizontalScrollBarEnabled(false);
        mTabs = new LinearLayout(context);
        addView(mTabs, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setIndicatorData(List<IndicatorItem> data) {
        mTabs.removeAllViews();
        for (int i = 0; data != null && i < data.size(); i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(data.get(i).title);
            tab.setGravity(Gravity.CENTER);
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            tab.setPadding(padding, padding / 2, padding, padding / 2);
            tab.setOnClickListener(v -> {
                setSelected(index);
                if (mViewPager != null) {
                    mViewPager.setCurrentItem(index);
                }
            });
            mTabs.addView(tab);
        }
        setSelected(mSelected);
    }

    public void setSelected(int index) {
        mSelected = index;
        for (int i = 0; i < mTabs.getChildCount(); i++) {
            ((TextView) mTabs.getChildAt(i)).setTextColor(i == index ? SELECTED_COLOR : NORMAL_COLOR);
        }
    }

    public int getSelected() {
        return mSelected;
    }

    public void syncScrollX(int scrollX) {
        scrollTo(scrollX, 0);
    }

    /** Shows only this much of its height (a copy that slides away with its anchor). */
    public void setNowHeight(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null && params.height != height) {
            params.height = height;
            setLayoutParams(params);
        }
    }

    /** The height of the tab row with its padding. */
    public int getFoldedHeight() {
        return mTabs.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    setSelected(position);
                }
            });
        }
    }
}
