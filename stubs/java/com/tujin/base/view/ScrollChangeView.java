// Stand-in for the maker's base library (com.tujin.base.view): a one-line view that shows one item at a
// time in its item layout, the new item scrolling in when asked.
package com.tujin.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

public class ScrollChangeView<T> extends FrameLayout {

    public interface ViewBinder<T> {
        void bind(View view, T data);
    }

    private View mItemView;
    private ViewBinder<T> mViewBinder;

    public ScrollChangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItemLayout(int layoutId) {
        removeAllViews();
        mItemView = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        addView(mItemView);
    }

    public void setViewBinder(ViewBinder<T> viewBinder) {
        mViewBinder = viewBinder;
    }

    /** Shows data; with animate it scrolls in from below (from above when reverse). */
    public void showText(T data, boolean animate, boolean reverse) {
        if (mItemView == null || mViewBinder == null) {
            return;
        }
        mViewBinder.bind(mItemView, data);
        if (animate) {
            int from = reverse ? -getHeight() : getHeight();
            TranslateAnimation animation = new TranslateAnimation(0, 0, from, 0);
            animation.setDuration(300);
            mItemView.startAnimation(animation);
        }
    }
}
